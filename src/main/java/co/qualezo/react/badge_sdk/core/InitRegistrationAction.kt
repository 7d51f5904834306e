package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

/**
 * Handles new account registration
 *
 * @param email Email address to associate with the account
 * @param selfRegistrationToken Token used for self registration
 */
internal class InitRegistrationAction(
  private val email: String,
  private val selfRegistrationToken: String
): (BadgeAccountInterface) -> Unit {
  /**
   * Both email and token are forwarded unchanged; neither is validated before initRegistration
   * runs.
   */
  override fun invoke(account: BadgeAccountInterface) {
    account.initRegistration(email, selfRegistrationToken)
  }
}

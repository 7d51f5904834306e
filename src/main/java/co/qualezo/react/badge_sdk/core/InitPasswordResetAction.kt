package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

/**
 * Handles account password reset initialization
 *
 * @param email The email address to match to an account
 */
internal class InitPasswordResetAction(
  private val email: String
): (BadgeAccountInterface) -> Unit {
  /**
   * The email is forwarded as given; no format check or trimming happens here.
   */
  override fun invoke(account: BadgeAccountInterface) {
    account.initPasswordReset(email)
  }
}

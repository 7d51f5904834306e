package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

/**
 * Login with credentials via backend
 *
 * @param email
 * @param password
 */
internal class NewLoginAction(
  private val email: String,
  private val password: String
): (BadgeAccountInterface) -> Unit {
  /**
   * Email and password stay held as fields for this object's lifetime.
   */
  override fun invoke(account: BadgeAccountInterface) {
    account.newLogin(email, password)
  }
}

package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * Registers with an email address
 *
 * @param email Email address to register with
 * @param rejectIfExists Whether registration is rejected if the user already exists
 */
internal class RegisterWithEmailAction(
  private val email: String,
  private val rejectIfExists: Boolean
): (Badge) -> Unit {
  /**
   * Runs on Badge directly, so it needs no account, unlike InitRegistrationAction.
   */
  override fun invoke(instance: Badge) {
    instance.registerWithEmail(email, rejectIfExists)
  }
}

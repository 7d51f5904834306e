package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * Registers with a phone number
 *
 * @param phoneNumber Phone number to register with
 * @param rejectIfExists Whether registration is rejected if the user already exists
 */
internal class RegisterWithPhoneNumberAction(
  private val phoneNumber: String,
  private val rejectIfExists: Boolean
): (Badge) -> Unit {
  /**
   * The phone number string is forwarded unchanged; no normalisation happens before
   * registerWithPhoneNumber.
   */
  override fun invoke(instance: Badge) {
    instance.registerWithPhoneNumber(phoneNumber, rejectIfExists)
  }
}

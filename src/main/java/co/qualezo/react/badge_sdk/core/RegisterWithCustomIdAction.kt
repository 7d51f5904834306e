package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * Registers with a custom user id
 *
 * @param userId Custom user id to register with
 * @param rejectIfExists Whether registration is rejected if the user already exists
 */
internal class RegisterWithCustomIdAction(
  private val userId: String,
  private val rejectIfExists: Boolean,
): (Badge) -> Unit {
  /**
   * rejectIfExists is passed straight through; handling of an existing user is left to
   * registerWithCustomId.
   */
  override fun invoke(instance: Badge) {
    instance.registerWithCustomId(userId, rejectIfExists)
  }
}

package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * Registers with a token
 *
 * @param {String} token The token to register with
 */
internal class RegisterWithTokenAction(
  private val token: String
): (Badge) -> Unit {
  /**
   * Unlike the other register actions, there is no rejectIfExists flag.
   */
  override fun invoke(instance: Badge) {
    instance.registerWithToken(token)
  }
}

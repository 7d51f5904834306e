package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

/**
 * Run provided action for BadgeAccountInterface
 *
 * @exception BadgeAccountInterface instance is null
 */
internal class RunOnAccountInstanceAction(
  private val action: (BadgeAccountInterface) -> Any
): (Badge) -> Any {
  override fun invoke(instance: Badge): Any {
    // account is nullable on Badge; when null this throws instead of running the wrapped action.
    val account = instance.account
      ?: throw Exception("BadgeSDK.account instance is null")

    return action(account)
  }
}

/*
 * Adapts a loop-ready action into a Badge action, so it can be wrapped by RunIfInitializedAction.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyInterface

/**
 * Run provided action for BadgeLoopReadyInterface
 *
 * @exception BadgeLoopReadyInterface instance is null
 */
internal class RunOnLoopReadyInstanceAction(
  private val action: (BadgeLoopReadyInterface) -> Any
): (Badge) -> Any {
  override fun invoke(instance: Badge): Any {
    // A null loopReady throws before the action runs, and the action's result is returned
    // unchanged.
    val loopReady = instance.loopReady
      ?: throw Exception("BadgeSDK.loopReady instance is null")

    return action(loopReady)
  }
}

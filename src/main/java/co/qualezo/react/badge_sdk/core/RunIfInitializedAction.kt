package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * Run provided action if SDK instance is initialized
 *
 * Basic wrapper for abstracting isInitialized checks
 *
 * @see isInitialised()
 * @exception Instance not initialized
 */
internal class RunIfInitializedAction(
  private val action: (Badge) -> Any
): (Badge) -> Any {
  override fun invoke(instance: Badge): Any {
    // Checked on every call, so a wrapped action fails fast with a hint naming initializeSdk and
    // the finish event.
    if(!instance.isInitialised()) {
      throw Exception("BadgeSDK instance not initialized. Call initializeSdk() or wait for co.qualezo.badge.initialize.finished")
    }

    return action(instance)
  }
}

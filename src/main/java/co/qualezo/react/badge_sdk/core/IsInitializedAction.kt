package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * Checks to see if SDK is initialized
 *
 * @return {Boolean} Will return true if ready otherwise will be false
 */
internal object IsInitializedAction: (Badge) -> Any {
  /**
   * Returned as Any so it fits wrappers typed (Badge) -> Any.
   */
  override fun invoke(instance: Badge): Any = instance.isInitialised()
}

package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * SDK will need to be initialized before it is functioning fully
 */
internal object InitializeSdkAction: (Badge) -> Unit {
  override fun invoke(instance: Badge) {
    // RunIfInitializedAction rejects wrapped actions until isInitialised reports true after this.
    instance.initialize()
  }
}

package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyInterface
import co.qualezo.badge_sdk.shared.model.BadgeDevice

import com.facebook.react.bridge.ReadableMap

/**
 * Handles SDK device initialization
 *
 * Converts the given map into a BadgeDevice and initializes it
 * on the BadgeLoopReadyInterface.
 *
 * @param deviceMap The device passed from JS
 */
internal class InitializeDeviceAction(
  private val deviceMap: ReadableMap
): (BadgeLoopReadyInterface) -> Unit {
  override fun invoke(loopReady: BadgeLoopReadyInterface) {
    // If toBadgeDevice cannot convert the JS map it returns null, and this throws, so
    // initializeDevice is never reached.
    val device: BadgeDevice = ReactBridgeHelper.toBadgeDevice(deviceMap)
      ?: throw Exception("Invalid BadgeDevice passed as argument")
    loopReady.initializeDevice(device)
  }
}

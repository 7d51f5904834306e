/*
 * Converts a bridge map into a device and returns the commands the Badge instance supports for it.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

import com.facebook.react.bridge.ReadableMap

internal class GetSupportedCommandsAction(
        private val device: ReadableMap
) : (Badge) -> Any? {
    override fun invoke(instance: Badge): Any? {
        val deviceToSend = ReactBridgeHelper.toBadgeDevice(device)
        // A map that cannot be converted throws instead of returning a result.
        if (deviceToSend != null) {
            return instance.getSupportedCommands(deviceToSend)
        } else
            throw Exception("Invalid BadgeDevice passed as argument")
    }
}

/*
 * Converts a bridge map into a device and adds it to the account.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

import com.facebook.react.bridge.ReadableMap

internal class AddDeviceAction(
        private val device: ReadableMap
) : (BadgeAccountInterface) -> Unit {
    override fun invoke(account: BadgeAccountInterface) {
        val deviceToSend = ReactBridgeHelper.toBadgeDevice(device)
        // toBadgeDevice gives null for a map it cannot convert, and that case throws.
        if (deviceToSend != null) {
            account.addDevice(deviceToSend)
        } else {
            throw Exception("Invalid BadgeDevice passed as argument")
        }
    }
}

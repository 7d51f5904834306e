/*
 * Sends one command to one device when run with a Badge, converting both React maps through
 * ReactBridgeHelper first and then calling sendCommand.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommand
import com.facebook.react.bridge.ReadableMap

internal class SendCommandAction(
        private val deviceMap: ReadableMap,
        private val commandMap: ReadableMap
): (Badge) -> Unit {

    override fun invoke(badge: Badge) {
        // Conversion happens only when the action runs, so an unreadable map throws a plain
        // Exception before any command is sent.
        val badgeDevice: BadgeDevice = ReactBridgeHelper.toBadgeDevice(deviceMap) ?: throw Exception("Invalid BadgeDevice passed as argument")
        val badgeCommand: BadgeDeviceCommand = ReactBridgeHelper.toBadgeDeviceCommand(commandMap)?: throw Exception("Invalid BadgeDeviceCommand passed as argument")

        badge.sendCommand(badgeDevice, badgeCommand)
    }
}

package co.qualezo.badge_sdk.shared.device

import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommand
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandType

/**
 * Operations on a given BadgeDevice. sendCommand returns nothing; its outcome reaches the
 * BadgeDeviceEventListener set through setDeviceListener.
 */
interface BadgeDeviceAdminInterface {
    /**
     * Set device listener
     * @param listener [BadgeDeviceEventListener]
     */
    fun setDeviceListener(listener: BadgeDeviceEventListener)

    /**
     * Send a [BadgeDeviceCommand] to the specified [BadgeDevice]
     * @param device [BadgeDevice]
     * @param command [BadgeDeviceCommand]
     */
    fun sendCommand(device: BadgeDevice, command: BadgeDeviceCommand)

    /**
     * Checks if the [BadgeDevice] supports sending [BadgeDeviceCommand]
     * @param device [BadgeDevice]
     */
    fun supportsDeviceCommands(device: BadgeDevice): Boolean

    /**
     * Returns a list of supported [BadgeDeviceCommandType] for the [BadgeDevice]
     * @param device [BadgeDevice]
     */
    fun getSupportedCommands(device: BadgeDevice): List<BadgeDeviceCommandType>

}

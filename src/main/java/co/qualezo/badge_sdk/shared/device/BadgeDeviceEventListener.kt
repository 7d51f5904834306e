package co.qualezo.badge_sdk.shared.device

import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommand
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandData
import co.qualezo.badge_sdk.shared.model.BadgeErrorData

/**
 * Each command callback carries the BadgeDeviceCommand it concerns, so a listener can match
 * results to requests. Success data defaults to null when a command yields none.
 */
interface BadgeDeviceEventListener {

    /**
     * Event that is fired if the connection has been established
     * @param device [BadgeDevice]
     */
    fun badgeDeviceConnected(device: BadgeDevice)

    /**
     * Event that is fired if the device command was sent successfully
     * @param command [BadgeDeviceCommand]
     * @param data [BadgeDeviceCommandData]
     */
    fun badgeDeviceCommandSuccess(command: BadgeDeviceCommand, data: BadgeDeviceCommandData? = null)

    /**
     * Event that is fired if the device command failed
     * @param error
     * @param command [BadgeDeviceCommand]
     */
    fun badgeDeviceCommandFailed(error: BadgeErrorData, command: BadgeDeviceCommand)

    /**
     * Event that is fired if all connected [BadgeDevice]s has been disconnected
     */
    fun badgeAllDevicesDisconnected()
}

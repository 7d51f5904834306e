/*
 * Adds device-level operations to BadgeAccountInterface: matching a connected device to a
 * registered one, updating it by id with capabilities, and committing a finished sync.
 */
package co.qualezo.badge_sdk.shared.account

import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandType
import java.util.UUID

interface BadgeAccountHelperInterface: BadgeAccountInterface {
    fun updateDevice(deviceId: UUID, connectedDevice: BadgeDevice, capabilities: List<BadgeDeviceCommandType>)

    /**
     * The result is nullable, so callers must handle a connected device that has no registered
     * counterpart.
     */
    fun findRegisteredDevice(connectedDevice: BadgeDevice): BadgeDevice?

    fun commitDeviceSynced(device: BadgeDevice)
}

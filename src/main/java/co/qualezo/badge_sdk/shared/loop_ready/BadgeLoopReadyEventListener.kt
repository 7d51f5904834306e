/*
 * Callbacks for device connection, initialization and sync outcomes. Both failure callbacks carry
 * BadgeErrorData. BadgeLoopReadyInterface.setLoopReadyListener registers an instance.
 */
package co.qualezo.badge_sdk.shared.loop_ready

import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandType
import co.qualezo.badge_sdk.shared.model.BadgeErrorData

interface BadgeLoopReadyEventListener {
	fun loopReadyNewDeviceConnected(device: BadgeDevice)
	fun loopReadyNewDeviceInitialized(device: BadgeDevice)
	fun loopReadyNewDeviceInitializeFailed(error: BadgeErrorData)
	fun loopReadyDeviceSyncStarted()
	/**
	 * Receives the device together with the command types received for it.
	 */
	fun loopReadyDeviceCapabilitiesReceived(device: BadgeDevice, capabilitiesReceived: List<BadgeDeviceCommandType>)
	fun loopReadyDeviceSyncSuccess(device: BadgeDevice)
	fun loopReadyDeviceSyncFailed(error: BadgeErrorData)
}

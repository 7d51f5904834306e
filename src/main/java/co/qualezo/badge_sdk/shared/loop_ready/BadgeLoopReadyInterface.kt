/*
 * Registers the event listener, initializes one device, and syncs against allowlist identifiers.
 */
package co.qualezo.badge_sdk.shared.loop_ready

import co.qualezo.badge_sdk.shared.model.BadgeDevice

interface BadgeLoopReadyInterface {
	fun setLoopReadyListener(listener: BadgeLoopReadyEventListener)
	fun initializeDevice(device: BadgeDevice)
	fun sync(allowlistIdentifiers: List<String>)
}

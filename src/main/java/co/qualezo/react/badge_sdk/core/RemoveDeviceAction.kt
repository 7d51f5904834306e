package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

import java.util.UUID

/**
 * Removes a device from the account
 *
 * @param deviceId UUID string of the device
 */
internal class RemoveDeviceAction(
  private val deviceId: String,
): (BadgeAccountInterface) -> Unit {
  override fun invoke(account: BadgeAccountInterface) {
    // A malformed id makes UUID.fromString throw IllegalArgumentException, so removeDevice never
    // runs.
    val uuid = UUID.fromString(deviceId)
    account.removeDevice(uuid)
  }
}

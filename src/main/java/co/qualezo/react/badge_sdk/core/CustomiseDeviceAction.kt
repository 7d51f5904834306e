/*
 * Renames and recolours an account device identified by a string id.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

import java.util.UUID

internal class CustomiseDeviceAction(
        private val deviceId: String,
        private val name: String,
        private val color: String
) : (BadgeAccountInterface) -> Unit {

    override fun invoke(account: BadgeAccountInterface) {
        // A malformed id string makes UUID.fromString throw before the account is called.
        val deviceIdAsUUID = UUID.fromString(deviceId)
        account.customiseDevice(deviceIdAsUUID, name, color)
    }
}

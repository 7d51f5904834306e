/*
 * Replaces the device list of one credential, parsing the credential id and every array entry as
 * UUID strings.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface
import com.facebook.react.bridge.ReadableArray
import java.util.UUID

internal class UpdateCredentialDevicesAction(
        private val credentialId: String,
        private val devicesIds: ReadableArray
): (BadgeAccountInterface) -> Unit {

    override fun invoke(badgeAccount: BadgeAccountInterface) {
        val id = UUID.fromString(credentialId)
        // Each entry is turned into a string first, and any non-UUID entry makes fromString throw
        // before the update call.
        val ids = devicesIds.toArrayList().map { UUID.fromString(it.toString()) }
        badgeAccount.updateCredentialDevices(id, ids)
    }
}

/*
 * Returns the devices of one account credential after parsing the credential id string as a UUID.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

import java.util.UUID

internal class GetCredentialDevicesAction(
        private val credentialId: String
) : (BadgeAccountInterface) -> Any? {
    override fun invoke(account: BadgeAccountInterface): Any? {
        val credentialIdAsUUID = UUID.fromString(credentialId)
        return account.getCredentialDevices(credentialIdAsUUID)
    }
}

/*
 * Adds a credential to an account after converting the bridge's optional recipient map and its
 * device id array into SDK types.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

import java.util.UUID

internal class AddCredentialAction(
        private val recipient: ReadableMap?,
        private val devicesIds: ReadableArray,
        private val nameOnCard: String
) : (BadgeAccountInterface) -> Unit {

    override fun invoke(account: BadgeAccountInterface) {
        val recipientToSend = this.recipient?.let { ReactBridgeHelper.toBadgeRecipient(it) }
        // Each entry is turned into a string and parsed, so a malformed id makes UUID.fromString
        // throw.
        val devicesIdsToSend = devicesIds.toArrayList().map { UUID.fromString(it.toString()) }
        account.addCredential(nameOnCard, recipientToSend, devicesIdsToSend)
    }
}

/*
 * Passes a base64 image and its content type unchanged to the account's updateSubAccountImage when
 * run.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class UpdateSubAccountImageAction (
        private val imageBase64: String,
        private val contentType: String
): (BadgeAccountInterface) -> Unit
{
    override fun invoke(badgeAccount: BadgeAccountInterface) {
        badgeAccount.updateSubAccountImage(imageBase64, contentType)
    }
}

/*
 * Passes the stored name to the account's updateSubAccountName when run.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class UpdateSubAccountNameAction(
        private val name: String
): (BadgeAccountInterface) -> Unit
{
    override fun invoke(badgeAccount: BadgeAccountInterface) {
        badgeAccount.updateSubAccountName(name)
    }
}

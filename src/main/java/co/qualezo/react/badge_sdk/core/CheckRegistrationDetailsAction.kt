/*
 * Holds a self-registration token and passes it to the registration details check of whichever
 * account invokes the action.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class CheckRegistrationDetailsAction(
        private val selfRegistrationToken: String
) : (BadgeAccountInterface) -> Unit {
    override fun invoke(account: BadgeAccountInterface) {
        account.checkRegistrationDetails(selfRegistrationToken)
    }
}

/*
 * Holds an email and a one-time code and confirms registration on the account it is invoked with.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class ConfirmRegistrationAction(
        private val email: String,
        private val otp: String
) : (BadgeAccountInterface) -> Unit {
    override fun invoke(account: BadgeAccountInterface) {
        account.confirmRegistration(email, otp)
    }
}

/*
 * Finishes registration on the account by supplying the password held since construction.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class FinalizeRegistrationAction(private val password: String) : (BadgeAccountInterface) -> Unit {
    override fun invoke(account: BadgeAccountInterface) {
        account.finalizeRegistration(password)
    }
}

/*
 * Completes a password reset on the account, using a reset token and the new password given at
 * construction.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class FinalizePasswordResetAction(
        private val token: String,
        private val newPassword: String
) : (BadgeAccountInterface) -> Unit {
    override fun invoke(account: BadgeAccountInterface) {
        account.finalizePasswordReset(token, newPassword)
    }
}

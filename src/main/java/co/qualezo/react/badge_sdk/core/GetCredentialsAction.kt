/*
 * Returns the account's credentials as they are, typed Any? for the caller.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class GetCredentialsAction : (BadgeAccountInterface) -> Any? {
    override fun invoke(account: BadgeAccountInterface): Any? {
        return account.credentials
    }
}

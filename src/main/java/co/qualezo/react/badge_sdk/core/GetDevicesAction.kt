/*
 * Returns the account's devices as they are, typed Any? for the caller.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class GetDevicesAction : (BadgeAccountInterface) -> Any? {
    override fun invoke(account: BadgeAccountInterface): Any? {
        return account.devices
    }
}

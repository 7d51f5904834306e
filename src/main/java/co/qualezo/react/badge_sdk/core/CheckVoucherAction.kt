/*
 * Holds a voucher code and checks it against whichever account the action is later invoked with.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

internal class CheckVoucherAction(
    private val voucherCode: String
) : (BadgeAccountInterface) -> Unit {
    override fun invoke(account: BadgeAccountInterface) {
        account.checkVoucher(voucherCode)
    }
}

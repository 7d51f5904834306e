package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

/**
 * Redeems a voucher for the account
 *
 * @param voucherCode The code of the voucher
 */
internal class RedeemVoucherAction(
  private val voucherCode: String
): (BadgeAccountInterface) -> Unit {
  override fun invoke(account: BadgeAccountInterface) {
    // The voucher code is forwarded exactly as received, without trimming or validation.
    account.redeemVoucher(voucherCode)
  }
}

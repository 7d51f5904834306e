package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

import java.util.UUID

/**
 * Allows changing of sub-account selection
 *
 * @param customerId UUID string of the sub-account to select
 */
internal class SelectSubAccountAction(
  private val customerId: String,
): (BadgeAccountInterface) -> Unit {
  override fun invoke(account: BadgeAccountInterface) {
    // A non-UUID customerId throws IllegalArgumentException here, before selectSubAccount runs.
    val uuid = UUID.fromString(customerId)
    account.selectSubAccount(uuid)
  }
}

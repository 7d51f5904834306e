package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

/**
 * Refreshes the devices available to the account
 */
internal object RefreshDevicesAction: (BadgeAccountInterface) -> Unit {
  /**
   * Needs an account; RunOnAccountInstanceAction supplies it from Badge.
   */
  override fun invoke(account: BadgeAccountInterface) {
    account.refreshDevices()
  }
}

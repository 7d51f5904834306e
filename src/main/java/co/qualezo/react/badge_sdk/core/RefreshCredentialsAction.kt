package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

/**
 * Requests new credentials for the account
 */
internal object RefreshCredentialsAction: (BadgeAccountInterface) -> Unit {
  /**
   * Stateless object, so one shared instance serves every credentials refresh.
   */
  override fun invoke(account: BadgeAccountInterface) {
    account.refreshCredentials()
  }
}

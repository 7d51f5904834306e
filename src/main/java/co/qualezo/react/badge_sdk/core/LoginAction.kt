package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface

/**
 * Handles logging the user into backend infrastructure
 */
internal object LoginAction: (BadgeAccountInterface) -> Unit {
  override fun invoke(account: BadgeAccountInterface) {
    // No credentials are passed here, unlike NewLoginAction's email and password.
    account.login()
  }
}

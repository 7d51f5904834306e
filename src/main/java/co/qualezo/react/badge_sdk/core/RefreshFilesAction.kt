/*
 * Wraps the Badge file refresh as an action that takes a Badge instance.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * Refreshes the SDK files
 */
internal object RefreshFilesAction: (Badge) -> Unit {
  override fun invoke(instance: Badge) {
    instance.refreshFiles()
  }
}

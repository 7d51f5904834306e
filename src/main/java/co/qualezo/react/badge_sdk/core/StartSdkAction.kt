/*
 * Starts the Badge SDK when run, loading a BadgeConfig from the React application context under
 * the key prefix when one is given.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.BadgeConfig

import com.facebook.react.bridge.ReactApplicationContext

internal class StartSdkAction(
        private val configKeyPrefix: String?,
        private val reactContext: ReactApplicationContext
): (Badge) -> Unit {

    override fun invoke(badge: Badge) {
        // load the config
        if (configKeyPrefix != null) {
            val config: BadgeConfig = BadgeConfig.fromContext(reactContext, configKeyPrefix)

            // start the SDK
            badge.startSdk(config)
        } else {
            // A null prefix skips config loading and uses the no-argument start.
            badge.startSdk()
        }
    }
}

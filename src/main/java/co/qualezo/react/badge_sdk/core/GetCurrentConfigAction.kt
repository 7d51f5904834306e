/*
 * Returns the Badge instance's current config unchanged, typed as Any?.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

internal class GetCurrentConfigAction : (Badge) -> Any? {
    override fun invoke(instance: Badge): Any? {
        return instance.currentConfig
    }
}

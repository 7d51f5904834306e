/*
 * Returns the Badge instance's badges unchanged, typed as Any?.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

internal class GetBadgesAction : (Badge) -> Any? {
    override fun invoke(instance: Badge): Any? {
        return instance.badges
    }
}

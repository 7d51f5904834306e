/*
 * Deactivates the badge in the instance's own list that matches the bridge map.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

import com.facebook.react.bridge.ReadableMap

internal class DeactivateBadgeAction(
        private val badge: ReadableMap
) : (Badge) -> Unit {
    override fun invoke(instance: Badge) {
        val badgeFile = ReactBridgeHelper.findBadgeFile(badge, instance.badges)
        // Unlike activation, this step needs no current activity, and a map with no match throws.
        if (badgeFile != null) {
            instance.deactivateBadge(badgeFile)
        } else
            throw Exception("Invalid BadgeFile passed as argument")
    }
}

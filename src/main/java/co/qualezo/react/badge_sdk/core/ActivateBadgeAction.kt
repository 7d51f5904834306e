/*
 * Runs a badge activation as a function over a Badge instance, matching the bridge map against the
 * instance's badges first.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap

internal class ActivateBadgeAction(
        private val badge: ReadableMap,
        private val reactContext: ReactApplicationContext
) : (Badge) -> Unit {
    override fun invoke(instance: Badge) {
        val badgeFile = ReactBridgeHelper.findBadgeFile(badge, instance.badges)
        if (badgeFile != null) {
            // currentActivity can be null when no activity is in front, and then invoke throws
            // instead of activating.
            val activity = reactContext.currentActivity
            if (activity != null) {
                instance.activateBadge(badgeFile, activity)
            } else {
                throw Exception("activity is required to activate badge using 2fa")
            }
        } else
            throw Exception("Invalid BadgeFile passed as argument")
    }
}

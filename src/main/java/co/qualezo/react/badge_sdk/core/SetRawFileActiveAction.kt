package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.credentials.BadgeRawFile
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

internal class SetRawFileActiveAction (
        private val fileMap: ReadableMap,
        private val flagsArray: ReadableArray,
        private val active: Boolean
): (Badge) -> Unit {

    override fun invoke(badge: Badge) {
        val badgeRawFile: BadgeRawFile = ReactBridgeHelper.toBadgeRawFile(fileMap) ?: throw Exception("Invalid BadgeRawFile passed as argument")
        val flags = ReactBridgeHelper.toBadgeRawFileFlags(flagsArray) ?: throw Exception("Invalid flags passed as argument")

        // An empty flags array means a single call with a null flag. Otherwise the file is set
        // once per flag.
        if (flags.isEmpty()) {
            badge.setRawFileActive(badgeRawFile, active, null)
        } else {
            flags.forEach {
                badge.setRawFileActive(badgeRawFile, active, it)
            }
        }
    }
}

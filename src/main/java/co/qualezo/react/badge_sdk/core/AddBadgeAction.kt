/*
 * Adds a badge code to a Badge instance under a card type given by name.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.credentials.BadgeFile

internal class AddBadgeAction(
        private val cardTypeName: String,
        private val badgeCode: String
) : (Badge) -> Unit {
    override fun invoke(instance: Badge) {
        // valueOf throws unless the name exactly matches a CardTypes constant.
        val cardType = BadgeFile.CardTypes.valueOf(cardTypeName)
        instance.addBadge(badgeCode, cardType)
    }
}

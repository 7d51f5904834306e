/*
 * Deinitializes whichever Badge instance the action is invoked with.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

internal class DeInitializeAction : (Badge) -> Unit {
    override fun invoke(instance: Badge) {
        instance.deInitialize()
    }
}

/*
 * Authenticates a Badge instance under a reference string, converting the bridge map into an
 * authentication object first.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

import com.facebook.react.bridge.ReadableMap

internal class AuthenticateAction(
        private val authentication: ReadableMap,
        private val authenticationReference: String
) : (Badge) -> Unit {

    override fun invoke(instance: Badge) {
        // This local shadows the map property of the same name, and null means the conversion
        // failed.
        val authentication = ReactBridgeHelper.toBadgeAuthentication(authentication)
        if (authentication != null) {
            instance.authenticate(authenticationReference, authentication)
        } else {
            throw Exception("Invalid BadgeFileAuthentication passed as argument")
        }
    }
}

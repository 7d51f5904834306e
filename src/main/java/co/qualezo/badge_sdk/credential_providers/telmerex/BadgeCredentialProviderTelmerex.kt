/*
 * Registers a TelmerexCredentialProvider under the name Telmerex on a badge instance, built from
 * that instance's current config. Without a config it throws BadgeException with
 * INSTANCE_NOT_CONFIGURED. @JvmStatic lets Java call it as a static method.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex

import android.content.Context
import co.qualezo.badge_sdk.credential_providers.telmerex.internal.TelmerexCredentialProvider
import co.qualezo.badge_sdk.shared.BadgeException
import co.qualezo.badge_sdk.shared.BadgeInterface
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode

object BadgeCredentialProviderTelmerex {
    @JvmStatic
    @Throws(BadgeException::class)
    fun registerCredentialProvider(badge: BadgeInterface, applicationContext: Context) {
        badge.currentConfig?.let {
            badge.addCredentialProvider(
                name = "Telmerex",
                provider = TelmerexCredentialProvider(applicationContext, it))
        } ?: throw BadgeException(errorCode = BadgeErrorCode.INSTANCE_NOT_CONFIGURED)
    }
}

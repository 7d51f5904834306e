/*
 * The contract for the SDK entry point: callers register named device-admin and credential
 * providers, set one account manager and one loop-ready provider, and read the active BadgeConfig.
 * Only setAccountManager declares no BadgeException.
 */
package co.qualezo.badge_sdk.shared

import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface
import co.qualezo.badge_sdk.shared.credentials.BadgeCredentialProviderInterface
import co.qualezo.badge_sdk.shared.device.BadgeDeviceAdminInterface
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyInterface

interface BadgeInterface {

    @Throws(BadgeException::class)
    fun addDeviceAdminProvider(name: String, provider: BadgeDeviceAdminInterface)
    @Throws(BadgeException::class)
    fun addCredentialProvider(name: String, provider: BadgeCredentialProviderInterface)
    fun setAccountManager(manager: BadgeAccountInterface)
    @Throws(BadgeException::class)
    fun setLoopReadyProvider(provider: BadgeLoopReadyInterface)

    val currentConfig: BadgeConfig

}

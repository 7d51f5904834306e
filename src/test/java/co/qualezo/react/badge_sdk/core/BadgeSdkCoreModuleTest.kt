/*
 * Drives BadgeSdkCoreModule and the Telmerex provider module through ReactHost as JavaScript
 * would: host.call returns the value a promise resolves with and throws a Rejection when it is
 * rejected. Both modules are taken from the host as the test object is built, a device-id API runs
 * for each test, and tearDown stops it, closes the host and resets singletons. Events are checked
 * by name, in the order the host received them.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface
import co.qualezo.react.badge_sdk.credential_provider_telmerex.BadgeSdkCredentialProviderTelmerexModule
import co.qualezo.telmerex_utility.app.ReactHost
import co.qualezo.telmerex_utility.app.Rejection
import co.qualezo.telmerex_utility.app.TestHost
import com.facebook.react.bridge.ReadableArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** The badge modules as React Native creates them from MainApplication's packages, called as JavaScript does. */
@RunWith(RobolectricTestRunner::class)
class BadgeSdkCoreModuleTest {
    private val host = ReactHost()
    private val core = host.module<BadgeSdkCoreModule>("BadgeSdkCoreModule")
    private val telmerex = host.module<BadgeSdkCredentialProviderTelmerexModule>("BadgeSdkCredentialProviderTelmerexModule")
    private val api = TestHost.startDeviceIdApi()

    @After
    fun tearDown() {
        api.stop()
        host.close()
        TestHost.resetSingletons()
    }

    @Test
    fun startAndInitializeReachJavaScript() {
        // startSdk with a null config resolves with the version string; the Telmerex module's add
        // is called after start and before initialize.
        assertEquals("1.0.0", host.call { core.startSdk(null, it) })
        telmerex.add(null)
        assertEquals(null, host.call { core.initializeSdk(it) })
        host.awaitEvent("initialize.phone_number_required")
        assertEquals(listOf("initialize.started", "initialize.phone_number_required"), host.eventNames())
        assertEquals(false, host.call { core.isInitialized(it) })
        // The apiKey in the returned config is masked as ****.
        assertEquals("****", (host.call { core.getCurrentConfig(it) } as com.facebook.react.bridge.ReadableMap).getString("apiKey"))
    }

    @Test
    fun registrationAndABadgeCall() {
        host.call { core.startSdk(null, it) }
        telmerex.add(null)
        host.call { core.registerWithPhoneNumber("+41 79 000 00 00", true, it) }
        host.awaitEvent("initialize.token_required")
        host.call { core.registerWithToken(TestHost.lastRegistrationToken(), it) }
        host.awaitEvent("initialize.finished")
        assertEquals(true, host.call { core.isInitialized(it) })
        // The same id rule as in the native test: spaces are dropped from the phone number.
        assertEquals("phone#+41790000000", host.call { core.getTelmerexId(it) })

        // The card type is passed as its enum name string.
        host.call { core.addBadge("KEY-7:1001", "TELMEREX_CONNECT", it) }
        val added = host.awaitEvent("add_badge.success")!!.getMap("extras")!!
        val badges = host.call { core.getBadges(it) } as ReadableArray
        assertEquals(1, badges.size())
        // The single listed badge carries the id from the success event's extras.
        assertEquals(added.getString("badgeFileId"), badges.getMap(0).getString("id"))
        assertEquals("KEY-7:1001", badges.getMap(0).getString("badgeCode"))
    }

    @Test
    fun rejectionsBeforeSetupBeforeInitializationAndForABadConfig() {
        // Before initialization getBadges rejects with this message, and startSdk with the unknown
        // config name missing rejects with INVALID_CONFIG in userInfo.
        val notInitialized = runCatching { host.call { core.getBadges(it) } }.exceptionOrNull() as Rejection
        assertEquals("BadgeSDK is not initialized", notInitialized.message)

        val badConfig = runCatching { host.call { core.startSdk("missing", it) } }.exceptionOrNull() as Rejection
        assertEquals("INVALID_CONFIG", badConfig.userInfo!!.getString("errorCode"))

        // After a reset no instance is configured, so even isInitialized rejects, with code
        // E_BADGE_SDK_ERROR; startSdk with co.qualezo then resolves again.
        TestHost.resetSingletons()
        val beforeSetup = runCatching { host.call { core.isInitialized(it) } }.exceptionOrNull() as Rejection
        assertEquals("E_BADGE_SDK_ERROR", beforeSetup.code)
        assertEquals("INSTANCE_NOT_CONFIGURED", beforeSetup.userInfo!!.getString("errorCode"))
        assertEquals("1.0.0", host.call { core.startSdk("co.qualezo", it) })
    }

    @Test
    fun accountCallsGoToTheManagerTheCallerHandsIn() {
        // With no account manager set, the call rejects with this message and hasAccountModule is
        // false.
        val missing = runCatching { host.call { core.selectSubAccount(UUID.randomUUID().toString(), it) } }.exceptionOrNull()
        assertEquals("BadgeSDK account module is not available", missing!!.message)
        assertEquals(false, host.call { core.hasAccountModule(it) })

        val account = mock(BadgeAccountInterface::class.java)
        Badge.getInstance().setAccountManager(account)
        val customerId = UUID.randomUUID()
        // Once a mock is set on the Badge singleton, the string is turned into a UUID before being
        // passed on, and hasAccountModule turns true.
        host.call { core.selectSubAccount(customerId.toString(), it) }
        verify(account).selectSubAccount(customerId)
        assertTrue(host.call { core.hasAccountModule(it) } as Boolean)
    }
}

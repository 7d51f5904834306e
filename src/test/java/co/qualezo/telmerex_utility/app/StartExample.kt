/*
 * Runs a whole scripted session against the app's native modules and prints every promise outcome
 * and event instead of asserting. show wraps a call so a rejection is printed rather than ending
 * the run, and events waits for a named event when given one, then prints each event recorded
 * since the last print, with the counter printed marking the next one. The device setup matches
 * BadgeTest's, and the session goes from module state queries through SDK start, registration, a
 * badge, reader commands and raw files to deInitialize.
 */
package co.qualezo.telmerex_utility.app

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import co.qualezo.react.badge_sdk.core.BadgeSdkCoreModule
import co.qualezo.react.badge_sdk.credential_provider_telmerex.BadgeSdkCredentialProviderTelmerexModule
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceExchange
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceHandler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start example: boots MainApplication under Robolectric, takes the native modules
 * from its packages as React Native would, and calls them as the app's JavaScript would, printing
 * every promise result and every event. Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    private lateinit var host: ReactHost
    /**
     * Index of the next entry in host.events still to be printed; kept across events calls so each
     * event is printed once.
     */
    private var printed = 0

    private fun show(call: String, method: (Promise) -> Unit) {
        val result = runCatching { host.call(method) }
        // A Rejection prints its message and userInfo; any other failure prints only its message.
        println(result.fold({ "$call -> $it" }, { "$call -> rejected: ${it.message} ${(it as? Rejection)?.userInfo ?: ""}" }))
    }

    private fun events(waitFor: String? = null) {
        waitFor?.let { host.awaitEvent(it) }
        TestHost.waitUntil("quiet") { true }
        while (printed < host.events.size) {
            val (name, payload) = host.events[printed++]
            // An event without a payload shows the host's last native map, or nothing.
            println("  event $name ${payload ?: host.nativeMaps.lastOrNull() ?: ""}")
        }
    }

    @Test
    fun run() {
        // the device: NFC on, the HCE exchange service reachable, and the device-id API stand-in
        val app = TestHost.app
        val exchange = Intent(app, NfcHceExchange::class.java)
        val service = Robolectric.buildService(NfcHceExchange::class.java, exchange).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            exchange, ComponentName(app, NfcHceExchange::class.java), service.onBind(exchange))
        TestHost.enableNfc()
        val api = TestHost.startDeviceIdApi()

        host = ReactHost()
        val core = host.module<BadgeSdkCoreModule>("BadgeSdkCoreModule")
        val telmerex = host.module<BadgeSdkCredentialProviderTelmerexModule>("BadgeSdkCredentialProviderTelmerexModule")
        val bluetoothNfc = host.module<BluetoothNfcModule>("BluetoothNfcModule")
        val sms = host.module<SmsRetrieverModule>("SmsRetrieverModule")
        // The modules are used with a resumed activity in place, as the SMS test also arranges.
        host.context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())

        println("ConfigModule constants -> ${host.module<ConfigModule>("ConfigModule").constants}")
        show("BluetoothNfcModule.getBluetoothState") { bluetoothNfc.getBluetoothState(it) }
        show("BluetoothNfcModule.getNfcState") { bluetoothNfc.getNfcState(it) }
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        events("EVENT_BLUETOOTH_STATE_CHANGED")
        show("SmsRetrieverModule.startNativeSmsListener") { sms.startNativeSmsListener(it) }

        show("startSdk") { core.startSdk(null, it) }
        telmerex.add(null)
        println("BadgeSdkCredentialProviderTelmerexModule.add -> (no promise)")
        show("initializeSdk") { core.initializeSdk(it) }
        events("initialize.phone_number_required")
        show("registerWithPhoneNumber") { core.registerWithPhoneNumber("+41 79 123 45 67", true, it) }
        events("initialize.token_required")
        // Read only after token_required, once the registration call has had the token issued.
        val token = TestHost.lastRegistrationToken()
        println("(the stand-in backend's SMS carried the token $token)")
        show("registerWithToken") { core.registerWithToken(token, it) }
        events("initialize.finished")
        show("isInitialized") { core.isInitialized(it) }
        show("getTelmerexId") { core.getTelmerexId(it) }
        show("getCurrentConfig") { core.getCurrentConfig(it) }

        show("addBadge") { core.addBadge("WELCOME-42:1001", "TELMEREX_CONNECT", it) }
        events("add_badge.success")
        show("refreshFiles") { core.refreshFiles(it) }
        events("badges.synced")
        show("getBadges") { core.getBadges(it) }
        // getBadges is called again outside show to take the first badge map as the activateBadge
        // argument; getMap(0) assumes at least one badge exists.
        val badge = (host.call { core.getBadges(it) } as ReadableArray).getMap(0)
        show("activateBadge") { core.activateBadge(badge, it) }
        events("trigger_badge.processing")

        // a reader in front of the phone: select, then read the active badge
        val reader = Robolectric.buildService(NfcHceHandler::class.java).create().get()
        // Select until the handler answers, then one one-byte segment, after which the trigger
        // session must end.
        TestHost.waitUntil("reader") { reader.processCommandApdu(byteArrayOf(0, 0xA4.toByte(), 4, 0, 16) + ByteArray(16), null) != null }
        reader.processCommandApdu(byteArrayOf(0, 0xC2.toByte(), 0, 0, 1, 1, 0), null)
        events("trigger_badge.finished")
        // and one that asks for a password
        reader.processCommandApdu(byteArrayOf(0, 0xA4.toByte(), 4, 0, 16) + ByteArray(16), null)
        reader.processCommandApdu(byteArrayOf(0, 0xC2.toByte(), 0, 0, 1, 2, 0), null)
        events("authentication.required")
        // The reference comes from the extras of the last recorded event, the
        // authentication.required just awaited.
        val reference = host.events.last().second.let { (it as JavaOnlyMap).getMap("extras")!!.getString("authenticationReference")!! }
        show("authenticate") { core.authenticate(reference, JavaOnlyMap.of("password", "1234"), it) }
        events("authentication.result")

        show("getRawFiles") { core.getRawFiles(it) }
        val rawFiles = host.call { core.getRawFiles(it) } as ReadableArray
        // Looks up a raw file by fileDefinitionName in the list fetched once above; first throws
        // if none matches.
        val rawFile = { name: String -> (0 until rawFiles.size()).map { rawFiles.getMap(it) }
            .first { it.getMap("details")!!.getString("fileDefinitionName") == name } }
        show("setRawFileActive") { core.setRawFileActive(rawFile("any2any_4711"), true, JavaOnlyArray.of(1), it) }
        show("requestRawFile") { core.requestRawFile(rawFile("requestGo_4711"), JavaOnlyMap.of("registrationKey", "GO-7"), it) }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)) // refreshFiles is due again
        show("refreshFiles") { core.refreshFiles(it) }
        events("badges.synced")
        show("getRawFiles") { core.getRawFiles(it) }
        show("hasAccountModule") { core.hasAccountModule(it) }
        show("login") { core.login(it) }
        show("hasLoopReadyModule") { core.hasLoopReadyModule(it) }
        // deInitialize followed by isInitialized shows the state afterwards, and events() with no
        // name prints whatever is still unprinted.
        show("deInitialize") { core.deInitialize(it) }
        show("isInitialized") { core.isInitialized(it) }
        events()

        // The host is closed before the API stops; this class has no tearDown resetting
        // singletons.
        host.close()
        api.stop()
    }
}

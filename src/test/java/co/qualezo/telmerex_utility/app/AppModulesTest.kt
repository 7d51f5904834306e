/*
 * Checks the app's own React Native modules as ReactHost provides them: Bluetooth and NFC state
 * queries and their change events, the SMS consent flow ending in an event with the message, and
 * the build constants. Each test closes its host through use, and tearDown resets singletons.
 */
package co.qualezo.telmerex_utility.app

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.nfc.NfcAdapter
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's own native modules, as React Native creates them from MainApplication's packages. */
@RunWith(RobolectricTestRunner::class)
class AppModulesTest {
    @After
    fun tearDown() = TestHost.resetSingletons()

    @Test
    fun bluetoothAndNfcStatesAndTheirChangeEvents() = TestHost.enableNfc(enabled = false).let { ReactHost() }.use { host ->
        val module = host.module<BluetoothNfcModule>("BluetoothNfcModule")
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        bluetooth.disable()
        // A disabled adapter is reported as SWITCHED_OFF, an enabled one as ENABLED.
        assertEquals("SWITCHED_OFF", host.call { module.getBluetoothState(it) })
        bluetooth.enable()
        assertEquals("ENABLED", host.call { module.getBluetoothState(it) })
        assertEquals("SWITCHED_OFF", host.call { module.getNfcState(it) })

        // Two broadcasts: Bluetooth turning off and NFC switched on; only the NFC one must produce
        // an event, whose map holds state ENABLED.
        TestHost.app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF))
        TestHost.app.sendBroadcast(Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON))
        host.awaitEvent("EVENT_NFC_STATE_CHANGED")
        assertEquals(mapOf("state" to "ENABLED"), host.nativeMaps.single())
        // a transitional state sends nothing
        assertEquals(listOf("EVENT_NFC_STATE_CHANGED"), host.eventNames())
    }

    @Test
    fun consentedSmsReachesJavaScript() = ReactHost().use { host ->
        val module = host.module<SmsRetrieverModule>("SmsRetrieverModule")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Resuming the host with an activity lets the consent intent be started from it, where the
        // test looks for it.
        host.context.onHostResume(activity)
        assertNull(host.call { module.startNativeSmsListener(it) })

        val consent = Intent("consent")
        // Sent with SEND_PERMISSION, a success status and the consent intent as extras, in the
        // shape the SMS Retriever API delivers.
        TestHost.app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent), SmsRetriever.SEND_PERMISSION)
        TestHost.waitUntil("consent dialog") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("consent", started.intent.action)

        // Answering with the started intent's request code and RESULT_OK passes the SMS text back,
        // which must arrive as EVENT_SMS_RETRIEVED.
        host.context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 123456"))
        assertEquals("Your code is 123456", host.awaitEvent("EVENT_SMS_RETRIEVED")!!.getString("sms"))
    }

    @Test
    fun configModuleGivesTheBuildConfiguration() = ReactHost().use { host ->
        val constants = host.module<ConfigModule>("ConfigModule").constants!!
        // The constants must match the build's application id and version, with the new
        // architecture reported as off.
        assertEquals(BuildConfig.APPLICATION_ID, constants["APPLICATION_ID"])
        assertEquals("1.0.0", constants["VERSION_NAME"])
        assertEquals(false, constants["IS_NEW_ARCHITECTURE_ENABLED"])
    }
}

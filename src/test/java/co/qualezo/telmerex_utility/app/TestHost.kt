package co.qualezo.telmerex_utility.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.provider.Settings
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.device_id_api.DeviceIdApiServer
import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.mockito.ArgumentMatchers.anyMap
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.`when`
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Collections

/**
 * What the device and the host give the app on this machine, for the tests and the example:
 * the application Robolectric created, the device's id, the device-id API stand-in, and the
 * main looper that delivers broadcasts and SDK events.
 */
object TestHost {
    val app: MainApplication get() = RuntimeEnvironment.getApplication() as MainApplication

    /** Idles the main looper until the condition holds (background threads get real time). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The device has NFC, switched on or off. */
    fun enableNfc(enabled: Boolean = true) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled)
    }

    /** The device-id API stand-in at the app's configured URL, with the given key. */
    fun startDeviceIdApi(apiKey: String = BadgeConfig.fromContext(app).apiKey): DeviceIdApiServer {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        return DeviceIdApiServer(BadgeConfig.fromContext(app).apiServerUrl, apiKey).also { it.start() }
    }

    /** The token that the stand-in backend's SMS/e-mail log line delivered for the last registration. */
    fun lastRegistrationToken(): String =
        org.robolectric.shadows.ShadowLog.getLogs().map { it.msg }.last { it.contains("registration token") }
            .substringAfterLast(' ')

    /**
     * The singletons outlive a test in Robolectric's sandbox; each test starts with the ones its
     * own application creates.
     */
    fun resetSingletons() {
        Badge::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        com.telmerex.mobile.sdk.core.SdkBootstrap::class.java.getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }
}

/** Records the SDK's local broadcasts, as a native caller of Badge receives them. */
class BroadcastRecorder(context: Context) {
    val intents: MutableList<Intent> = Collections.synchronizedList(mutableListOf())

    init {
        val filter = IntentFilter()
        listOf(Badge.BadgeIntentNames::class.java, Badge.DeviceIntentNames::class.java,
            Badge.LoopReadyIntentNames::class.java, Badge.AccountIntentNames::class.java)
            .flatMap { it.declaredFields.toList() }.filter { it.type == String::class.java }
            .forEach { filter.addAction(it.get(null) as String) }
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intents.add(intent)
            }
        }, filter)
    }

    val actions: List<String> get() = intents.map { it.action!!.removePrefix("co.qualezo.badge.") }

    fun await(action: String): Intent {
        TestHost.waitUntil(action) { actions.contains(action) }
        return intents.first { it.action == "co.qualezo.badge.$action" }
    }
}

/** A rejected promise, with the error map that the module gave. */
class Rejection(val code: String?, message: String?, val userInfo: ReadableMap?) : Exception(message)

/**
 * React Native's host part on the JVM, no more: a ReactApplicationContext on the application,
 * Arguments answered with the Java-only maps, a CatalystInstance whose event emitter records the
 * events, and the native modules created from MainApplication's packages as React Native does.
 */
class ReactHost : AutoCloseable {
    val events: MutableList<Pair<String, Any?>> = Collections.synchronizedList(mutableListOf())
    val nativeMaps: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())

    private val arguments = mockStatic(Arguments::class.java).apply {
        `when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
        `when`<WritableArray> { Arguments.createArray() }.thenAnswer { JavaOnlyArray() }
        // a native map cannot exist on the JVM (loading its class starts the native bridge): the map
        // it would hold is recorded, and null stands in its place
        `when`<WritableNativeMap> { Arguments.makeNativeMap(anyMap<String, Any>()) }.thenAnswer {
            nativeMaps.add(it.getArgument(0))
            null
        }
    }

    val context = ReactApplicationContext(TestHost.app).apply {
        val emitter = mock(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) {
            events.add(it.arguments[0] as String to it.arguments[1])
            null
        }
        val thread = mock(MessageQueueThread::class.java)
        val queues = mock(ReactQueueConfiguration::class.java)
        `when`(queues.uiQueueThread).thenReturn(thread)
        `when`(queues.nativeModulesQueueThread).thenReturn(thread)
        `when`(queues.jsQueueThread).thenReturn(thread)
        val catalyst = mock(CatalystInstance::class.java)
        `when`(catalyst.reactQueueConfiguration).thenReturn(queues)
        `when`(catalyst.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)).thenReturn(emitter)
        initializeWithInstance(catalyst)
    }

    // React Native's own core packages make their modules lazily; the app's packages are asked as React Native does.
    val modules: Map<String, NativeModule> = TestHost.app.reactNativeHost.reactInstanceManager.packages
        .filterNot { it is BaseReactPackage }.flatMap { it.createNativeModules(context) }.onEach { it.initialize() }.associateBy { it.name }

    @Suppress("UNCHECKED_CAST")
    fun <T : NativeModule> module(name: String): T = modules.getValue(name) as T

    /** Calls a promise method as JavaScript does; returns what it resolved with, or throws the rejection. */
    fun call(method: (Promise) -> Unit): Any? {
        var outcome: Result<Any?>? = null
        method(mock(Promise::class.java) { invocation ->
            val args = invocation.arguments
            outcome = if (invocation.method.name == "resolve") Result.success(args[0]) else Result.failure(
                Rejection(args.firstOrNull { it is String } as String?,
                    (args.filterIsInstance<String>().getOrNull(1)) ?: (args.firstOrNull { it is Throwable } as Throwable?)?.message,
                    args.firstOrNull { it is ReadableMap } as ReadableMap?))
            null
        })
        return outcome!!.getOrThrow()
    }

    fun eventNames(): List<String> = events.map { it.first.removePrefix("co.qualezo.badge.") }

    fun awaitEvent(name: String): ReadableMap? {
        TestHost.waitUntil(name) { eventNames().contains(name) }
        return events.first { it.first.removePrefix("co.qualezo.badge.") == name }.second as ReadableMap?
    }

    override fun close() {
        modules.values.forEach { it.invalidate() }
        arguments.close()
    }
}

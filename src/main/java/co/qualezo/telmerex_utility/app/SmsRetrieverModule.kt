/*
 * Exposes Android's SMS User Consent flow to React Native JavaScript. startNativeSmsListener calls
 * subscribe, which requests consent, registers smsReceiver and adds activityEventListener. On a
 * SUCCESS broadcast the receiver opens the consent dialog from the current activity. On an OK
 * result for SMS_CONSENT_REQUEST, the listener emits the message text to JS as
 * EVENT_SMS_RETRIEVED. Messages, denials, timeouts, missing extras and launch failures all end in
 * resubscribe, so listening continues until stopNativeSmsListener or invalidate unregisters both.
 */
package co.qualezo.telmerex_utility.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsRetrieverModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(
    reactContext
) {
    companion object {
        private const val TAG = "SmsRetrieverModule"

        /**
         * Only activity results carrying this code are treated as consent replies in
         * onActivityResult.
         */
        private const val SMS_CONSENT_REQUEST = 2 // Set to an unused request code
        /**
         * Event name that JS listens for; the payload is a map with a single "sms" key.
         */
        private const val SMS_RETRIEVED = "EVENT_SMS_RETRIEVED"

    }

    /**
     * SUCCESS launches the consent dialog, while TIMEOUT or a missing status resubscribes. Any
     * other status code matches no branch of the when and does nothing.
     */
    private val smsReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) {
                return
            }
            val extras = intent.extras
            if (extras == null) {
                logErrorAndResubscribe(
                    "SMS_RETRIEVED_ACTION intent extras are null"
                )
                return
            }
            val status = extras[SmsRetriever.EXTRA_STATUS] as? Status
            val statusCode = status?.statusCode
            when (statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get consent intent
                    val consentIntent = extras.getParcelable<Intent>(
                        SmsRetriever.EXTRA_CONSENT_INTENT
                    )
                    // If currentActivity is null, the safe call starts nothing and no resubscribe
                    // happens on this path.
                    try {
                        // Start activity to show consent dialog to user, activity must be started in
                        // 5 minutes, otherwise you'll receive another TIMEOUT intent
                        currentActivity?.startActivityForResult(
                            consentIntent,
                            SMS_CONSENT_REQUEST
                        )
                    } catch (e: Exception) {
                        logErrorAndResubscribe(
                            "startActivityForResult(SMS_CONSENT_REQUEST) failed", e
                        )
                    }
                }
                CommonStatusCodes.TIMEOUT ->
                    logErrorAndResubscribe(
                        "5 minutes timeout passed. Resubscribing..."
                    )
                null ->
                    logErrorAndResubscribe(
                        "SmsRetriever.EXTRA_STATUS is invalid"
                    )
            }
        }
    }

    /**
     * Receives activity results from the bridge; it is added in subscribe and removed in
     * unsubscribe.
     */
    private val activityEventListener = object: BaseActivityEventListener() {
        override fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            super.onActivityResult(activity, requestCode, resultCode, data)
            // Results for other request codes belong to unrelated activities and are ignored.
            if (requestCode != SMS_CONSENT_REQUEST) return
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Get SMS message content
                    val sms = data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                    // sms is null when data or the extra is missing, and it is still sent to JS as
                    // a null value.
                    handleMessage(sms)
                }
                else -> {
                    // Consent denied, user will need to enter OTC manually
                    logErrorAndResubscribe(
                        "User denied to read the contents of the SMS, thereby agreeing to type OTC manually"
                    )
                }
            }
        }
    }

    private fun handleMessage(message: String?) {
        sendSmsEventToJs(message)
        resubscribe()
    }

    /**
     * Unsubscribing first keeps the receiver and listener from being registered twice. Each step
     * has its own try, so a failed unregister, such as for a receiver that is not registered,
     * still lets subscribe run.
     */
    private fun resubscribe() {
        try {
            unsubscribe()
        } catch (error: Exception) {
            Log.d(TAG, "Could not unsubscribe", error)
        }
        try {
            subscribe()
        } catch (error: Exception) {
            Log.d(TAG, "Could not subscribe", error)
        }
    }

    private fun logErrorAndResubscribe(message: String, e: Exception? = null) {
        Log.d(TAG, message, e)
        resubscribe()
    }

    /**
     * JS receives an object whose sms field holds the message text or null.
     */
    private fun sendSmsEventToJs(sms: String?) {
        val map = Arguments.createMap()
        map.putString("sms", sms)
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(SMS_RETRIEVED, map)
    }

    override fun getName(): String {
        return TAG
    }


    /**
     * On module teardown, errors from unregistering are swallowed, since the receiver may not be
     * registered.
     */
    override fun invalidate() {
        super.invalidate()
        try {
            unsubscribe()
        } catch (error: Exception) {
        }
    }


    /**
     * Callable from JS. It resolves with null once subscribed, and rejects with the thrown
     * exception otherwise.
     */
    @ReactMethod
    fun startNativeSmsListener(promise: Promise) {
        try {
            subscribe()
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun stopNativeSmsListener(promise: Promise) {
        try {
            unsubscribe()
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    private fun subscribe() {
        // Start listening for SMS User Consent broadcasts from any sender
        SmsRetriever.getClient(reactContext)
            .startSmsUserConsent(null)
        // The receiver is registered with SmsRetriever.SEND_PERMISSION, so only broadcasters
        // holding that permission reach smsReceiver.
        reactContext.registerReceiver(
            smsReceiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null
        )
        reactContext.addActivityEventListener(activityEventListener)
    }

    /**
     * unregisterReceiver throws if smsReceiver is not registered; every caller wraps this in a
     * try.
     */
    private fun unsubscribe() {
        reactContext.unregisterReceiver(smsReceiver)
        reactContext.removeActivityEventListener(activityEventListener)
    }

    // Keep: Required for RN built in Event Emitter Calls.
    @ReactMethod
    fun addListener(eventName: String?) {}

    /**
     * No-op counterpart to addListener that the JS event emitter calls when listeners are removed.
     */
    @ReactMethod
    fun removeListeners(count: Int?) {

    }
}

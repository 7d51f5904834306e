/*
 * Provides a React Native module whose add method registers the Telmerex credential provider with
 * the shared Badge instance and the React application context. Failures are logged and not
 * rethrown, so the JavaScript caller gets no error back.
 */
package co.qualezo.react.badge_sdk.credential_provider_telmerex

import android.util.Log
import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.credential_providers.telmerex.BadgeCredentialProviderTelmerex
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BadgeSdkCredentialProviderTelmerexModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "BadgeSdkModule/CredentialProviders/Telmerex"
    }

    override fun getName(): String {
        // JavaScript looks up the module by this exact name.
        return "BadgeSdkCredentialProviderTelmerexModule"
    }

    @ReactMethod
    fun add(configKeyPrefix: String?) {
        try {
            BadgeCredentialProviderTelmerex.registerCredentialProvider(Badge.getInstance(), reactApplicationContext)
            Log.d(TAG, "SUCCESS - registered Telmerex provider")
        } catch (e: Exception) {
            Log.e(TAG, "FAILED to add BadgeCredentialProviderTelmerex", e)
        }
    }
}

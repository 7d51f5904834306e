/*
 * Exposes a Badge SDK instance to React Native JavaScript in both directions. Most bridge methods
 * settle a Promise by running an action against Badge.getInstance() through one of four runners.
 * runOnInstance is the base runner: runIfInitialized adds an isInitialised() check, and
 * runOnAccountInstance and runOnLoopReadyInstance unwrap the account or loopReady sub-module. All
 * three throw inside runOnInstance, so their failures become E_BADGE_SDK_ERROR rejections. In the
 * other direction, a local broadcast receiver registered in initialize() and removed in
 * invalidate() forwards SDK broadcasts whose action appears in EVENTS to JS. The companion setup
 * functions let host code create the instance before any JS call arrives.
 */
package co.qualezo.react.badge_sdk.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.badge_sdk.shared.BadgeInterface
import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyInterface

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * One module per React context. Its only mutable state is the listener counter and the receiver,
 * which is registered in initialize and unregistered in invalidate.
 */
class BadgeSdkCoreModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Moved only by addListener and removeListeners. It is not checked before events are emitted,
     * so it has no effect on sendEvent.
     */
    private var listenerCount = 0
    /**
     * Registered with LocalBroadcastManager, so it only sees broadcasts sent through that manager
     * inside this app process. It also only sees actions added to the filter from EVENTS.
     */
    private val badgeSdkBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an intent without an action cannot be mapped to a JS event name, so
            // it is dropped silently.
            if (intent == null) {
                return
            }

            val action = intent.action ?: return

            Log.d(TAG, "received broadcast event: $action, extras: ${intent.extras}")

            // The raw action string doubles as the JS event name. JS listeners therefore subscribe
            // with exactly the strings in EVENTS, for example "co.qualezo.badge.badges.synced".
            val eventMap = ReactBridgeHelper.mapEvent(action, intent)
            sendEvent(action, eventMap)
        }
    }

    private fun sendEvent(eventType: String, params: WritableMap) {
        // Events that arrive while no React instance is active are discarded, not queued. JS
        // misses them and has to re-query state after it reloads.
        if (!reactApplicationContext.hasActiveReactInstance()) {
            Log.d(TAG, "react context not active, skipping sending event: $eventType")
            return
        }

        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventType, params)
    }

    override fun getName(): String {
        // The name JS uses to look this module up among the native modules.
        return "BadgeSdkCoreModule"
    }

    override fun initialize() {
        // Super is called first, and the receiver is then attached for the module's lifetime. Each
        // initialize must be paired with the unregister in invalidate, or the receiver would keep
        // a reference to this module.
        super.initialize()

        val intentFilter = IntentFilter()
        // Each EVENTS entry becomes an accepted action. A broadcast whose action is missing from
        // the list never reaches onReceive.
        EVENTS.forEach {
            intentFilter.addAction(it)
        }

        LocalBroadcastManager.getInstance(reactApplicationContext)
            .registerReceiver(badgeSdkBroadcastReceiver, intentFilter)
    }

    override fun invalidate() {
        super.invalidate()

        // Runs after super.invalidate(). Once it returns, no further broadcasts reach this module.
        LocalBroadcastManager.getInstance(reactApplicationContext)
            .unregisterReceiver(badgeSdkBroadcastReceiver)
    }

    /**
     * Called by the JS event emitter when a listener subscribes. Apart from the counter it has no
     * side effects.
     */
    @ReactMethod
    fun addListener(eventName: String?) {
        listenerCount++
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Subtracts the whole batch count in one step. For example, a count of 3 after 5 adds
        // leaves 2.
        listenerCount -= count
    }

    /**
     * The bridge does not apply Kotlin default values, so JS must pass null explicitly to use the
     * unprefixed config. Resolves with the SDK version string. Creates the instance if the host
     * has not set it up yet.
     */
    @ReactMethod
    fun startSdk(configKeyPrefix: String? = null, promise: Promise) {
        // Runs before runOnInstance and outside its try block. An exception thrown here is
        // therefore not converted into a promise rejection, unlike those thrown inside the action.
        setupWithLastUsedConfig(reactApplicationContext.applicationContext)
        runOnInstance(promise) {
            // With a prefix, the config is read from the context under that prefix and applied.
            // Without one, the SDK starts with the config the instance already has.
            StartSdkAction(configKeyPrefix, reactApplicationContext)(this)

            // As the lambda's last expression, this is the non-Unit result. runOnInstance passes
            // it through mapValue, and the promise resolves with it.
            version
        }
    }

    @ReactMethod
    fun isInitialized(promise: Promise) = runOnInstance(promise) { IsInitializedAction(this) }

    @ReactMethod
    fun initializeSdk(promise: Promise) = runOnInstance(promise) { InitializeSdkAction(this) }

    @ReactMethod
    fun registerWithPhoneNumber(
        phoneNumber: String,
        rejectIfExists: Boolean,
        promise: Promise
    ) =
        runOnInstance(promise) { RegisterWithPhoneNumberAction(phoneNumber, rejectIfExists)(this) }

    @ReactMethod
    fun registerWithEmail(
        email: String,
        rejectIfExists: Boolean,
        promise: Promise
    ) = runOnInstance(promise) { RegisterWithEmailAction(email, rejectIfExists)(this) }

    @ReactMethod
    fun registerWithCustomId(
        userId: String,
        rejectIfExists: Boolean,
        promise: Promise
    ) =
        runOnInstance(promise) { RegisterWithCustomIdAction(userId, rejectIfExists)(this) }

    @ReactMethod
    fun registerWithToken(token: String, promise: Promise) =
        runOnInstance(promise) { RegisterWithTokenAction(token)(this) }

    @ReactMethod
    fun getCurrentConfig(promise: Promise) = runOnInstance(promise) { GetCurrentConfigAction()(this) }

    @ReactMethod
    fun getTelmerexId(promise: Promise) = runOnInstance(promise) { GetTelmerexIdAction()(this) }

    @ReactMethod
    fun deInitialize(promise: Promise) = runOnInstance(promise) { DeInitializeAction()(this) }

    /**
     * Goes through runIfInitialized. Calling it before the SDK is initialized rejects with
     * "BadgeSDK is not initialized" without running the action.
     */
    @ReactMethod
    fun refreshFiles(promise: Promise) = runIfInitialized(promise) { RefreshFilesAction(this) }

    @ReactMethod
    fun getBadges(promise: Promise) = runIfInitialized(promise) { GetBadgesAction()(this) }

    @ReactMethod
    fun addBadge(badgeCode: String, cardTypeName: String, promise: Promise) =
        runIfInitialized(promise) { AddBadgeAction(cardTypeName, badgeCode)(this) }

    @ReactMethod
    fun activateBadge(badge: ReadableMap, promise: Promise) =
        runIfInitialized(promise) { ActivateBadgeAction(badge, reactApplicationContext)(this) }

    @ReactMethod
    fun deactivateBadge(badge: ReadableMap, promise: Promise) =
        runIfInitialized(promise) { DeactivateBadgeAction(badge)(this) }

    @ReactMethod
    fun getRawFiles(promise: Promise) = runIfInitialized(promise) { GetRawFilesAction()(this) }

    @ReactMethod
    fun setRawFileActive(
        file: ReadableMap,
        active: Boolean,
        flags: ReadableArray,
        promise: Promise
    ) =
        runIfInitialized(promise) { SetRawFileActiveAction(file, flags, active)(this) }

    @ReactMethod
    fun requestRawFile(file: ReadableMap, params: ReadableMap, promise: Promise) =
        runIfInitialized(promise) { RequestRawFileAction(file, params)(this) }

    @ReactMethod
    fun authenticate(
        authenticationReference: String,
        authentication: ReadableMap,
        promise: Promise
    ) = runIfInitialized(promise) { AuthenticateAction(authentication, authenticationReference)(this) }

    @ReactMethod
    fun getSupportedCommands(device: ReadableMap, promise: Promise) =
        runIfInitialized(promise) { GetSupportedCommandsAction(device)(this) }

    @ReactMethod
    fun sendCommand(device: ReadableMap, command: ReadableMap, promise: Promise) =
        runIfInitialized(promise) { SendCommandAction(device, command)(this) }

    @ReactMethod
    fun hasAccountModule(promise: Promise) =
        try {
            // Resolves true or false instead of rejecting. If getInstance() throws, the result is
            // false, so JS cannot tell a missing instance from a missing account module.
            promise.resolve(Badge.getInstance().account != null)
        } catch (ex: Exception) {
            promise.resolve(false)
        }

    @ReactMethod
    fun hasLoopReadyModule(promise: Promise) =
        try {
            // Same pattern as hasAccountModule, applied to the loopReady sub-module.
            promise.resolve(Badge.getInstance().loopReady != null)
        } catch (ex: Exception) {
            promise.resolve(false)
        }

    @ReactMethod
    fun initializeDevice(device: ReadableMap, promise: Promise) =
        runOnLoopReadyInstance(promise) { InitializeDeviceAction(device)(this) }

    /**
     * Direct-call form on the account sub-module, with the same null-module rejection as the other
     * account methods.
     */
    @ReactMethod
    fun login(promise: Promise) = runOnAccountInstance(promise) { LoginAction(this) }

    @ReactMethod
    fun newLogin(email: String, password: String, promise: Promise) =
        runOnAccountInstance(promise) { NewLoginAction(email, password)(this) }

    @ReactMethod
    fun checkRegistrationDetails(selfRegistrationToken: String, promise: Promise) =
        runOnAccountInstance(promise) { CheckRegistrationDetailsAction(selfRegistrationToken)(this) }

    @ReactMethod
    fun initRegistration(email: String, selfRegistrationToken: String, promise: Promise) =
        runOnAccountInstance(promise) { InitRegistrationAction(email, selfRegistrationToken)(this) }

    @ReactMethod
    fun confirmRegistration(email: String, otp: String, promise: Promise) =
        runOnAccountInstance(promise) { ConfirmRegistrationAction(email, otp)(this) }

    @ReactMethod
    fun finalizeRegistration(password: String, promise: Promise) =
        runOnAccountInstance(promise) { FinalizeRegistrationAction(password)(this) }

    @ReactMethod
    fun initPasswordReset(email: String, promise: Promise) =
        runOnAccountInstance(promise) { InitPasswordResetAction(email)(this) }

    @ReactMethod
    fun finalizePasswordReset(token: String, newPassword: String, promise: Promise) =
        runOnAccountInstance(promise) { FinalizePasswordResetAction(token, newPassword)(this) }

    @ReactMethod
    fun selectSubAccount(customerId: String, promise: Promise) =
        runOnAccountInstance(promise) { SelectSubAccountAction(customerId)(this) }

    @ReactMethod
    fun updateSubAccountName(name: String, promise: Promise) =
        runOnAccountInstance(promise) { UpdateSubAccountNameAction(name)(this) }

    @ReactMethod
    fun updateSubAccountImage(imageBase64: String?, contentType: String?, promise: Promise) =
        runOnAccountInstance(promise) { UpdateSubAccountImageAction(imageBase64!!, contentType!!)(this) }

    @ReactMethod
    fun checkVoucher(voucherCode: String, promise: Promise) =
        runOnAccountInstance(promise) { CheckVoucherAction(voucherCode)(this) }

    @ReactMethod
    fun redeemVoucher(voucherCode: String, promise: Promise) =
        runOnAccountInstance(promise) { RedeemVoucherAction(voucherCode)(this) }

    @ReactMethod
    fun getDevices(promise: Promise) =
        runOnAccountInstance(promise) { GetDevicesAction()(this) }

    @ReactMethod
    fun refreshDevices(promise: Promise) =
        runOnAccountInstance(promise) { RefreshDevicesAction(this) }

    @ReactMethod
    fun addDevice(device: ReadableMap, promise: Promise) =
        runOnAccountInstance(promise) { AddDeviceAction(device)(this) }

    @ReactMethod
    fun customiseDevice(deviceId: String, name: String?, color: String?, promise: Promise) =
        runOnAccountInstance(promise) { CustomiseDeviceAction(deviceId, name!!, color!!)(this) }

    @ReactMethod
    fun removeDevice(deviceId: String, promise: Promise) =
        runOnAccountInstance(promise) { RemoveDeviceAction(deviceId)(this) }

    @ReactMethod
    fun getCredentials(promise: Promise) =
        runOnAccountInstance(promise) { GetCredentialsAction()(this) }

    @ReactMethod
    fun refreshCredentials(promise: Promise) =
        runOnAccountInstance(promise) { RefreshCredentialsAction(this) }

    @ReactMethod
    fun addCredential(
        nameOnCard: String,
        recipient: ReadableMap?,
        devicesIds: ReadableArray,
        promise: Promise
    ) =
        runOnAccountInstance(promise) { AddCredentialAction(recipient, devicesIds, nameOnCard)(this) }

    @ReactMethod
    fun getCredentialDevices(credentialId: String, promise: Promise) =
        runOnAccountInstance(promise) { GetCredentialDevicesAction(credentialId)(this) }

    @ReactMethod
    fun updateCredentialDevices(
        credentialId: String,
        devicesIds: ReadableArray,
        promise: Promise
    ) =
        runOnAccountInstance(promise) { UpdateCredentialDevicesAction(credentialId, devicesIds)(this) }

    // Runs the action only once the SDK instance has been initialized
    private fun runIfInitialized(
        promise: Promise,
        action: Badge.() -> Any?
    ) = runOnInstance(promise) {
        // Throws inside runOnInstance's try, so a call made before initialization rejects with
        // code E_BADGE_SDK_ERROR and this message as its text.
        if (!isInitialised()) {
            throw IllegalStateException("BadgeSDK is not initialized")
        }
        action(this)
    }

    private fun runOnInstance(promise: Promise, action: Badge.() -> Any?) {
        // The first stage only separates "no instance yet" from action failures. That case gets a
        // fixed explanatory message rather than the exception's own text.
        val instance = try {
            Badge.getInstance()
        } catch (ex: Exception) {
            Log.d(TAG, "runOnInstance called before instance was setup", ex)
            promise.reject(
                "E_BADGE_SDK_ERROR",
                "BadgeSDK instance used before configuring, please call setup(withOptions) first",
                ReactBridgeHelper.mapError(ex)
            )
            // Returns after rejecting, so each promise is settled exactly once along this path.
            return
        }

        try {
            val result = action(instance)
            // Unit results, such as an action whose last call returns nothing, resolve to JS null.
            // Any other value, including null, goes through mapValue. For example, a version
            // string resolves as that string mapped for the bridge.
            if (result is Unit) {
                promise.resolve(null)
            } else {
                promise.resolve(ReactBridgeHelper.mapValue(result))
            }
        } catch (ex: Exception) {
            Log.d(TAG, "runOnInstance exception: $ex", ex)
            // ex.message can be null, in which case the rejection carries no message text. The
            // mapped error still travels as the third argument.
            promise.reject("E_BADGE_SDK_ERROR", ex.message, ReactBridgeHelper.mapError(ex))
        }
    }

    private fun runOnLoopReadyInstance(
        promise: Promise,
        action: BadgeLoopReadyInterface.() -> Any?
    ) {
        runOnInstance(promise) {
            // A null sub-module becomes an exception inside the base runner's try. It is not a
            // separate rejection path, so the error code stays E_BADGE_SDK_ERROR.
            val loopReadyInstance = loopReady
                ?: throw IllegalStateException("BadgeSDK loop ready module is not available")
            action(loopReadyInstance)
        }
    }

    private fun runOnAccountInstance(
        promise: Promise,
        action: BadgeAccountInterface.() -> Any?
    ) {
        runOnInstance(promise) {
            // Mirrors the loopReady runner. The account actions run with the account interface as
            // their receiver, not the Badge instance.
            val accountInstance = account
                ?: throw IllegalStateException("BadgeSDK account module is not available")
            action(accountInstance)
        }
    }

    companion object {
        private const val TAG = "BadgeSdkModule/Core"
        /**
         * Each string serves both as an accepted broadcast action and as the JS event name. A new
         * SDK event must be added here, or it never reaches JS.
         */
        private val EVENTS = listOf(
            "co.qualezo.badge.initialize.started",
            "co.qualezo.badge.initialize.token_required",
            "co.qualezo.badge.initialize.phone_number_required",
            "co.qualezo.badge.initialize.finished",
            "co.qualezo.badge.initialize.failed",

            "co.qualezo.badge.not_registered",

            "co.qualezo.badge.badges.synced",
            "co.qualezo.badge.badges.updated",

            "co.qualezo.badge.badge.used",

            "co.qualezo.badge.add_badge.started",
            "co.qualezo.badge.add_badge.failed",
            "co.qualezo.badge.add_badge.success",

            "co.qualezo.badge.trigger_badge.started",
            "co.qualezo.badge.trigger_badge.processing",
            "co.qualezo.badge.trigger_badge.finished",
            "co.qualezo.badge.trigger_badge.failed",

            "co.qualezo.badge.toggle_badge.started",
            "co.qualezo.badge.toggle_badge.finished",
            "co.qualezo.badge.toggle_badge.failed",

            "co.qualezo.badge.connected_poll",

            "co.qualezo.badge.authentication.required",
            "co.qualezo.badge.authentication.result",
            "co.qualezo.badge.device.connected",
            "co.qualezo.badge.device.command.success",
            "co.qualezo.badge.device.command.failed",
            "co.qualezo.badge.device.all_disconnected",

            "co.qualezo.badge.loop_ready.device.initialized",
            "co.qualezo.badge.loop_ready.device.initialize_failed",
            "co.qualezo.badge.loop_ready.device_sync.started",
            "co.qualezo.badge.loop_ready.device_sync.success",
            "co.qualezo.badge.loop_ready.device_sync.failed",

            "co.qualezo.badge.account.register_failed",
            "co.qualezo.badge.account.register_available",
            "co.qualezo.badge.account.confirmation_required",
            "co.qualezo.badge.account.password_required",
            "co.qualezo.badge.account.register_finished",

            "co.qualezo.badge.account.password_reset.link_sent",
            "co.qualezo.badge.account.password_reset.success",
            "co.qualezo.badge.account.password_reset.failed",

            "co.qualezo.badge.account.update.success",
            "co.qualezo.badge.account.update.failed",

            "co.qualezo.badge.account.login.success",
            "co.qualezo.badge.account.login.failed",

            "co.qualezo.badge.account.voucher_check.success",
            "co.qualezo.badge.account.voucher_check.failed",

            "co.qualezo.badge.account.voucher_redeem.success",
            "co.qualezo.badge.account.voucher_redeem.failed",

            "co.qualezo.badge.account.devices_updated",
            "co.qualezo.badge.account.devices_update.failed",
            "co.qualezo.badge.account.device_add.success",
            "co.qualezo.badge.account.device_add.failed",
            "co.qualezo.badge.account.device_customise.success",
            "co.qualezo.badge.account.device_customise.failed",

            "co.qualezo.badge.account.credentials_updated",
            "co.qualezo.badge.account.credentials_update.failed",
            "co.qualezo.badge.account.credential_create.success",
            "co.qualezo.badge.account.credential_create.failed",
            "co.qualezo.badge.account.credential_update.success",
            "co.qualezo.badge.account.credential_update.failed",
        )

        @JvmStatic
        @JvmOverloads
        fun setup(context: Context, keyPrefix: String? = null): BadgeInterface {
            // Builds the config from the context under the given prefix. A null prefix uses the
            // unprefixed keys, matching what startSdk receives from JS when it passes null.
            val config = BadgeConfig.fromContext(context, keyPrefix)

            return Badge.getInstance(context, config)
        }

        @JvmStatic
        fun setupWithLastUsedConfig(context: Context): BadgeInterface {
            // Unlike setup, no config is passed here. Which configuration the instance ends up
            // with is left to Badge.getInstance(context).
            return Badge.getInstance(context)
        }
    }
}

/*
 * Badge is a process-wide singleton that hands its operations to one PrivateBadge built when the
 * instance is created. Callers first create it through getInstance with a Context and an optional
 * config. After that, the no-argument getInstance returns the same object, and it throws if no
 * instance exists yet. Credential, account, loop-ready and device-admin providers are attached
 * through the add and set methods before registration, initialization and file operations are
 * called. The nested objects only hold string constants, grouped by area.
 */
package co.qualezo.badge_sdk.core

import android.app.Activity
import android.content.Context
import co.qualezo.badge_sdk.core.internal.PrivateBadge
import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.badge_sdk.shared.BadgeException
import co.qualezo.badge_sdk.shared.BadgeInterface
import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface
import co.qualezo.badge_sdk.shared.credentials.BadgeCredentialProviderInterface
import co.qualezo.badge_sdk.shared.credentials.BadgeFile
import co.qualezo.badge_sdk.shared.credentials.BadgeRawFile
import co.qualezo.badge_sdk.shared.device.BadgeDeviceAdminInterface
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyInterface
import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommand
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandType
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthentication

/**
 * The constructor is private, so the synchronized getInstance overloads in the companion are the
 * only way to build a Badge; config may be null and is handed unchanged to PrivateBadge.
 */
class Badge private constructor(applicationContext: Context, config: BadgeConfig?) : BadgeInterface {

    /**
     * These are plain string constants for device connection and device command outcomes; nothing
     * in this class reads them.
     */
    object DeviceIntentNames {
        const val IntentDeviceConnected = "co.qualezo.badge.device.connected"
        const val IntentDeviceAllDisconnected = "co.qualezo.badge.device.all_disconnected"

        const val IntentDeviceCommandFailed = "co.qualezo.badge.device.command.failed"
        const val IntentDeviceCommandSuccess = "co.qualezo.badge.device.command.success"
    }


    /**
     * These are string constants for badge usage, initialization, syncing, adding, triggering,
     * toggling and authentication, one per stage or outcome.
     */
    object BadgeIntentNames {
        const val IntentBadgeUsed = "co.qualezo.badge.badge.used"

        const val IntentNotRegistered = "co.qualezo.badge.not_registered"

        const val IntentInitializeStarted = "co.qualezo.badge.initialize.started"
        const val IntentInitializeFinished = "co.qualezo.badge.initialize.finished"
        const val IntentInitializeTokenRequired = "co.qualezo.badge.initialize.token_required"
        const val IntentInitializeFailed = "co.qualezo.badge.initialize.failed"
        const val IntentInitializePhoneNumberRequired = "co.qualezo.badge.initialize.phone_number_required"

        const val IntentBadgesSynced = "co.qualezo.badge.badges.synced"
        const val IntentBadgesUpdated = "co.qualezo.badge.badges.updated"
        const val IntentConnectedPoll = "co.qualezo.badge.connected_poll"

        const val IntentAddBadgeStarted = "co.qualezo.badge.add_badge.started"
        const val IntentAddBadgeSuccess = "co.qualezo.badge.add_badge.success"
        const val IntentAddBadgeFailed = "co.qualezo.badge.add_badge.failed"

        const val IntentTriggerBadgeStarted = "co.qualezo.badge.trigger_badge.started"
        const val IntentTriggerBadgeFailed = "co.qualezo.badge.trigger_badge.failed"
        const val IntentTriggerBadgeFinished = "co.qualezo.badge.trigger_badge.finished"
        const val IntentTriggerBadgeProcessing = "co.qualezo.badge.trigger_badge.processing"

        const val IntentToggleBadgeStarted = "co.qualezo.badge.toggle_badge.started"
        const val IntentToggleBadgeFailed = "co.qualezo.badge.toggle_badge.failed"
        const val IntentToggleBadgeFinished = "co.qualezo.badge.toggle_badge.finished"

        const val IntentAuthenticationRequired = "co.qualezo.badge.authentication.required"
        const val IntentAuthenticationResult = "co.qualezo.badge.authentication.result"
    }

    /**
     * These are string constants for loop-ready device initialization and device sync outcomes.
     */
    object LoopReadyIntentNames {
        const val IntentDeviceInitialized = "co.qualezo.badge.loop_ready.device.initialized"
        const val IntentDeviceInitializeFailed = "co.qualezo.badge.loop_ready.device.initialize_failed"
        const val IntentDeviceSyncStarted = "co.qualezo.badge.loop_ready.device_sync.started"
        const val IntentDeviceSyncFailed = "co.qualezo.badge.loop_ready.device_sync.failed"
        const val IntentDeviceSyncSuccess = "co.qualezo.badge.loop_ready.device_sync.success"
    }


    /**
     * These are string constants for account registration, login, password reset, device and
     * credential updates and voucher checks, mostly paired as success and failure.
     */
    object AccountIntentNames {
        const val IntentConfirmationRequired = "co.qualezo.badge.account.confirmation_required"
        const val IntentPasswordRequired = "co.qualezo.badge.account.password_required"
        const val IntentRegisterFinished = "co.qualezo.badge.account.register_finished"
        const val IntentRegisterAvailable = "co.qualezo.badge.account.register_available"
        const val IntentRegisterFailed = "co.qualezo.badge.account.register_failed"
        const val IntentLoginSuccess = "co.qualezo.badge.account.login.success"
        const val IntentLoginFailed = "co.qualezo.badge.account.login.failed"
        const val IntentPasswordResetLinkSent = "co.qualezo.badge.account.password_reset.link_sent"
        const val IntentPasswordResetSuccess = "co.qualezo.badge.account.password_reset.success"
        const val IntentPasswordResetFailed = "co.qualezo.badge.account.password_reset.failed"
        const val IntentAccountUpdateSuccess = "co.qualezo.badge.account.update.success"
        const val IntentAccountUpdateFailed = "co.qualezo.badge.account.update.failed"
        const val IntentDevicesUpdated = "co.qualezo.badge.account.devices_updated"
        const val IntentDevicesUpdateFailed = "co.qualezo.badge.account.devices_update.failed"
        const val IntentCredentialsUpdated = "co.qualezo.badge.account.credentials_updated"
        const val IntentCredentialsUpdateFailed = "co.qualezo.badge.account.credentials_update.failed"
        const val IntentDeviceAddSuccess = "co.qualezo.badge.account.device_add.success"
        const val IntentDeviceAddFailed = "co.qualezo.badge.account.device_add.failed"
        const val IntentDeviceCustomiseSuccess = "co.qualezo.badge.account.device_customise.success"
        const val IntentDeviceCustomiseFailed = "co.qualezo.badge.account.device_customise.failed"
        const val IntentCredentialCreateSuccess = "co.qualezo.badge.account.credential_create.success"
        const val IntentCredentialCreateFailed = "co.qualezo.badge.account.credential_create.failed"
        const val IntentCredentialUpdateSuccess = "co.qualezo.badge.account.credential_update.success"
        const val IntentCredentialUpdateFailed = "co.qualezo.badge.account.credential_update.failed"
        const val IntentVoucherCheckSuccess = "co.qualezo.badge.account.voucher_check.success"
        const val IntentVoucherCheckFailed = "co.qualezo.badge.account.voucher_check.failed"
        const val IntentVoucherRedeemSuccess = "co.qualezo.badge.account.voucher_redeem.success"
        const val IntentVoucherRedeemFailed = "co.qualezo.badge.account.voucher_redeem.failed"
    }

    companion object {

        /**
         * Volatile makes a write made inside the synchronized blocks visible to any thread that
         * later reads the field.
         */
        @Volatile
        private var instance: Badge? = null

        @JvmStatic
        fun getInstance(applicationContext: Context): Badge {
            return getInstance(applicationContext, null)
        }

        /**
         * Only the first call builds the instance, and only its config is used. For example,
         * getInstance(ctx, a) followed by getInstance(ctx, b) returns the object built with a, and
         * b is silently dropped. Use startSdk to apply a config afterwards.
         */
        @JvmStatic
        fun getInstance(applicationContext: Context, config: BadgeConfig?): Badge =
            synchronized(this) {
                instance ?: Badge(applicationContext, config).also { instance = it }
            }

        /**
         * This throws BadgeException with INSTANCE_NOT_CONFIGURED until one of the Context
         * overloads has run. Nothing in this class sets instance back to null, so once created it
         * stays available.
         */
        @JvmStatic
        fun getInstance(): Badge  =
            synchronized(this) {
                instance ?: throw BadgeException(BadgeErrorCode.INSTANCE_NOT_CONFIGURED)
            }
    }

    /**
     * PrivateBadge is assigned once in init and never replaced, so every delegating method below
     * works on the same internal state.
     */
    private val badge: PrivateBadge

    init {
        badge = PrivateBadge(applicationContext, config)
    }

    /**
     * The config is read from PrivateBadge on each access, so it reflects what applyConfig has
     * set, not necessarily the config given to the constructor.
     */
    override val currentConfig: BadgeConfig
        get() = badge.currentConfig

    /**
     * Any BadgeException thrown by PrivateBadge when the provider is added reaches the caller
     * unchanged.
     */
    @Throws(BadgeException::class)
    override fun addCredentialProvider(name: String, provider: BadgeCredentialProviderInterface) {
        badge.addCredentialProvider(name, provider)
    }

    /**
     * Unlike the other provider setters, this one declares no BadgeException.
     */
    override fun setAccountManager(manager: BadgeAccountInterface) {
        badge.setAccount(manager)
    }

    @Throws(BadgeException::class)
    override fun setLoopReadyProvider(provider: BadgeLoopReadyInterface) {
        badge.setLoopReady(provider)
    }

    /**
     * Device admin providers are keyed by name, like credential providers.
     */
    @Throws(BadgeException::class)
    override fun addDeviceAdminProvider(name: String, provider: BadgeDeviceAdminInterface) {
        badge.addDeviceAdmin(name, provider)
    }

    /** Properties **/
    fun isInitialised () : Boolean {
        // Initialisation state comes from the telmerex controller, not from whether this singleton
        // exists.
        return badge.telmerexController.isRegistered()
    }

    /**
     * These getters are evaluated on every access and are not cached here, so each read returns
     * PrivateBadge's current value.
     */
    val telmerexId get() = badge.telmerexId
    val account get() = badge.account
    val badges get() = badge.getFiles()
    val rawFiles get() = badge.getRawFiles()
    val loopReady get() = badge.loopReady

    /** The Badge SDK's version; the React Native module's startSdk resolves with it. */
    val version: String get() = "1.0.0"


    /** Methods **/

    fun registerWithToken(token: String) {
        badge.registerToken(token)
    }

    /**
     * rejectIfExists is passed through unchanged; this class does not check it. The same holds for
     * the email and custom-id variants below.
     */
    fun registerWithPhoneNumber(phoneNumber: String, rejectIfExists: Boolean) {
        badge.registerPhone(phoneNumber, rejectIfExists)
    }

    fun registerWithEmail(email: String, rejectIfExists: Boolean) {
        badge.registerEmail(email, rejectIfExists)
    }

    fun registerWithCustomId(userId: String, rejectIfExists: Boolean) {
        badge.registerUserId(userId, rejectIfExists)
    }

    /**
     * config defaults to null, and null is handed to applyConfig as is. This path, not
     * getInstance, lets a config be applied after the singleton already exists.
     */
    fun startSdk(config: BadgeConfig? = null) {
        badge.applyConfig(config)
    }

    /**
     * The parameter badge shadows the field of the same name, so this.badge is needed to reach
     * PrivateBadge. Without it the call would resolve against the BadgeFile argument.
     */
    fun activateBadge(badge: BadgeFile, activity: Activity) {
        this.badge.activateBadgeWithTime(badge, activity)
    }

    /**
     * authenticationReference and authentication go to PrivateBadge.authenticateFile unchanged.
     */
    fun authenticate(authenticationReference: String, authentication: BadgeFileAuthentication) {
        this.badge.authenticateFile(authenticationReference, authentication)
    }

    fun addBadge(badgeCode: String, type: BadgeFile.CardTypes) {
        badge.addBadge(badgeCode, type)
    }

    /**
     * The device and command are passed through with no check here. getSupportedCommands can be
     * used beforehand to see which command types PrivateBadge reports for that device.
     */
    fun sendCommand(device: BadgeDevice, command: BadgeDeviceCommand) {
        badge.sendDeviceCommand(device, command)
    }

    fun initialize() {
        badge.initialize()
    }

    /**
     * The list comes straight from PrivateBadge and is returned without filtering.
     */
    fun getSupportedCommands(device: BadgeDevice): List<BadgeDeviceCommandType> {
        return badge.getSupportedCommands(device)
    }

    fun refreshFiles() {
        // This calls refreshFilesIfDue, not an unconditional refresh; whether anything happens is
        // decided inside PrivateBadge.
        badge.refreshFilesIfDue()
    }

    /**
     * This clears PrivateBadge's state but keeps the singleton. getInstance() still returns this
     * same object, now backed by the cleared PrivateBadge.
     */
    fun deInitialize() {
        badge.clearAll()
    }

    /**
     * Requests the given raw file.
     *
     * @param file The [BadgeRawFile] to request.
     * @param params additional request parameters
     */
    @Throws(BadgeException::class)
    fun requestRawFile(file: BadgeRawFile, params: Map<String, String> = emptyMap()) {
        // params defaults to an empty map. A BadgeException raised by PrivateBadge reaches the
        // caller.
        badge.requestRawFile(file, params)
    }


    /**
     * Toggles the given raw file.
     *
     * @param file The [BadgeRawFile] to toggle.
     * @param active whether the raw file should be toggled to active or inactive
     * @param mode optional mode for the toggle
     */
    fun setRawFileActive(file: BadgeRawFile, active: Boolean, mode: Int? = null) {
        // mode defaults to null and is forwarded as null when omitted.
        badge.setRawFileActive(file, active, mode)
    }


    /**
     * Deactivates the given badge.
     *
     * @param badge The [BadgeFile] to deactivate
     */
    fun deactivateBadge(badge: BadgeFile) {
        // As in activateBadge, the BadgeFile parameter named badge shadows the field, so
        // this.badge selects PrivateBadge.
        this.badge.deactivateBadge(badge)
    }
}

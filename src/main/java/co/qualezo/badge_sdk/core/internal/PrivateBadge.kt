/*
 * Coordinates one badge SDK instance. Startup runs initialize, then fetchDevice or registerDevice,
 * then startProviders, which starts telmerexController and then every credential provider through
 * ParallelMapper; it ends in one of the initialize broadcasts. App requests go to the first
 * registered provider or device admin whose supports check accepts the file, code or device.
 * Results come back through the listener methods, which each provider gets as it is added. At most
 * one BadgeRecord sits in session: activateBadgeWithTime opens it, reader callbacks move its
 * status or end it, and posts to the main-thread handler deactivate trigger badges after a read or
 * a timeout.
 */
package co.qualezo.badge_sdk.core.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.qualezo.badge_sdk.core.Badge.AccountIntentNames
import co.qualezo.badge_sdk.core.Badge.BadgeIntentNames
import co.qualezo.badge_sdk.core.Badge.DeviceIntentNames
import co.qualezo.badge_sdk.core.Badge.LoopReadyIntentNames
import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.badge_sdk.shared.BadgeException
import co.qualezo.badge_sdk.shared.account.BadgeAccountEventListener
import co.qualezo.badge_sdk.shared.account.BadgeAccountHelperInterface
import co.qualezo.badge_sdk.shared.account.BadgeAccountInterface
import co.qualezo.badge_sdk.shared.credentials.BadgeCredentialProviderInterface
import co.qualezo.badge_sdk.shared.credentials.BadgeEventListener
import co.qualezo.badge_sdk.shared.credentials.BadgeFile
import co.qualezo.badge_sdk.shared.credentials.BadgeRawFile
import co.qualezo.badge_sdk.shared.device.BadgeDeviceAdminInterface
import co.qualezo.badge_sdk.shared.device.BadgeDeviceEventListener
import co.qualezo.badge_sdk.shared.helper.UserDeviceHelper
import co.qualezo.badge_sdk.shared.helper.UserStorage
import co.qualezo.badge_sdk.shared.helper.getJson
import co.qualezo.badge_sdk.shared.helper.putJson
import co.qualezo.badge_sdk.shared.helper.toBadgeErrorData
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyEventListener
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyHelperInterface
import co.qualezo.badge_sdk.shared.loop_ready.BadgeLoopReadyInterface
import co.qualezo.badge_sdk.shared.model.BadgeAccount
import co.qualezo.badge_sdk.shared.model.BadgeAccountPartner
import co.qualezo.badge_sdk.shared.model.BadgeCredential
import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommand
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandData
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandType
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeErrorData
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthentication
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthenticationMethod
import co.qualezo.badge_sdk.shared.model.BadgeSubAccount
import co.qualezo.badge_sdk.shared.model.BadgeVoucher

import java.io.Serializable
import java.util.UUID

/**
 * The SDK core behind Badge. It keeps the config, the providers and the activation session, and
 * turns every listener callback it receives into a local broadcast named in Badge.*IntentNames,
 * with the callback's arguments as extras named after its parameters.
 */
class PrivateBadge(private val applicationContext: Context, config: BadgeConfig?) :
    BadgeListener, BadgeEventListener, BadgeAccountEventListener, BadgeLoopReadyEventListener,
    BadgeDeviceEventListener {

    /**
     * Holds the stored config under CONFIG_KEY and the last registration id under
     * REGISTRATION_KEY; clearAll wipes it through clearAndCommit.
     */
    private val userStorage = UserStorage(applicationContext)
    /**
     * A config passed to the constructor wins. With null, this falls back to the JSON stored by an
     * earlier instance, and stays null when nothing decodes, in which case currentConfig throws.
     */
    private var config: BadgeConfig? = config ?: userStorage.getJson<BadgeConfig>(CONFIG_KEY)
    /**
     * Receives the config as resolved on the line above; after construction only applyConfig
     * changes what it holds.
     */
    private val deviceClient = DeviceClient(this.config)
    /**
     * Insertion-ordered, so the providerFor lookups pick the first matching provider in the order
     * added. Adding under an existing name replaces that provider but keeps its original position.
     */
    private val providers = linkedMapOf<String, BadgeCredentialProviderInterface>()
    /**
     * Same ordering rule as providers, used by adminFor to pick the first admin that supports a
     * device.
     */
    private val deviceAdmins = linkedMapOf<String, BadgeDeviceAdminInterface>()
    /**
     * Runs the trigger deactivations that reader callbacks schedule, on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The elapsedRealtime of the last refresh, which keeps counting during deep sleep; null means
     * the next refreshFilesIfDue refreshes at once.
     */
    private var lastRefresh: Long? = null
    /**
     * Only grows: each activation record takes the next number, so the first one gets 1.
     */
    private var sessionCount = 0
    /**
     * Non-null while an activation is open, and then activateBadgeWithTime rejects a second one
     * with ACTIVATE_BADGE_IN_PROGRESS.
     */
    @Volatile private var session: BadgeRecord? = null
    /**
     * True only while startProviders is inside telmerexController.startSdk, so an onSuccess raised
     * by that call is not broadcast.
     */
    @Volatile private var initializing = false

    /**
     * Built after config is resolved. It gets this instance as listener, so its BadgeListener
     * calls land in onStarted, onCancelled, onSuccess and onError below.
     */
    val telmerexController = TelmerexManager(applicationContext, this.config).also { it.listener = this }
    var account: BadgeAccountInterface? = null
        private set
    var loopReady: BadgeLoopReadyInterface? = null
        private set

    init {
        // Inside init, config names the constructor parameter and not the property. So only a
        // config passed in is stored here, and one restored from storage is not written back.
        config?.let { userStorage.putJson(CONFIG_KEY, it) }
    }

    /**
     * Throws INSTANCE_NOT_CONFIGURED when no config was passed, restored or applied, so callers
     * that need a config get an error rather than null.
     */
    val currentConfig: BadgeConfig
        get() = config ?: throw BadgeException(BadgeErrorCode.INSTANCE_NOT_CONFIGURED)

    /**
     * Null until telmerexController has registration info.
     */
    val telmerexId: String?
        get() = telmerexController.getRegistrationInfo()?.public_id

    /**
     * A null config leaves the field, storage, controller and device client unchanged, and only
     * starts the SDK without force.
     */
    fun applyConfig(config: BadgeConfig?) {
        if (config != null) {
            // The field, storage, telmerexController and deviceClient are updated together, so all
            // four hold the same config before startSdk runs.
            this.config = config
            userStorage.putJson(CONFIG_KEY, config)
            telmerexController.setConfig(config)
            deviceClient.updateConfig(config)
        }
        // A new config restarts an already started SDK so that it takes effect.
        telmerexController.startSdk(force = config != null)
    }

    //region PROVIDERS
    fun addCredentialProvider(name: String, provider: BadgeCredentialProviderInterface) {
        // The listener is set before the provider is stored, so callbacks from the new provider
        // reach this instance.
        provider.setListener(this)
        providers[name] = provider
    }

    fun setAccount(manager: BadgeAccountInterface) {
        manager.setListener(this)
        account = manager
    }

    fun setLoopReady(provider: BadgeLoopReadyInterface) {
        provider.setLoopReadyListener(this)
        loopReady = provider
    }

    fun addDeviceAdmin(name: String, provider: BadgeDeviceAdminInterface) {
        provider.setDeviceListener(this)
        deviceAdmins[name] = provider
    }

    /**
     * Concatenates each provider's files in provider order; the list is empty when no provider is
     * added.
     */
    fun getFiles(): List<BadgeFile> = providers.values.flatMap { it.files }

    fun getRawFiles(): List<BadgeRawFile> = providers.values.flatMap { it.rawFiles }

    /**
     * Throws BADGE_FILE_NOT_SUPPORTED instead of returning null, so callers need no null check.
     */
    private fun providerFor(file: BadgeFile): BadgeCredentialProviderInterface =
        providers.values.firstOrNull { it.supportsFile(file) }
            ?: throw BadgeException(BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED)

    private fun providerFor(file: BadgeRawFile): BadgeCredentialProviderInterface =
        providers.values.firstOrNull { it.supportsRawFile(file) }
            ?: throw BadgeException(BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED)

    /**
     * Throws DEVICE_COMMAND_NOT_SUPPORTED when no admin accepts the device, which also covers
     * having no admins at all.
     */
    private fun adminFor(device: BadgeDevice): BadgeDeviceAdminInterface =
        deviceAdmins.values.firstOrNull { it.supportsDeviceCommands(device) }
            ?: throw BadgeException(BadgeErrorCode.DEVICE_COMMAND_NOT_SUPPORTED)
    //endregion

    //region REGISTRATION
    fun registerPhone(phoneNumber: String, rejectIfExists: Boolean) =
        register(RegistrationId(RegistrationType.PHONE, phoneNumber), rejectIfExists)

    fun registerEmail(email: String, rejectIfExists: Boolean) =
        register(RegistrationId(RegistrationType.EMAIL, email), rejectIfExists)

    fun registerUserId(userId: String, rejectIfExists: Boolean) =
        register(RegistrationId(RegistrationType.CUSTOM, userId), rejectIfExists)

    private fun register(registrationId: RegistrationId, rejectIfExists: Boolean) {
        if (rejectIfExists && telmerexController.isRegistered()) {
            throw BadgeException(BadgeErrorCode.USER_ALREADY_REGISTERED)
        }
        userStorage.putJson(REGISTRATION_KEY, registrationId)
        telmerexController.registerUser(registrationId.type, registrationId.userId)
    }

    fun registerToken(token: String) {
        telmerexController.registerWithToken(token)
    }
    //endregion

    //region INITIALIZE
    /**
     * Registers this device with the device-id API, starts the Telmerex SDK and then every
     * provider. The outcome arrives as initialize.finished, phone_number_required or failed.
     */
    fun initialize() {
        broadcast(BadgeIntentNames.IntentInitializeStarted)
        // Only the HashUtil.sha256 result of the device id goes to deviceClient, for both the
        // lookup and the registration.
        val deviceId = HashUtil.sha256(UserDeviceHelper.getDeviceId(applicationContext))
        // When known is true the API already has this device, and startup goes straight to
        // startProviders.
        deviceClient.fetchDevice(deviceId) { known, error ->
            when {
                known -> startProviders()
                // A 404 status from fetchDevice leads to registerDevice, and startup continues
                // only if that succeeds. Any other error, or a failed registration, ends as
                // initialize.failed through onError, with UNKNOWN when no error data came back.
                error?.statusCode == 404 -> deviceClient.registerDevice(deviceId) { registered, registerError ->
                    if (registered) startProviders() else onError(registerError ?: BadgeErrorData(BadgeErrorCode.UNKNOWN))
                }
                else -> onError(error ?: BadgeErrorData(BadgeErrorCode.UNKNOWN))
            }
        }
    }

    private fun startProviders() {
        try {
            // A registered user makes startSdk report onSuccess; the result below reports it
            // once instead.
            initializing = true
            telmerexController.startSdk()
        } catch (e: Exception) {
            // A throwing startSdk ends startup here as initialize.failed, and no credential
            // provider is started.
            onError(e.toBadgeErrorData())
            return
        } finally {
            // The finally block clears the flag on both paths, so later onSuccess calls from
            // telmerexController are broadcast again.
            initializing = false
        }
        // Each provider's startSdk result decides between its success and failure callbacks. The
        // first trailing callback reports finished when telmerexController is registered and
        // phone_number_required otherwise; the last one reports
        // FAILED_TO_INITIALIZE_CREDENTIAL_PROVIDERS.
        ParallelMapper.mapParallel(providers.values.toList(), { provider, success, failure ->
            if (provider.startSdk()) success(provider) else failure()
        }, {
            broadcast(
                if (telmerexController.isRegistered()) BadgeIntentNames.IntentInitializeFinished
                else BadgeIntentNames.IntentInitializePhoneNumberRequired
            )
        }, {
            onError(BadgeErrorData(BadgeErrorCode.FAILED_TO_INITIALIZE_CREDENTIAL_PROVIDERS))
        })
    }

    fun refreshFilesIfDue() {
        val now = SystemClock.elapsedRealtime()
        val last = lastRefresh
        // Skips the call when the last refresh was under REFRESH_INTERVAL_MILLIS ago. With last at
        // 5000, a call at 12000 returns because 7000 < 10000, and a call at 15000 refreshes
        // because 10000 is not less.
        if (last != null && now - last < REFRESH_INTERVAL_MILLIS) {
            return
        }
        // The time is stamped before the providers refresh, so a call made during the refresh is
        // skipped.
        lastRefresh = now
        providers.values.forEach { it.refreshFiles() }
    }

    /**
     * Unregisters, deinitializes every provider, ends the activation session and clears the stored
     * state. The instance stays usable with its in-memory config.
     */
    fun clearAll() {
        telmerexController.unregister()
        providers.values.forEach { it.deInitialize() }
        // The record is marked CANCELED and then dropped. Any pending deactivateSession post then
        // finds session !== record and returns.
        session?.status = SessionState.CANCELED
        session = null
        // Resetting this lets the first refreshFilesIfDue after clearing refresh at once.
        lastRefresh = null
        userStorage.clearAndCommit()
    }
    //endregion

    //region FILES
    fun addBadge(badgeCode: String, type: BadgeFile.CardTypes) {
        // The started broadcast goes out before the provider lookup, so listeners see started
        // before failed even when no provider supports the code.
        broadcast(BadgeIntentNames.IntentAddBadgeStarted, "badgeCode" to badgeCode, "type" to type)
        val provider = providers.values.firstOrNull { it.supportsFileType(badgeCode, type) }
        if (provider == null) {
            // An unsupported code is reported through the same failed broadcast a provider would
            // use, not through an exception.
            badgeFileAddFailed(badgeCode, BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED)
        } else {
            provider.requestFile(badgeCode, type)
        }
    }

    fun authenticateFile(authenticationReference: String, authentication: BadgeFileAuthentication) {
        // Unlike addBadge, an unsupported reference throws BADGE_FILE_NOT_SUPPORTED to the caller
        // and nothing is broadcast.
        val provider = providers.values.firstOrNull { it.supportsAuthentication(authenticationReference, authentication) }
            ?: throw BadgeException(BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED)
        provider.authenticate(authenticationReference, authentication)
    }

    fun requestRawFile(file: BadgeRawFile, params: Map<String, String>) {
        providerFor(file).requestRawFile(file, params)
    }

    fun setRawFileActive(file: BadgeRawFile, active: Boolean, mode: Int?) {
        providerFor(file).setRawFileActive(file, active, mode)
    }
    //endregion

    //region ACTIVATION
    /**
     * Starts the one activation session. A TRIGGER badge is deactivated again after its
     * triggerDeactivateTime or, if it asks for it, after a reader read it.
     */
    fun activateBadgeWithTime(badgeFile: BadgeFile, activity: Activity) {
        // The lookup runs first, so an unsupported file throws before the in-progress check and
        // before any broadcast.
        val provider = providerFor(badgeFile)
        val trigger = badgeFile.usageMode == BadgeFile.UsageMode.TRIGGER
        val started = if (trigger) BadgeIntentNames.IntentTriggerBadgeStarted else BadgeIntentNames.IntentToggleBadgeStarted
        // A second activation while one is open gets a failed broadcast and leaves the open
        // session untouched.
        if (session != null) {
            broadcastFailed(badgeFile, BadgeErrorData(BadgeErrorCode.ACTIVATE_BADGE_IN_PROGRESS))
            return
        }
        // The record is published before activateFile, so reader callbacks raised during that call
        // can match it by file id.
        val record = BadgeRecord(badgeFile, ++sessionCount, SessionState.INIT)
        session = record
        broadcast(started, "badgeFile" to badgeFile)
        try {
            provider.activateFile(badgeFile, activity)
        } catch (e: Exception) {
            // A throwing provider ends this record as CANCELED, which frees the slot for the next
            // activation.
            endSession(record, SessionState.CANCELED)
            broadcastFailed(badgeFile, e.toBadgeErrorData())
        }
    }

    fun deactivateBadge(badgeFile: BadgeFile) {
        val provider = providerFor(badgeFile)
        // Only TOGGLE badges announce a started event on deactivation; other badges go straight to
        // deactivate.
        if (badgeFile.usageMode == BadgeFile.UsageMode.TOGGLE) {
            broadcast(BadgeIntentNames.IntentToggleBadgeStarted, "badgeFile" to badgeFile)
        }
        deactivate(provider, badgeFile)
    }

    private fun deactivate(provider: BadgeCredentialProviderInterface, badgeFile: BadgeFile) {
        // Marks a matching session DEACTIVATING, which makes later deactivateSession calls for it
        // return early. A file with no matching session is still sent to the provider.
        session?.takeIf { it.badgeFile.id == badgeFile.id }?.status = SessionState.DEACTIVATING
        try {
            provider.deactivateFile(badgeFile)
        } catch (e: Exception) {
            // On a provider error the matching session ends as CANCELED before the failed
            // broadcast, so the slot is free when listeners react.
            session?.takeIf { it.badgeFile.id == badgeFile.id }?.let { endSession(it, SessionState.CANCELED) }
            broadcastFailed(badgeFile, e.toBadgeErrorData())
        }
    }

    /**
     * Ends the session's activation when its trigger time is over or a reader used the badge.
     */
    private fun deactivateSession(record: BadgeRecord, reason: SessionState) {
        // The identity check drops a timer or read that belongs to a session already ended or
        // replaced. The DEACTIVATING check keeps a read and a timeout from both deactivating. For
        // example, a read posts USED and deactivation starts; the TIMED_OUT post that comes later
        // finds DEACTIVATING, or no session, and returns.
        if (session !== record || record.status == SessionState.DEACTIVATING) return
        record.status = reason
        try {
            deactivate(providerFor(record.badgeFile), record.badgeFile)
        } catch (e: BadgeException) {
            endSession(record, SessionState.CANCELED)
            broadcastFailed(record.badgeFile, e.errorData)
        }
    }

    private fun endSession(record: BadgeRecord, state: SessionState) {
        record.status = state
        // When an older record ends late, a newer session stays in place.
        if (session === record) session = null
    }

    private fun broadcastFailed(badgeFile: BadgeFile, error: BadgeErrorData) {
        // Any usage mode other than TRIGGER gets the toggle failure action.
        val failed = if (badgeFile.usageMode == BadgeFile.UsageMode.TRIGGER) BadgeIntentNames.IntentTriggerBadgeFailed
        else BadgeIntentNames.IntentToggleBadgeFailed
        broadcast(failed, "badgeFile" to badgeFile, "error" to error)
    }
    //endregion

    //region DEVICES
    fun sendDeviceCommand(device: BadgeDevice, command: BadgeDeviceCommand) {
        // Throws from adminFor before any command is sent if no admin supports the device.
        adminFor(device).sendCommand(device, command)
    }

    fun getSupportedCommands(device: BadgeDevice): List<BadgeDeviceCommandType> =
        adminFor(device).getSupportedCommands(device)
    //endregion

    //region BadgeListener (TelmerexManager)
    override fun onStarted() = broadcast(BadgeIntentNames.IntentInitializeTokenRequired)

    /**
     * Broadcast with no extras.
     */
    override fun onCancelled() = broadcast(BadgeIntentNames.IntentNotRegistered)

    override fun onSuccess() {
        // Outside the startProviders window, each onSuccess from telmerexController becomes
        // initialize.finished.
        if (!initializing) broadcast(BadgeIntentNames.IntentInitializeFinished)
    }

    /**
     * initialize and startProviders report their failures here as well, so those failures share
     * this one action.
     */
    override fun onError(error: BadgeErrorData) = broadcast(BadgeIntentNames.IntentInitializeFailed, "error" to error)
    //endregion

    //region BadgeEventListener (credential providers)
    override fun badgeFileAdded(badgeCode: String, badgeFileId: String) =
        broadcast(BadgeIntentNames.IntentAddBadgeSuccess, "badgeCode" to badgeCode, "badgeFileId" to badgeFileId)

    override fun badgeFileAddFailed(badgeCode: String, errorCode: BadgeErrorCode) =
        broadcast(BadgeIntentNames.IntentAddBadgeFailed, "badgeCode" to badgeCode, "errorCode" to errorCode)

    override fun badgeFilesUpdated() = broadcast(BadgeIntentNames.IntentBadgesUpdated)

    override fun badgeFilesSynced(success: Boolean) = broadcast(BadgeIntentNames.IntentBadgesSynced, "success" to success)

    override fun readerConnectedPoll() = broadcast(BadgeIntentNames.IntentConnectedPoll)

    override fun readerBadgeRead(badgeFile: BadgeFile, success: Boolean, accessObjectName: String?, error: BadgeErrorData?) {
        broadcast(
            BadgeIntentNames.IntentBadgeUsed, "badgeFile" to badgeFile, "success" to success,
            "accessObjectName" to accessObjectName, "error" to error
        )
        // With no open session, only the used broadcast goes out.
        val record = session ?: return
        // Only the session's own TRIGGER badge, and only when it asks to disconnect after a read,
        // is deactivated.
        if (record.badgeFile.id == badgeFile.id && badgeFile.usageMode == BadgeFile.UsageMode.TRIGGER &&
            badgeFile.triggerDisconnectAfterBadgeRead
        ) {
            // Posted rather than run inline, so deactivation happens on the main thread after this
            // callback returns. The captured record lets deactivateSession ignore the post if the
            // session changed in the meantime.
            handler.post { deactivateSession(record, SessionState.USED) }
        }
    }

    override fun readerBadgeActivated(badgeFile: BadgeFile, success: Boolean, error: BadgeErrorData?) {
        // Null when the callback is for a file outside the open session; the broadcasts below
        // still go out.
        val record = session?.takeIf { it.badgeFile.id == badgeFile.id }
        if (!success) {
            // A failed activation ends the matching session as CANCELED. Error data that is
            // missing becomes UNKNOWN.
            record?.let { endSession(it, SessionState.CANCELED) }
            broadcastFailed(badgeFile, error ?: BadgeErrorData(BadgeErrorCode.UNKNOWN))
        } else if (badgeFile.usageMode == BadgeFile.UsageMode.TRIGGER) {
            record?.status = SessionState.PROCESSING
            broadcast(BadgeIntentNames.IntentTriggerBadgeProcessing, "badgeFile" to badgeFile, "success" to success)
            record?.let {
                // triggerDeactivateTime is multiplied by 1000 for postDelayed; a value of 5
                // schedules the timeout 5000 ms later.
                handler.postDelayed({ deactivateSession(it, SessionState.TIMED_OUT) }, badgeFile.triggerDeactivateTime * 1000L)
            }
        } else {
            // A toggle badge stays active, and its session stays open as CONNECTED until it is
            // deactivated.
            record?.status = SessionState.CONNECTED
            broadcast(BadgeIntentNames.IntentToggleBadgeFinished, "badgeFile" to badgeFile, "success" to success)
        }
    }

    override fun readerBadgeDeactivated(badgeFile: BadgeFile, success: Boolean, error: BadgeErrorData?) {
        // The session ends as DEACTIVATED whether or not the provider succeeded, so a failed
        // deactivation still frees the slot.
        session?.takeIf { it.badgeFile.id == badgeFile.id }?.let { endSession(it, SessionState.DEACTIVATED) }
        if (!success) {
            broadcastFailed(badgeFile, error ?: BadgeErrorData(BadgeErrorCode.UNKNOWN))
        } else {
            val finished = if (badgeFile.usageMode == BadgeFile.UsageMode.TRIGGER) BadgeIntentNames.IntentTriggerBadgeFinished
            else BadgeIntentNames.IntentToggleBadgeFinished
            broadcast(finished, "badgeFile" to badgeFile, "success" to success)
        }
    }

    override fun authenticationRequired(
        authenticationReference: String,
        supportedMethods: List<BadgeFileAuthenticationMethod>,
        data: String?
    ) = broadcast(
        BadgeIntentNames.IntentAuthenticationRequired, "authenticationReference" to authenticationReference,
        "supportedMethods" to supportedMethods, "data" to data
    )

    override fun authenticationResult(success: Boolean, error: BadgeErrorData?) =
        broadcast(BadgeIntentNames.IntentAuthenticationResult, "success" to success, "error" to error)
    //endregion

    //region BadgeAccountEventListener
    override fun accountLoginSuccess(account: BadgeAccount) {
        (loopReady as? BadgeLoopReadyHelperInterface)?.requestNecessaryAdminFiles(account)
        // requestNecessaryAdminFiles runs before this broadcast, and only when loopReady
        // implements BadgeLoopReadyHelperInterface.
        broadcast(AccountIntentNames.IntentLoginSuccess, "account" to account)
    }

    override fun accountLoginFailed(error: BadgeErrorData?) = broadcast(AccountIntentNames.IntentLoginFailed, "error" to error)

    override fun accountPasswordResetLinkSent() = broadcast(AccountIntentNames.IntentPasswordResetLinkSent)

    override fun accountPasswordResetFailed(error: BadgeErrorData?) =
        broadcast(AccountIntentNames.IntentPasswordResetFailed, "error" to error)

    override fun accountPasswordResetSuccess() = broadcast(AccountIntentNames.IntentPasswordResetSuccess)

    override fun accountPasswordRequired() = broadcast(AccountIntentNames.IntentPasswordRequired)

    override fun accountConfirmationRequired() = broadcast(AccountIntentNames.IntentConfirmationRequired)

    override fun accountRegistrationAvailable(partner: BadgeAccountPartner?) =
        broadcast(AccountIntentNames.IntentRegisterAvailable, "partner" to partner)

    override fun accountRegistrationFinished(account: BadgeAccount) =
        broadcast(AccountIntentNames.IntentRegisterFinished, "account" to account)

    override fun accountRegistrationFailed(error: BadgeErrorData?) = broadcast(AccountIntentNames.IntentRegisterFailed, "error" to error)

    override fun accountVoucherCheckSuccess(voucher: BadgeVoucher) =
        broadcast(AccountIntentNames.IntentVoucherCheckSuccess, "voucher" to voucher)

    override fun accountVoucherCheckFailed(error: BadgeErrorData?) =
        broadcast(AccountIntentNames.IntentVoucherCheckFailed, "error" to error)

    override fun accountVoucherRedeemed(voucher: BadgeVoucher, activeAccount: BadgeSubAccount) =
        broadcast(AccountIntentNames.IntentVoucherRedeemSuccess, "voucher" to voucher, "activeAccount" to activeAccount)

    override fun accountVoucherRedeemFailed(error: BadgeErrorData?) =
        broadcast(AccountIntentNames.IntentVoucherRedeemFailed, "error" to error)

    override fun accountUpdated(activeAccount: BadgeSubAccount) =
        broadcast(AccountIntentNames.IntentAccountUpdateSuccess, "activeAccount" to activeAccount)

    override fun accountUpdateFailed(error: BadgeErrorData?) = broadcast(AccountIntentNames.IntentAccountUpdateFailed, "error" to error)

    override fun accountDevicesUpdated(devices: List<BadgeDevice>) =
        broadcast(AccountIntentNames.IntentDevicesUpdated, "devices" to devices)

    override fun accountDevicesUpdateFailed(error: BadgeErrorData?) =
        broadcast(AccountIntentNames.IntentDevicesUpdateFailed, "error" to error)

    override fun accountCredentialsUpdated(credentials: List<BadgeCredential>) =
        broadcast(AccountIntentNames.IntentCredentialsUpdated, "credentials" to credentials)

    override fun accountCredentialsUpdateFailed(error: BadgeErrorData?) =
        broadcast(AccountIntentNames.IntentCredentialsUpdateFailed, "error" to error)

    override fun accountDeviceAdded(device: BadgeDevice) = broadcast(AccountIntentNames.IntentDeviceAddSuccess, "device" to device)

    override fun accountDeviceAddFailed(error: BadgeErrorData?) = broadcast(AccountIntentNames.IntentDeviceAddFailed, "error" to error)

    override fun accountDeviceCustomised(device: BadgeDevice) =
        broadcast(AccountIntentNames.IntentDeviceCustomiseSuccess, "device" to device)

    override fun accountDeviceCustomiseFailed(error: BadgeErrorData?) =
        broadcast(AccountIntentNames.IntentDeviceCustomiseFailed, "error" to error)

    override fun accountDeviceSyncNeeded(device: BadgeDevice, allowlistIdentifiers: List<String>) {
        // Only forwards the allowlist to loopReady's sync. Nothing is broadcast, and without a
        // loopReady the call does nothing.
        loopReady?.sync(allowlistIdentifiers)
    }

    override fun accountCredentialCreated(credential: BadgeCredential, credentialDevices: List<BadgeDevice>) = broadcast(
        AccountIntentNames.IntentCredentialCreateSuccess, "credential" to credential, "credentialDevices" to credentialDevices
    )

    override fun accountCredentialCreateFailed(error: BadgeErrorData?) =
        broadcast(AccountIntentNames.IntentCredentialCreateFailed, "error" to error)

    override fun accountCredentialUpdated(credentialId: UUID, credentialDevices: List<BadgeDevice>) = broadcast(
        AccountIntentNames.IntentCredentialUpdateSuccess, "credentialId" to credentialId, "credentialDevices" to credentialDevices
    )

    override fun accountCredentialUpdateFailed(error: BadgeErrorData?) =
        broadcast(AccountIntentNames.IntentCredentialUpdateFailed, "error" to error)
    //endregion

    //region BadgeLoopReadyEventListener
    override fun loopReadyNewDeviceConnected(device: BadgeDevice) =
        broadcast(DeviceIntentNames.IntentDeviceConnected, "device" to device)

    override fun loopReadyNewDeviceInitialized(device: BadgeDevice) =
        broadcast(LoopReadyIntentNames.IntentDeviceInitialized, "device" to device)

    override fun loopReadyNewDeviceInitializeFailed(error: BadgeErrorData) =
        broadcast(LoopReadyIntentNames.IntentDeviceInitializeFailed, "error" to error)

    override fun loopReadyDeviceSyncStarted() = broadcast(LoopReadyIntentNames.IntentDeviceSyncStarted)

    override fun loopReadyDeviceCapabilitiesReceived(device: BadgeDevice, capabilitiesReceived: List<BadgeDeviceCommandType>) {
        // Needs the account helper interface to look up the device; a device with no registered
        // match or no id is not updated.
        val helper = account as? BadgeAccountHelperInterface ?: return
        helper.findRegisteredDevice(device)?.id?.let { helper.updateDevice(it, device, capabilitiesReceived) }
    }

    override fun loopReadyDeviceSyncSuccess(device: BadgeDevice) {
        (account as? BadgeAccountHelperInterface)?.commitDeviceSynced(device)
        // commitDeviceSynced runs before this broadcast when account implements
        // BadgeAccountHelperInterface.
        broadcast(LoopReadyIntentNames.IntentDeviceSyncSuccess, "device" to device)
    }

    override fun loopReadyDeviceSyncFailed(error: BadgeErrorData) =
        broadcast(LoopReadyIntentNames.IntentDeviceSyncFailed, "error" to error)
    //endregion

    //region BadgeDeviceEventListener
    override fun badgeDeviceConnected(device: BadgeDevice) = broadcast(DeviceIntentNames.IntentDeviceConnected, "device" to device)

    override fun badgeDeviceCommandSuccess(command: BadgeDeviceCommand, data: BadgeDeviceCommandData?) =
        broadcast(DeviceIntentNames.IntentDeviceCommandSuccess, "command" to command, "data" to data)

    override fun badgeDeviceCommandFailed(error: BadgeErrorData, command: BadgeDeviceCommand) =
        broadcast(DeviceIntentNames.IntentDeviceCommandFailed, "error" to error, "command" to command)

    /**
     * Broadcast with no extras.
     */
    override fun badgeAllDevicesDisconnected() = broadcast(DeviceIntentNames.IntentDeviceAllDisconnected)
    //endregion

    /**
     * Sends a local broadcast. Extras keep their objects (no parcelling happens locally); lists go
     * as ArrayList.
     */
    private fun broadcast(action: String, vararg extras: Pair<String, Any?>) {
        val intent = Intent(action)
        for ((name, value) in extras) {
            // Branch order matters. Boolean and String use their own overloads, an object that is
            // both Parcelable and Serializable goes as Parcelable, and a List is copied to an
            // ArrayList first. A value of any other type is left out of the intent.
            when (value) {
                // The String? cast picks one putExtra overload, so the key is present with a null
                // value.
                null -> intent.putExtra(name, null as String?)
                is Boolean -> intent.putExtra(name, value)
                is String -> intent.putExtra(name, value)
                is Parcelable -> intent.putExtra(name, value)
                is List<*> -> intent.putExtra(name, ArrayList(value))
                is Serializable -> intent.putExtra(name, value)
            }
        }
        Log.d("BadgeSDK", "broadcast $action")
        // Reaches only receivers registered with LocalBroadcastManager in this app process.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    companion object {
        private const val CONFIG_KEY = "config"
        private const val REGISTRATION_KEY = "registrationId"
        /**
         * Minimum gap between provider refreshes in refreshFilesIfDue, in elapsedRealtime
         * milliseconds.
         */
        private const val REFRESH_INTERVAL_MILLIS = 10_000L
    }
}

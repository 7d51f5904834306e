/*
 * Drives the TELMEREX SDK manager from app calls and turns its backend and SDK callbacks into
 * BadgeListener calls: onStarted, onSuccess, onCancelled or onError. Every SDK access goes through
 * getSdkManager, and the init block calls it so this object is subscribed to events before any
 * other method runs. startSdk needs a config unless the SDK is already started; registerUser
 * normalizes the id and stores it before asking the backend, and later calls compare against that
 * stored value. Success, whether from the finished-registration event or from startSdk finding the
 * SDK already registered, activates the default RF interfaces before onSuccess is sent.
 */
package co.qualezo.badge_sdk.core.internal

import android.content.Context
import android.util.Log

import co.qualezo.badge_sdk.core.internal.model.TelmerexDataModel
import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.badge_sdk.shared.BadgeException
import co.qualezo.badge_sdk.shared.helper.UserStorage
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeErrorData

import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager
import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManagerFactory
import com.telmerex.mobile.sdk.api.listener.BackendEventListener
import com.telmerex.mobile.sdk.api.listener.SdkEventListener
import com.telmerex.mobile.sdk.api.types.AddressingMode
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod
import com.telmerex.mobile.sdk.api.types.RfInterface
import com.telmerex.mobile.sdk.api.types.RfInterfaceState
import com.telmerex.mobile.sdk.api.types.SdkStatus

/**
 * Bridges the TELMEREX mobile SDK to BadgeListener. It receives backend and SDK events itself and
 * keeps the user credential under "telmerexId" in UserStorage.
 */
class TelmerexManager(val applicationContext: Context, private var config: BadgeConfig?) :
    SdkEventListener, BackendEventListener {

    /**
     * Every callback uses a safe call, so events arriving while this is null are dropped.
     */
    public var listener: BadgeListener? = null
    /**
     * Set only in getSdkManager and never reset here, so unregister does not cause a second
     * subscription.
     */
    var listenersRegistered: Boolean = false
    val userStorage = UserStorage(applicationContext)

    init {
        getSdkManager() // Force init
    }

    /**
     * Backend unregistration errors are swallowed, but the stored credential is always removed, so
     * isRegistered returns false afterwards.
     */
    fun unregister() {
        try {
            getSdkManager().unregisterWithBackend()
        } catch (e: Exception) {
        }
        userStorage.remove("telmerexId")
    }

    /**
     * Success goes through notifyRegistered; failure is reported as a TELMEREX_ERROR built from
     * the status.
     */
    override fun backendRegistrationFinishedEvent(sdkStatus: SdkStatus) {
        Log.d("BadgeSDK", "Telmerex register finished")
        if (sdkStatus.isSuccess) {
            notifyRegistered()
        } else {
            Log.d(
                "BadgeSDK",
                "Telmerex registration failed: " + sdkStatus.reason
            )
            notifyError(sdkStatus)
        }
    }

    override fun backendRegistrationInitializedEvent(sdkStatus: SdkStatus) {
        if (sdkStatus.isSuccess) {
            // Backend registration init was successful. User can be registered
            Log.d("BadgeSDK", "Telmerex init done")
            listener?.onStarted()
        } else {
            // Backend registration could not be initialized
            Log.e("BadgeSDK", sdkStatus.error.toString())
            Log.e("BadgeSDK", sdkStatus.reason.errorDescription)
            // Clears the stored credential before the error reaches the listener.
            unregister()
            notifyError(sdkStatus)
        }
    }

    /**
     * Only logs; the stored credential is left in place.
     */
    override fun backendUnregisteredEvent(sdkStatus: SdkStatus) {
        Log.d("BadgeSDK", "Telmerex backendUnregisteredEvent, status: $sdkStatus")
    }

    override fun backendSynchronizeStartEvent() {
    }

    override fun backendSynchronizeDoneEvent(sdkStatus: SdkStatus) {
        // Only a failed sync with reason code 49001 reaches the listener, as a cancelled
        // registration; every other sync result is ignored.
        if (!sdkStatus.isSuccess && sdkStatus.reason.errorCode == 49001) {
            Log.d("BadgeSDK", "NO LONGER REGISTERED!")
            listener?.onCancelled()
        }
    }

    fun getSdkManager(): TelmerexMobileSdkManager {
        val mgr = TelmerexMobileSdkManagerFactory.getInstance(applicationContext)

        // The flag makes listener registration happen once per TelmerexManager instance, however
        // often the manager is fetched.
        if (!listenersRegistered) {
            mgr.registerForBackendEvents(this)
            mgr.registerForSdkEvents(this)
            listenersRegistered = true
        }
        return mgr
    }

    /**
     * True only when the SDK is started, reports backend registration and a credential is stored;
     * any exception counts as not registered.
     */
    fun isRegistered(): Boolean {
        try {
            val mgr = getSdkManager()
            if (!mgr.isStarted) {
                return false
            }

            if (!mgr.isRegisteredToBackend) {
                return false
            }
        } catch (e: Exception) {
            return false
        }
        return userStorage.getString("telmerexId") != null
    }

    fun isSdkStarted(): Boolean {
        try {
            return getSdkManager().isStarted
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns null when no config or app id is set; the credential part may still be null if
     * nothing is stored.
     */
    fun getRegistrationInfo(): TelmerexDataModel? {
        val telmerexAppId = config?.telmerexAppId ?: return null
        val userCred = userStorage.getString("telmerexId")
        return TelmerexDataModel(userCred, telmerexAppId)
    }

    /**
     * Interfaces are activated before onSuccess, so the listener sees them already active where
     * the hardware allows.
     */
    fun notifyRegistered() {
        // Activate interfaces
        activateDefaultInterfaces()

        listener?.onSuccess()
    }

    override fun rfInterfaceActivatedEvent(
        id: Long,
        addressingMode: AddressingMode,
        rfInterface: RfInterface
    ) {
    }

    override fun rfInterfaceDeactivatedEvent(
        id: Long,
        addressingMode: AddressingMode,
        rfInterface: RfInterface
    ) {
    }

    override fun rfInterfaceChangeEvent(rfInterface: RfInterface, state: RfInterfaceState) {
        // Make sure we can actually use this interface
        Log.d(
            "BadgeSDK",
            "rfInterface ChangeEvent: " + rfInterface.name + " " + state.name
        )
        // Other states are ignored, and activateInterfaces still does nothing unless the SDK is
        // registered to the backend.
        if (state == RfInterfaceState.HARDWARE_ENABLED)
            activateInterfaces(rfInterface)
    }

    /**
     * The new config is used only by the next startSdk that actually starts the SDK, that is when
     * it is stopped or force is true.
     */
    fun setConfig(arguments: BadgeConfig) {
        config = arguments
    }

    fun registerUser(type: RegistrationType, userId: String) {
        var u = userId.lowercase()
        u = u.replace(" ", "")
        u = u.trim()
        val userCred = when (type) {
            RegistrationType.PHONE -> {
                "phone#$u"
            }

            RegistrationType.EMAIL -> {
                "email#$u"
            }

            RegistrationType.CUSTOM -> {
                "custom#$u"
            }
        }
        val manager = getSdkManager()

        // Re-registering with the same credential while registered does nothing; a different or
        // missing stored credential triggers unregistration first.
        if (manager.isRegisteredToBackend) {
            val current = userStorage.getString("telmerexId")
            if(current == null || current != userCred) {
                // stored id doesn't match the requested one
                manager.unregisterWithBackend()
            }
        }

        // The state is read again, so registration starts only if the manager no longer reports
        // backend registration at this point.
        if (!manager.isRegisteredToBackend) {
            Log.d("BadgeSDK", "TELMEREX Register user with: $userCred")
            // Stored before the request, so a failed registration init clears it again through
            // unregister.
            userStorage.putString("telmerexId", userCred)
            // Custom ids need no confirmation step, while phone and email use SMS and email
            // confirmation.
            val confirmMethod = when (type) {
                RegistrationType.PHONE -> {
                    LcConfirmationMethod.SMS
                }

                RegistrationType.EMAIL -> {
                    LcConfirmationMethod.EMAIL
                }

                RegistrationType.CUSTOM -> {
                    LcConfirmationMethod.NONE
                }
            }
            manager.initiateRegistrationWithBackend(userCred, confirmMethod)
        }
    }

    /**
     * Carries the SDK error value and reason code; the third field is always null here.
     */
    fun toErrorData(status: SdkStatus): BadgeErrorData {
        return BadgeErrorData(
            BadgeErrorCode.TELMEREX_ERROR,
            status.error.value,
            null,
            status.reason.errorCode
        )
    }

    fun registerWithToken(token: String) {
        // Can throw INSTANCE_NOT_CONFIGURED when the SDK is stopped and no config is set, and can
        // already call notifyRegistered if the SDK reports registration.
        startSdk()
        val manager = getSdkManager()

        if (!manager.isRegisteredToBackend) {
            Log.d("BadgeSDK", "TELMEREX Register user with token")
            // No credential is written to UserStorage on this path, so isRegistered depends on one
            // stored earlier.
            manager.registerWithBackend(token)
        }
    }

    fun activateDefaultInterfaces() {
        // The same three interfaces are tried on every successful registration.
        activateInterfaces(RfInterface.NFC_HCE, RfInterface.BLE_PERIPHERAL, RfInterface.BLE_CENTRAL)
    }

    fun activateInterfaces(vararg rfInterfaces: RfInterface) {
        // Calling with no arguments returns before the SDK manager is even fetched.
        if (rfInterfaces.isEmpty()) return

        val mgr: TelmerexMobileSdkManager
        try {
            mgr = getSdkManager()
            // Nothing is activated unless registered; failures fetching the manager are silently
            // skipped.
            if (!mgr.isRegisteredToBackend) return
        } catch (e: Exception) {
            return
        }
        for (rfInterface in rfInterfaces) {
            // Each interface is tried on its own, and a failure in one is logged without stopping
            // the rest.
            activateInterface(mgr, rfInterface)
        }
    }

    /**
     * Check if the interface is currently not active.
     * Activate the interface if it is not active.
     */
    fun activateInterface(
        manager: TelmerexMobileSdkManager,
        rfInterface: RfInterface
    ) {
        try {
            // To activate a RfInterface, it also needs to be supported and hardware enabled.
            if (manager.isRfInterfaceHardwareEnabled(rfInterface) && manager.isRfInterfaceHardwareSupported(
                    rfInterface
                )
            ) {
                // An interface that is already active is left untouched, so repeated activation
                // calls have no extra effect.
                if (!manager.isRfInterfaceActive(rfInterface)) {
                    manager.setRfInterfaceActive(rfInterface, true)
                }
            }
        } catch (ex: Exception) {
            Log.e(
                "BadgeSDK",
                "Failed to activate RfInterface ${rfInterface.name}: ${ex.message}"
            )
        }
    }

    fun notifyError(status: SdkStatus) {
        listener?.onError(toErrorData(status))
    }

    fun startSdk(force: Boolean = false) {
        val manager = getSdkManager()
        // force restarts an already started SDK using the current config.
        if (!manager.isStarted || force) {
            // The config is needed only when a start happens; an already started SDK without force
            // needs none.
            val config =
                this.config ?: throw BadgeException(BadgeErrorCode.INSTANCE_NOT_CONFIGURED)

            Log.d("BadgeSDK", "Starting TelmerexSDK ${manager.version} ...")
            manager.start(config.telmerexAppId, config.telmerexUsername, config.telmerexPassword, config.telmerexServerUrl)
        }
        try {
            // Runs on every call, whether or not a start happened, and a failure here is only
            // logged.
            manager.setLcProjectAddressingModeActive(true)
        } catch (e: Exception) {
            Log.e(
                "BadgeSDK",
                "Failed to set LcProject addressing mode: ${e.message}"
            )
        }
        // Lets a registration made earlier report success without waiting for a backend event.
        if (manager.isRegisteredToBackend) {
            notifyRegistered()
        }
    }

}

/*
 * Connects the Telmerex mobile SDK to the badge SDK's credential provider interface. One object
 * serves badge calls and also receives the SDK's backend, reader, message and file events. A
 * subclass turns each NeonFile into its own badge file type, and the results are cached by id in
 * deployedFiles, refilled from the SDK's file list. Adding a badge runs as a small state machine:
 * requestTelmerexFile stores a record in ADDING, and the add-done event moves it to PROCESSING or
 * FAILED. Each finished backend sync then checks file states, asks for another sync while a
 * matched record is still open, and reports the outcome to the BadgeEventListener.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex

import android.content.Context
import android.util.Log

import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.badge_sdk.shared.credentials.BadgeCredentialProviderInterface
import co.qualezo.badge_sdk.shared.credentials.BadgeEventListener
import co.qualezo.badge_sdk.shared.credentials.BadgeFile
import co.qualezo.badge_sdk.shared.helper.toHexString
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode

import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager
import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManagerFactory
import com.telmerex.mobile.sdk.api.exception.SdkException
import com.telmerex.mobile.sdk.api.listener.BackendEventListener
import com.telmerex.mobile.sdk.api.listener.LcMessageEventListener
import com.telmerex.mobile.sdk.api.listener.NeonFileEventListener
import com.telmerex.mobile.sdk.api.listener.ReaderEventListener
import com.telmerex.mobile.sdk.api.types.AddressingMode
import com.telmerex.mobile.sdk.api.types.LcMessageMode
import com.telmerex.mobile.sdk.api.types.NeonFile
import com.telmerex.mobile.sdk.api.types.NeonFileParameter
import com.telmerex.mobile.sdk.api.types.NeonFileState
import com.telmerex.mobile.sdk.api.types.NeonSubFile
import com.telmerex.mobile.sdk.api.types.ReaderFoundReport
import com.telmerex.mobile.sdk.api.types.RfInterface
import com.telmerex.mobile.sdk.api.types.SdkStatus

import java.util.Date
import java.util.UUID

/**
 * T is the subclass's badge file type. The init block already asks the SDK factory for the
 * manager, so creating an instance registers the listeners whenever the SDK is reachable.
 */
abstract class AbstractTelmerexProvider<T: BadgeFile>(
    private val applicationContext: Context,
    private val badgeConfig: BadgeConfig
) : BadgeCredentialProviderInterface,
    BackendEventListener, LcMessageEventListener, ReaderEventListener, NeonFileEventListener {

    /**
     * Set by setListener. Every callback goes through getListener()?., so events that arrive
     * before a listener is set are dropped.
     */
    private var eventListener: BadgeEventListener? = null
    /**
     * Stays false when the factory throws, so each later SDK lookup retries the registration until
     * it succeeds once.
     */
    private var sdkListenersRegistered: Boolean = false
    /**
     * Pending add requests. requestTelmerexFile only adds while this list is empty, so it holds at
     * most one record. The sync handler replaces the list with a filtered copy rather than editing
     * it in place.
     */
    private var telmerexFileCardAddingInProgresses = mutableListOf<TelmerexBadgeRecord>()
    /**
     * Cache of mapped badge files keyed by their id. It is filled and pruned only by
     * updateDeployedFiles, and emptied by deInitialize and backendUnregisteredEvent.
     */
    private val deployedFiles = mutableMapOf<String, T>()

    init {
        getSdkManagerWithListenersRegistered()
    }

    /**
     * Return null for files this provider does not handle. The full list is also passed, and a
     * mapping may use it to relate files to each other.
     */
    abstract fun mapToBadgeFile(file: NeonFile, allFiles: List<NeonFile>): T?

    /**
     * Returns the SDK manager and registers this provider's listeners on it the first time.
     */
    private fun getSdkManagerWithListenersRegistered(): TelmerexMobileSdkManager? {
        try {
            val sdkManager = TelmerexMobileSdkManagerFactory.getInstance(applicationContext)
            // The flag makes the four registrations happen once per provider object, however often
            // the manager is looked up.
            if (!sdkListenersRegistered) {
                sdkManager.registerForBackendEvents(this)
                sdkManager.registerForReaderEvents(this)
                sdkManager.registerForLcMessageEvents(this)
                sdkManager.registerForNeonFileEvents(this)
                sdkListenersRegistered = true
            }
            return sdkManager
        } catch (e: Exception) {
            // Callers see any failure here only as a null manager, which they treat as the SDK
            // being unavailable.
            return null
        }
    }

    /**
     * Reloads every SDK file through mapToBadgeFile, then adds or replaces cache entries by id and
     * removes ids that no longer map. When the SDK is not started, or allNeonFiles throws
     * SdkException, current stays empty and the whole cache is emptied.
     */
    private fun updateDeployedFiles() {
        val current = mutableListOf<String>()
        val cached = deployedFiles.keys
        getSdkManager()?.let { sdkManager ->
            try {
                val allFiles = sdkManager.allNeonFiles.toList()
                for (file in allFiles) {
                    val existing = mapToBadgeFile(file, allFiles)
                    if (existing != null) {
                        current.add(existing.id)
                        deployedFiles[existing.id] = existing
                    }
                }
            } catch (e: SdkException) {
            }
        }
        // subtract builds a new set first, so removing from the map while cached is a live view of
        // its keys does not disturb the loop. Example: cached {a, b} and current [b, c] removes
        // only a.
        cached.subtract(current).forEach { deployedFiles.remove(it) }
    }

    /**
     * Every read lists all SDK files. The returned list is a copy that later cache changes do not
     * alter.
     */
    override val files: List<BadgeFile> get() {
        updateDeployedFiles()
        return deployedFiles.values.toList()
    }

    /**
     * Looks only in the cache, without refreshing it, and only after supportsFileType accepts the
     * input's badge code and card type.
     */
    open fun findDeployedFile(inputFile: BadgeFile): T? {
        if (!supportsFileType(inputFile.badgeCode, inputFile.cardType)) {
            return null
        }
        return deployedFiles[inputFile.id]
    }

    fun getListener(): BadgeEventListener? {
        return eventListener
    }

    override fun setListener(listener: BadgeEventListener) {
        this.eventListener = listener
    }

    /**
     * With the default true, returns the manager only when it reports started; with false, it
     * returns any manager the factory gives. It returns null when the factory fails or isStarted
     * throws, in either mode, because isStarted is evaluated first.
     */
    fun getSdkManager(skipIfNotStarted: Boolean = true): TelmerexMobileSdkManager? {
        val sdkManager = getSdkManagerWithListenersRegistered()
        if (sdkManager != null) {
            try {
                if (sdkManager.isStarted || !skipIfNotStarted) {
                    return sdkManager
                }
            } catch (e: Exception) {
            }
            return null
        }
        // Reached only when sdkManager is null.
        return sdkManager
    }

    /**
     * True only for files already in the cache, so the answer depends on an earlier refresh
     * through files or a finished sync.
     */
    override fun supportsFile(badgeFile: BadgeFile): Boolean {
        return findDeployedFile(badgeFile) != null
    }

    /**
     * True only when the SDK is started and reports registration to the backend. Any exception
     * counts as false.
     */
    override val isInitialized: Boolean get() {
        val sdkManager = getSdkManager()
        if (sdkManager != null) {
            try {
                return sdkManager.isRegisteredToBackend
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }

    /**
     * Same as the SDK manager existing and reporting itself started.
     */
    override val isStarted: Boolean get() {
        return getSdkManager() != null
    }

    /**
     * Does not start the SDK itself. It gets the manager, which also registers the listeners, and
     * only reports whether the SDK is already started. A null manager or a throwing isStarted both
     * give false.
     */
    override fun startSdk(): Boolean {
        val sdkManager = getSdkManagerWithListenersRegistered()
        val sdkAlreadyStarted = runCatching { sdkManager?.isStarted }.getOrNull() ?: false
        return if (sdkAlreadyStarted) {
            true
        } else {
            Log.e("BadgeSDK", "SDK not started by TelmerexRegistrationHelper yet")
            false
        }
    }

    override fun refreshFiles() {
        // OK if the sdk hasn't been started yet
        getSdkManager()?.let {
            // Only a registered SDK is asked to sync. The result arrives later in
            // backendSynchronizeDoneEvent, and any exception here is dropped.
            try {
                if (it.isRegisteredToBackend) {
                    it.synchronizeWithBackend()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Only empties the cache. Listener registrations, the event listener and pending add records
     * all stay.
     */
    override fun deInitialize() {
        deployedFiles.clear()
    }

    override fun backendSynchronizeStartEvent() {
    }

    //
    // BackendEventListener
    //
    override fun backendRegistrationInitializedEvent(status: SdkStatus) {
    }

    override fun backendRegistrationFinishedEvent(status: SdkStatus) {
    }

    /**
     * Runs after each backend sync and drives pending add records forward. It ends either by
     * starting another sync or by telling the listener the sync finished, never both.
     */
    override fun backendSynchronizeDoneEvent(status: SdkStatus) {
        // A failed sync with this error code returns before any record is checked and without
        // notifying the listener.
        if (!status.isSuccess && status.reason.errorCode == 49001) {
            // NOT REGISTERED
            Log.d("BadgeSDK", "NO LONGER REGISTERED!")
            return
        }

        var needNewSync = false
        // Check if something changed
        val sdkManager = getSdkManager()
        // Records are matched to SDK files by file definition name and by the project id parsed
        // from the record's badge code.
        if (telmerexFileCardAddingInProgresses.size > 0 && sdkManager != null) {
            val files = sdkManager.allNeonFiles.toList()
            for (it in telmerexFileCardAddingInProgresses) {
                // Find file
                var found = false
                // Only TelmerexNeonFileBadge records can be matched. Any other record is never found
                // and never changes state here.
                if (it is TelmerexNeonFileBadge) {
                    for (file in files) {
                        if (file.hasFileDefinitionName() &&
                            file.fileDefinitionName == it.fileDefinitionName &&
                            file.lcProjectId == it.getProjectId()
                        ) {
                            found = true
                            Log.d(
                                "BadgeSDK",
                                "Neon: ${it.fileDefinitionName}: ${it.getStatus()}: ${it.getBadgeCode()} ${file.fileState} -> ${file.lcProjectId}"
                            )
                            // Only ADDING and PROCESSING records change here. A record already
                            // FAILED by the add-done event keeps that status and is reported below
                            // once it is matched.
                            if (it.getStatus() != ProvisionState.ADDING) {
                                if (it.getStatus() == ProvisionState.PROCESSING) {
                                    // Example: a PROCESSING record whose file is now AVAILABLE
                                    // becomes DONE, and REJECTED makes it FAILED. Any other file
                                    // state leaves it PROCESSING until more than 60 s have passed.
                                    if (file.fileState == NeonFileState.AVAILABLE || file.fileState == NeonFileState.REJECTED) {
                                        if (file.fileState == NeonFileState.AVAILABLE) {
                                            it.setStatus(ProvisionState.DONE)
                                        } else {
                                            it.setStatus(ProvisionState.FAILED)
                                        }
                                        Log.d(
                                            "BadgeSDK",
                                            "${it.fileDefinitionName}: ${it.getBadgeCode()} is now done-state (${file.fileState})"
                                        )
                                    } else if ((Date().time - it.getStarted().time) / 1000 > 60) {
                                        // Whole seconds are compared, so 60.9 s since the start
                                        // counts as 60 and keeps waiting, while 61 s times out.
                                        it.setStatus(ProvisionState.TIMED_OUT)
                                    }
                                    // Set even when the record has just reached a final state, so
                                    // one more sync runs and badgeFilesSynced is deferred.
                                    needNewSync = true
                                }
                            } else {
                                // The add request is still pending, so sync again
                                needNewSync = true
                            }
                        }
                    }
                }
                // Unmatched records are neither changed nor reported. An unmatched record that is
                // already FAILED is still dropped by the filter below, with no callback.
                if (found) {
                    if (it.getStatus() == ProvisionState.FAILED) {
                        getListener()?.badgeFileAddFailed(
                            it.getBadgeCode(), BadgeErrorCode.ADD_BADGE_REQUEST_REJECTED
                        )
                    } else if (it.getStatus() == ProvisionState.TIMED_OUT) {
                        getListener()?.badgeFileAddFailed(
                            it.getBadgeCode(), BadgeErrorCode.ADD_BADGE_REQUEST_TIMEOUT
                        )
                    } else if (it.getStatus() == ProvisionState.DONE) {
                        // Refreshes the cache so the id of the added file can be looked up.
                        updateDeployedFiles()
                        val currentFiles = deployedFiles.keys
                        // Cache ids that are absent from the record's existing ids count as new.
                        val newFiles = currentFiles.filter { file -> !it.getExistingIds().contains(file) }

                        // Exactly one new id is taken as the added file. Zero or several new ids
                        // fall back to the NeonFile stored by backendNeonFileChangedEvent; if none
                        // is stored, the add is reported as failed with
                        // ADD_BADGE_DEPLOYED_FILE_ID_MISSING.
                        val newFileId = if (newFiles.size == 1) {
                            newFiles[0]
                        } else {
                            if (it is TelmerexNeonFileBadge) {
                                val neonFile = it.neonFile
                                if (neonFile != null && neonFile.hasFileId()) {
                                    neonFile.badgeFileId()
                                } else {
                                    null
                                }
                            } else {
                                null
                            }
                        }

                        if (newFileId == null) {
                            // Did not add the file anyway
                            getListener()?.badgeFileAddFailed(it.getBadgeCode(), BadgeErrorCode.ADD_BADGE_DEPLOYED_FILE_ID_MISSING)
                        } else {
                            // We found a new file so let's report that back directly
                            getListener()?.badgeFileAdded(it.getBadgeCode(), newFileId)
                        }
                    }
                }
            }
        }

        // Keep only the requests that are still in progress
        telmerexFileCardAddingInProgresses =
            telmerexFileCardAddingInProgresses.filter { it.getStatus() != ProvisionState.TIMED_OUT && it.getStatus() != ProvisionState.FAILED && it.getStatus() != ProvisionState.DONE }
                .toMutableList()

        // sdkManager is non-null whenever needNewSync is true, because the flag is only set inside
        // the block that checked it.
        if (needNewSync) {
            sdkManager?.synchronizeWithBackend()
        } else {
            // Only the last sync of a chain reaches the listener; syncs that led to another sync
            // are not reported.
            getListener()?.badgeFilesSynced(status.isSuccess)
        }
    }

    /**
     * Only the cache is cleared; pending add records remain in the list.
     */
    override fun backendUnregisteredEvent(status: SdkStatus) {
        deployedFiles.clear()
    }

    /**
     * Moves records out of ADDING, then asks for a sync so that backendSynchronizeDoneEvent can
     * follow the file state.
     */
    override fun backendRequestAddNeonFileDoneEvent(status: SdkStatus?) {
        for (it in telmerexFileCardAddingInProgresses) {
            if (it.getStatus() == ProvisionState.ADDING) {
                // A null status counts as failure. Every record still in ADDING is moved on, and
                // requestTelmerexFile allows at most one.
                val isSuccess = status?.isSuccess ?: false
                if (isSuccess) {
                    it.setStatus(ProvisionState.PROCESSING)
                } else {
                    it.setStatus(ProvisionState.FAILED)
                }
            }
        }
        // The follow-up sync happens only if the SDK is started and registered, as refreshFiles
        // checks.
        refreshFiles()
    }

    /**
     * A finished remove request only triggers a sync; no pending record changes.
     */
    override fun backendRequestRemoveNeonFileDoneEvent(status: SdkStatus?) {
        refreshFiles()
    }

    /**
     * Keeps the latest deployed or deploying file for a PROCESSING record of the same project,
     * which the sync handler uses as a fallback file id. Matching uses the project id only, not
     * the file definition name. The listener is told about an update even when file is null.
     */
    override fun backendNeonFileChangedEvent(file: NeonFile?) {
        if (file != null) {
            for (it in telmerexFileCardAddingInProgresses) {
                if (it is TelmerexNeonFileBadge) {
                    if (it.getStatus() == ProvisionState.PROCESSING) {
                        if (it.getProjectId() == file.lcProjectId &&
                            (file.fileState == NeonFileState.DEPLOYED ||
                                    file.fileState == NeonFileState.DEPLOY_IN_PROGRESS)
                        ) {
                            // Fetch the file id
                            it.neonFile = file
                        }
                    }
                }
            }
        }
        getListener()?.badgeFilesUpdated()
    }

    //
    // LcMessageEventListener
    //
    override fun readerAddedLcMessageEvent(messageNumber: Int, rfInterface: RfInterface?) {
    }

    //
    // ReaderEventListener
    //
    override fun readerConnectEvent(
        mobileAppId: Long,
        mode: AddressingMode,
        readerType: Int,
        readerUUID: UUID,
        rfInterface: RfInterface
    ) {
        // A reader connection and a message polling event both give the same readerConnectedPoll
        // callback; their arguments are not used.
        getListener()?.readerConnectedPoll()
    }

    override fun readerConnectFailedEvent(sdkStatus: SdkStatus?, readerUuid: UUID?, rfInterface: RfInterface?) {
        // Ignore for now
    }

    override fun readerDisconnectEvent(readerUuid: UUID?, rfInterface: RfInterface?) {
        // Ignore for now
    }

    override fun readerLcMessagePollingEvent(mode: LcMessageMode, rfInterface: RfInterface) {
        getListener()?.readerConnectedPoll()
    }

    override fun readerLcMessageEvent(data: ByteArray, mode: LcMessageMode, rfInterface: RfInterface) {
        // Ignore for now
    }

    override fun readerPasswordRequestEvent(data: ByteArray?, rfInterface: RfInterface) {
        // Ignore for now
    }

    /**
     * Reports each cached badge whose isHolder accepts the read file, so one read can give several
     * callbacks or none. The cache is not refreshed first.
     */
    override fun readerReadNeonFileEvent(neonFile: NeonFile?, rfInterface: RfInterface?) {
        neonFile?.let { file ->
            for (readFile in deployedFiles.values) {
                if (readFile.isHolder(file)) {
                    getListener()?.readerBadgeRead(readFile, true)
                }
            }
        }
    }

    override fun readerReadNeonSubFileEvent(subFile: NeonSubFile?, neonFile: NeonFile?, rfInterface: RfInterface?) {
        // Ignore for now
    }

    override fun readerReceivedReaderFoundReportEvent(readerFoundReport: ReaderFoundReport?) {
        // Ignore for now
    }

    override fun readerWriteNeonFileEvent(neonFile: NeonFile?, rfInterface: RfInterface?) {
        // Ignore for now
    }

    override fun readerWriteNeonSubFileEvent(subFile: NeonSubFile?, neonFile: NeonFile?, rfInterface: RfInterface?) {
        // Ignore for now
    }

    // Helper Functions
    fun requestTelmerexFile(
        badgeCode: String,
        fileDefinitionName: String,
        projectId: Long,
        params: List<NeonFileParameter>,
        fallbackFileDefinitionName: String?
    ) {
        // The checks run in this order, each reporting its own error code: SDK started, no add
        // already pending, SDK registered to the backend.
        val sdkManager = getSdkManager()
        if (sdkManager == null) {
            getListener()?.badgeFileAddFailed(badgeCode, BadgeErrorCode.TELMEREX_SDK_NOT_AVAILABLE)
            return
        }
        if (telmerexFileCardAddingInProgresses.size > 0) {
            // Already add in progress
            getListener()?.badgeFileAddFailed(badgeCode, BadgeErrorCode.ADD_BADGE_IN_PROGRESS)
            return
        }
        if(!sdkManager.isRegisteredToBackend){
            getListener()?.badgeFileAddFailed(
                badgeCode, BadgeErrorCode.TELMEREX_SDK_NOT_INITIALIZED
            )
            return
        }

        var telmerexFileDef: NeonFile? = null
        val files = sdkManager.allNeonFiles.toList()

        // Candidates must belong to projectId and carry either the primary or the fallback
        // definition name.
        val found = files.filter { file -> file.hasFileDefinitionName() && file.lcProjectId == projectId && (file.fileDefinitionName == fileDefinitionName || file.fileDefinitionName == fallbackFileDefinitionName) }
        Log.d("BadgeSDK", "Found ${found.joinToString(transform = { file -> file.fileDefinitionName })} for $projectId")
        val available = mutableListOf<NeonFile>()
        for (file in found) {
            // Only AVAILABLE or REJECTED files can be requested, so a rejected file may be
            // requested again.
            if (file.fileState == NeonFileState.AVAILABLE || file.fileState == NeonFileState.REJECTED) {
                available.add(file)
            } else {
                Log.d(
                    "BadgeSDK",
                    "${file.fileDefinitionName} is not available due to another request in progress $projectId"
                )
            }
        }
        // Find the correct "version"
        telmerexFileDef = available.find { file -> file.fileDefinitionName == fileDefinitionName }
        // The primary name wins over the fallback. Example: a primary file in DEPLOY_IN_PROGRESS
        // and a fallback that is AVAILABLE picks the fallback. If neither is usable,
        // ADD_BADGE_FILE_DEFINITION_NOT_FOUND is reported.
        if (telmerexFileDef == null) {
            telmerexFileDef = available.find { file -> file.fileDefinitionName == fallbackFileDefinitionName }
        }
        if (telmerexFileDef == null) {
            getListener()?.badgeFileAddFailed(
                badgeCode, BadgeErrorCode.ADD_BADGE_FILE_DEFINITION_NOT_FOUND
            )
        } else {
            // The cache is refreshed here so the record's existing ids can later be compared with
            // the cache once the add is done.
            updateDeployedFiles()
            // Remember the ids
            val existingIds = deployedFiles.keys
            // The record is stored before the request is sent, so the add-done event finds it in
            // ADDING. It keeps the name actually chosen, which may be the fallback. Its project id
            // is later parsed from badgeCode after the last colon, not taken from projectId, so a
            // badge code such as key:42 is matched to files of project 42.
            telmerexFileCardAddingInProgresses.add(
                TelmerexNeonFileBadge(
                    telmerexFileDef.fileDefinitionName,
                    badgeCode,
                    ProvisionState.ADDING,
                    Date(),
                    existingIds
                )
            )
            sdkManager.requestAddNeonFile(telmerexFileDef, params)
            Log.d("BadgeSDK", "REQUEST ADD fileDefinitionName: ${telmerexFileDef.fileDefinitionName} and params: ${params.joinToString(transform = { param -> param.toString() })}")
        }
    }

    /**
     * For example, the prefix "badge" yields "badge_" followed by telmerexAppId.
     */
    fun requestFileDefinitionName(prefix: String): String {
        return prefix + "_" + badgeConfig.telmerexAppId
    }
}

// Hex string of the file id followed by the TELMEREX project id.
fun NeonFile.badgeFileId(): String {
    val fileHex = fileId.toHexString()
    // The project id comes after the last colon, which TelmerexNeonFileBadge.getProjectId reads.
    return "$fileHex:$lcProjectId"
}

/*
 * Connects the Telmerex SDK to the shared badge provider API. mapToBadgeFile chooses a card type
 * from NeonFile metadata. Activation and deactivation toggle the file through the SDK manager and
 * then report to the listener. Reader password requests are encoded as text references, which
 * authenticate parses back into an RfInterface. Raw-file calls resolve files through rawFileMap,
 * which only the rawFiles getter fills, so lookups by id need that getter to have run first.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex.internal

import android.app.Activity
import android.content.Context
import co.qualezo.badge_sdk.credential_providers.telmerex.AbstractTelmerexProvider
import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.badge_sdk.shared.BadgeException
import co.qualezo.badge_sdk.shared.credentials.BadgeFile
import co.qualezo.badge_sdk.shared.credentials.BadgeRawFile
import co.qualezo.badge_sdk.shared.helper.toBadgeErrorData
import co.qualezo.badge_sdk.shared.helper.toBadgeException
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthentication
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthenticationMethod
import com.telmerex.mobile.sdk.api.types.NeonFile
import com.telmerex.mobile.sdk.api.types.NeonFileDefaultMode
import com.telmerex.mobile.sdk.api.types.NeonFileParameter
import com.telmerex.mobile.sdk.api.types.RfInterface

internal class TelmerexCredentialProvider(applicationContext: Context, badgeConfig: BadgeConfig) : AbstractTelmerexProvider<TelmerexBadgeFile>(applicationContext, badgeConfig) {

    override fun findDeployedFile(inputFile: BadgeFile): TelmerexBadgeFile? {
        return when {
            // A file that is already a TelmerexBadgeFile is returned as is, without a lookup.
            inputFile is TelmerexBadgeFile -> inputFile
            else -> super.findDeployedFile(inputFile)
        }
    }

    override fun activateFile(badgeFile: BadgeFile, activity: Activity) {
        // The SDK check comes before the lookup, so a missing SDK throws even for a file that
        // would not be found.
        val telmerexApiManager = getSdkManager() ?: throw BadgeException(BadgeErrorCode.TELMEREX_SDK_NOT_AVAILABLE)
        val deployedFile = findDeployedFile(badgeFile)
        // When no deployed file is found, the call returns silently and the listener gets no
        // event.
        if (deployedFile != null) {
            try {
                telmerexApiManager.setNeonFileActive(deployedFile.neonFile, true)
                // Only TRIGGER files are also made default-active for LC_PROJECT_DEFAULT. Other
                // usage modes only get the active flag.
                if (deployedFile.usageMode == BadgeFile.UsageMode.TRIGGER) {
                    telmerexApiManager.setNeonFileDefaultActive(
                        deployedFile.neonFile,
                        NeonFileDefaultMode.LC_PROJECT_DEFAULT,
                        true
                    )
                }
            } catch (e: Exception) {
                // Throwing here skips the listener call below, so the listener only hears about a
                // successful activation.
                throw e.toBadgeException()
            }
            getListener()?.readerBadgeActivated(deployedFile, true, null)
        }
    }

    //region AUTHENTICATION
    private val passwordRequestTag = "TELMEREX_READER_PASSWORD_REQUEST"

    /**
     * Puts the interface value in the reference so authenticate can send the password back to the
     * same interface. For example, "TELMEREX_READER_PASSWORD_REQUEST:2" names the interface whose
     * value is 2.
     */
    private fun buildReference(rfInterface: RfInterface): String {
        return "$passwordRequestTag:${rfInterface.value}"
    }

    /**
     * Returns null for a reference with the wrong tag, with other than two parts, or whose value
     * has no matching RfInterface. A non-numeric value makes toInt throw, which is caught and also
     * gives null. For example, "TELMEREX_READER_PASSWORD_REQUEST:x" and "a:b:c" both give null.
     */
    private fun parseReference(authenticationReference: String): RfInterface? {
        return try {
            val parts = authenticationReference.split(":")
            if (parts.size == 2 && parts.first() == passwordRequestTag) {
                RfInterface.values().find { it.value == parts.last().toInt() }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The reader's password bytes, if any, are decoded as UTF-8 and passed along, and PASSWORD is
     * offered as the only method.
     */
    override fun readerPasswordRequestEvent(password: ByteArray?, rfInterface: RfInterface) {
        val authenticationReference = buildReference(rfInterface)
        var passwordAsString: String? = null
        if (password != null) {
            passwordAsString = String(password, Charsets.UTF_8)
        }
        getListener()?.authenticationRequired(authenticationReference, listOf(BadgeFileAuthenticationMethod.PASSWORD), passwordAsString)
    }

    /**
     * Never throws. Every failure is reported as authenticationResult(false, …) with error data,
     * including an unparseable reference, a null password or a missing SDK. Success is reported as
     * soon as sendPasswordToReader returns without throwing.
     */
    override fun authenticate(authenticationReference: String, authentication: BadgeFileAuthentication) {
        try {
            val rfInterface = parseReference(authenticationReference) ?: throw BadgeException(BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED)
            val password = authentication.password ?: throw BadgeException(BadgeErrorCode.BADGE_FILE_WRONG_AUTHENTICATION)
            val telmerexApiManager = getSdkManager() ?: throw BadgeException(BadgeErrorCode.TELMEREX_SDK_NOT_AVAILABLE)
            // Kotlin's toByteArray encodes as UTF-8 by default, which matches the decoding in
            // readerPasswordRequestEvent.
            telmerexApiManager.sendPasswordToReader(password.toByteArray(), rfInterface)
            getListener()?.authenticationResult(true)
        } catch (e: Exception) {
            getListener()?.authenticationResult(false, e.toBadgeErrorData())
        }
    }

    /**
     * Checks the same reference and password conditions that authenticate checks first, without
     * contacting the SDK.
     */
    override fun supportsAuthentication(authenticationReference: String, authentication: BadgeFileAuthentication): Boolean {
        return parseReference(authenticationReference) != null && authentication.password != null
    }
    //endregion

    //region REQUEST
    private fun requestA2aFile(badgeCode: String) {
        // The a2a and Go requests resolve their file name through requestFileDefinitionName and
        // pass a definition key. The Norseman request uses the fixed name "requestMAC" with no
        // definition key.
        registerFile(badgeCode, requestFileDefinitionName("any2any_request"), "a2aRegistrationKey", "any2any_request")
    }

    private fun requestTelmerexGoFile(badgeCode: String) {
        registerFile(badgeCode, requestFileDefinitionName("requestGo"), "registrationKey", "requestGo")
    }

    private fun requestNorsemanFile(badgeCode: String) {
        registerFile(badgeCode, "requestMAC", "MACRegistrationKey")
    }
    //endregion

    override fun deactivateFile(badgeFile: BadgeFile) {
        // Only the active flag is cleared here. A default-active setting made by activateFile is
        // left as it is.
        val telmerexApiManager = getSdkManager() ?: throw BadgeException(BadgeErrorCode.TELMEREX_SDK_NOT_AVAILABLE)
        val deployedFile = findDeployedFile(badgeFile)
        if (deployedFile != null) {
            try {
                telmerexApiManager.setNeonFileActive(deployedFile.neonFile, false)
            } catch (e: Exception) {
                throw e.toBadgeException()
            }
            getListener()?.readerBadgeDeactivated(deployedFile, true, null)
        }
    }

    //region RAW_FILES
    private var rawFileMap: Map<String, TelmerexRawFile> = mapOf()

    private fun findRawFile(rawFile: BadgeRawFile): TelmerexRawFile? {
        // A TelmerexRawFile is used directly. Any other file is looked up by id in the map filled by
        // the last getRawFiles call, which is empty before the first call.
        return if (rawFile is TelmerexRawFile) rawFile else if (!supportsRawFileType(rawFile.fileType)) null else rawFileMap[rawFile.id]
    }

    override fun supportsRawFileType(type: BadgeRawFile.FileType): Boolean {
        return type == BadgeRawFile.FileType.TELMEREX
    }

    /**
     * The map is refreshed only when the SDK manager is available and the listing succeeds.
     * Otherwise the earlier map is returned, which is empty before the first success. If two files
     * share an id, associateBy keeps the last one.
     */
    override val rawFiles: List<BadgeRawFile> get() {
        try {
            val telmerexApiManager = getSdkManager()
            if (telmerexApiManager != null) {
                val rawFiles = telmerexApiManager.allNeonFiles.map { TelmerexRawFile(it) }
                rawFileMap = rawFiles.associateBy { it.neonFile.toBadgeId() }
            }
        } catch (e: Exception) { }

        return rawFileMap.values.toList()
    }

    /**
     * For files that are not TelmerexRawFile instances, support depends on rawFiles having been
     * read at least once.
     */
    override fun supportsRawFile(file: BadgeRawFile): Boolean {
        return findRawFile(file) != null
    }

    override fun requestRawFile(file: BadgeRawFile, params: Map<String, String>) {
        val telmerexApiManager = getSdkManager() ?: throw BadgeException(BadgeErrorCode.TELMEREX_SDK_NOT_AVAILABLE)
        val deployedFile = findRawFile(file) ?: throw BadgeException(BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED)
        // Each params entry becomes one NeonFileParameter, in the map's iteration order.
        val neonFileParameters = ArrayList<NeonFileParameter>(params.size)
        for ((parameterId, parameterValue) in params) {
            neonFileParameters.add(NeonFileParameter(parameterId, parameterValue))
        }
        telmerexApiManager.requestAddNeonFile(deployedFile.neonFile, neonFileParameters)
    }

    override fun setRawFileActive(file: BadgeRawFile, isActive: Boolean, defaultMode: Int?) {
        val telmerexApiManager = getSdkManager() ?: throw BadgeException(BadgeErrorCode.TELMEREX_SDK_NOT_AVAILABLE)
        // A file that cannot be resolved is ignored without an error. Unlike activateFile, SDK
        // exceptions here are not converted.
        val deployedFile = findRawFile(file)
        if (deployedFile != null) {
            // defaultMode is compared with each enum's int value. A match sets the matching
            // default-active flag, while null or any other number sets the plain active flag.
            when (defaultMode) {
                NeonFileDefaultMode.LC_PROJECT_DEFAULT.value -> telmerexApiManager.setNeonFileDefaultActive(
                    deployedFile.neonFile,
                    NeonFileDefaultMode.LC_PROJECT_DEFAULT,
                    isActive
                )
                NeonFileDefaultMode.MOBILE_APP_DEFAULT.value -> telmerexApiManager.setNeonFileDefaultActive(
                    deployedFile.neonFile,
                    NeonFileDefaultMode.MOBILE_APP_DEFAULT,
                    isActive
                )
                else -> telmerexApiManager.setNeonFileActive(deployedFile.neonFile, isActive)
            }
        }
    }
    //endregion

    override fun supportsFileType(badgeCode: String, type: BadgeFile.CardTypes): Boolean {
        // Both conditions must hold: a supported card type and a badge code that BadgeCode.parse
        // accepts.
        return type in listOf(
            BadgeFile.CardTypes.NORSEMAN,
            BadgeFile.CardTypes.LEGICGO,
            BadgeFile.CardTypes.TELMEREX_CONNECT
        ) && BadgeCode.parse(badgeCode) != null
    }

    override fun requestFile(badgeCode: String, type: BadgeFile.CardTypes) {
        when (type) {
            BadgeFile.CardTypes.NORSEMAN -> requestNorsemanFile(badgeCode)
            BadgeFile.CardTypes.LEGICGO -> requestTelmerexGoFile(badgeCode)
            BadgeFile.CardTypes.TELMEREX_CONNECT -> requestA2aFile(badgeCode)
            else -> {
                getListener()?.badgeFileAddFailed(badgeCode, BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED)
            }
        }
    }

    /**
     * Check order matters. A file with both a2aLegicConnect and a2aTelmerexGo maps to TELMEREX_CONNECT.
     * Files without a file id are never mapped.
     */
    override fun mapToBadgeFile(file: NeonFile, allFiles: List<NeonFile>): TelmerexBadgeFile? {
        return when {
            !file.hasFileId() -> null
            file.hasMetaDataValue("a2aLegicConnect") -> TelmerexBadgeFile(file, BadgeFile.CardTypes.TELMEREX_CONNECT)
            file.hasMetaDataValue("a2aTelmerexGo") -> TelmerexBadgeFile(file, BadgeFile.CardTypes.LEGICGO)
            // Norseman files that also carry a site name are not mapped
            file.hasMetaDataValue("MACRegistrationKey") && file.hasMetaDataValue("siteName") -> null
            // Reached only for files that have neither connect nor Go metadata and have no
            // siteName.
            file.hasMetaDataValue("MACRegistrationKey") -> TelmerexBadgeFile(file, BadgeFile.CardTypes.NORSEMAN)
            else -> null
        }
    }

    /**
     * An unparseable code is reported through badgeFileAddFailed, and no request is sent.
     * Otherwise the registration key is sent as the single parameter under parameterKey, with the
     * project id passed separately to requestTelmerexFile.
     */
    private fun registerFile(badgeCode: String, fileName: String, parameterKey: String, fileDefinitionKey: String? = null) {
        val parsedCode = BadgeCode.parse(badgeCode)
        if (parsedCode == null) {
            getListener()?.badgeFileAddFailed(badgeCode, BadgeErrorCode.BADGE_FILE_NOT_SUPPORTED)
            return
        }
        super.requestTelmerexFile(
            badgeCode,
            fileName,
            parsedCode.projectId,
            listOf(NeonFileParameter(parameterKey, parsedCode.registrationKey)),
            fileDefinitionKey
        )
    }

}

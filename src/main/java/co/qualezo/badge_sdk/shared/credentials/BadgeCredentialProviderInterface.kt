/*
 * Declares the contract for a credential provider that exposes badge files and raw files,
 * activates and deactivates them, and reports events through a BadgeEventListener. The lifecycle
 * is tracked by isInitialized and isStarted and driven by startSdk and deInitialize. The raw-file
 * and authentication members have defaults that return an empty list, return false or do nothing.
 * Providers without those features can therefore leave them unimplemented.
 */
package co.qualezo.badge_sdk.shared.credentials

import android.app.Activity
import co.qualezo.badge_sdk.shared.BadgeException
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthentication
import com.telmerex.mobile.sdk.api.exception.SdkException

interface BadgeCredentialProviderInterface
{
    val isInitialized: Boolean
    val isStarted: Boolean
	val files: List<BadgeFile>
	val rawFiles: List<BadgeRawFile> get() = emptyList()
	// This checks a specific file, while supportsFileType checks a badge code and card type
	// combination.
	fun supportsFile(badgeFile: BadgeFile): Boolean
	fun requestFile(badgeCode: String, type: BadgeFile.CardTypes)
	@Throws(BadgeException::class)
	fun requestRawFile(file: BadgeRawFile, params: Map<String, String>) {}
	fun supportsFileType(badgeCode: String, type: BadgeFile.CardTypes): Boolean
	fun supportsRawFile(file: BadgeRawFile): Boolean { return false }
	fun supportsRawFileType(type: BadgeRawFile.FileType): Boolean { return false }
	fun authenticate(authenticationReference: String, authentication: BadgeFileAuthentication) {}
	fun supportsAuthentication(authenticationReference: String, authentication: BadgeFileAuthentication): Boolean { return false }
	fun refreshFiles()
	@Throws(BadgeException::class, SdkException::class)
	fun setRawFileActive(file: BadgeRawFile, active: Boolean, mode: Int? = null) {}
	@Throws(BadgeException::class)
	fun activateFile(badgeFile: BadgeFile, activity: Activity)
	@Throws(BadgeException::class)
	fun deactivateFile(badgeFile: BadgeFile)
	// Reports through its Boolean result whether the SDK started.
	fun startSdk(): Boolean
	fun deInitialize()
	fun setListener(listener: BadgeEventListener)
}

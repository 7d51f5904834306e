package co.qualezo.badge_sdk.shared.credentials

import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeErrorData
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthenticationMethod

/**
 * Interface, um über Events zu informieren.
 */
interface BadgeEventListener
{
	/**
	 * Event wird ausgelöst, wenn eine Karte erfolgreich hinzugefügt wurde.
	 * @param badgeCode Der Badge Code
	 * @param badgeFileId Die ID der zugeordneten File
	 */
	fun badgeFileAdded(badgeCode: String, badgeFileId: String)

	/**
	 * Event wird ausgelöst, wenn eine Karte nicht hinzugefügt werden konnte.
	 * @param badgeCode Der Badge Code
	 * @param errorCode Grund, warum die File nicht hinzugefügt werden konnte
	 */
	fun badgeFileAddFailed(badgeCode: String, errorCode: BadgeErrorCode)

	/**
	 * Event wird ausgelöst, wenn sich der Status von Karten ändert (z.B. durch einen Read)
	 *
	 */
	fun badgeFilesUpdated()

	fun badgeFilesSynced(success: Boolean)

	/**
	 * Event wird ausgelöst, wenn sich ein neuer Badge Reader verbindet
	 */
	fun readerConnectedPoll()

	/**
	 * Event wird ausgelöst, wenn ein Reader einen Badge gelesen hat
	 * @param badgeFile die gelesene File
	 * @param success Gibt an, ob der Lesevorgang erfolgreich durchgeführt wurde
	 * @param accessObjectName Name des Zutrittsobjekts
	 * @param error ggf. weitere Daten zum Fehler etc.
	 */
	fun readerBadgeRead(badgeFile: BadgeFile, success: Boolean, accessObjectName: String? = null, error: BadgeErrorData? = null)

	// error defaults to null, so callers may omit it. Overrides inherit this default and may not
	// restate it.
	fun readerBadgeActivated(badgeFile: BadgeFile, success: Boolean, error: BadgeErrorData? = null)

	fun readerBadgeDeactivated(badgeFile: BadgeFile, success: Boolean, error: BadgeErrorData? = null)

	// The same reference string is the first argument of authenticate and supportsAuthentication
	// in the provider interface. data defaults to null.
	fun authenticationRequired(authenticationReference: String, supportedMethods: List<BadgeFileAuthenticationMethod>, data: String? = null)

	// error defaults to null, so it may be omitted on success.
	fun authenticationResult(success: Boolean, error: BadgeErrorData? = null)
}

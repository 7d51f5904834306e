/*
 * Abstract serializable base for a provider's badge file. The card type is fixed at construction.
 * Subclasses supply the identity, activation state, holder check, usage mode, credential type and
 * display data.
 */
package co.qualezo.badge_sdk.shared.credentials

import java.io.Serializable

abstract class BadgeFile(val cardType: CardTypes): Serializable
{
	enum class CardTypes(){
		DORMAKABA, SWITCHTECH, NORSEMAN, LEGICGO, TELMEREX_CONNECT, BRIVO, HID
	}

	enum class CredentialType()
	{
		USER,
		ADMIN,
		ADMIN_UPGRADABLE
	}

	// TOGGLE and TRIGGER are the two usage modes a file can report through usageMode.
	enum class UsageMode()
	{
		TOGGLE,
		TRIGGER
	}

	abstract val id: String
	abstract val isActivated: Boolean
	// Takes Any, so each subclass decides which holder types it recognises.
	abstract fun isHolder(holder: Any): Boolean
	abstract val usageMode: UsageMode
	abstract val credentialType: CredentialType
	abstract val badgeImage: String?
	abstract val badgeImageUrl: String?
	abstract val badgeTitle: String
	abstract val badgeCode: String
	abstract val triggerDeactivateTime: Int
	abstract val triggerDisconnectAfterBadgeRead: Boolean
}

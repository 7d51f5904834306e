/*
 * Adapts a Telmerex NeonFile to the shared BadgeFile model by reading each badge property from the
 * file's metadata, with a fallback when a key is missing. Nothing is cached: every getter queries
 * the wrapped file again on each access. Because _neonFile is a mutable var, swapping it changes
 * every property at once, including id, isActivated and the isHolder match.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex.internal

import co.qualezo.badge_sdk.credential_providers.telmerex.badgeFileId
import co.qualezo.badge_sdk.shared.credentials.BadgeFile
import co.qualezo.badge_sdk.shared.credentials.BadgeFile.CardTypes
import co.qualezo.badge_sdk.shared.credentials.BadgeFile.CredentialType
import co.qualezo.badge_sdk.shared.credentials.BadgeFile.UsageMode
import com.telmerex.mobile.sdk.api.types.NeonFile

internal class TelmerexBadgeFile(var _neonFile: NeonFile, _cardType: CardTypes) : BadgeFile(_cardType) {

    val neonFile: NeonFile
        get() = _neonFile

    //region BADGE_FILE_FIELDS
    override val id: String get() = neonFile.badgeFileId()
    override val isActivated: Boolean get() = neonFile.isActivated
    /**
     * A missing key gives TRIGGER. A stored value is uppercased before valueOf, so "trigger" maps
     * to TRIGGER. A name with no matching enum constant throws and is caught, which also gives
     * TRIGGER.
     */
    override val usageMode: UsageMode get() =
        when {
            neonFile.hasMetaDataValue("a2aUsageMode") -> {
                try {
                    UsageMode.valueOf(neonFile.getMetaDataStringValue("a2aUsageMode").uppercase())
                } catch (e: Exception) {
                    UsageMode.TRIGGER
                }
            }
            else -> UsageMode.TRIGGER
        }
    override val credentialType: CredentialType get() = CredentialType.USER
    /**
     * NORSEMAN and LEGICGO both read MACRegistrationKey, while TELMEREX_CONNECT reads
     * a2aRegistrationKey. Each pairs its key with lcProjectId before converting to a key string.
     * Any other card type, or a missing key, gives an empty string.
     */
    override val badgeCode: String get() =
        when {
            cardType == CardTypes.NORSEMAN && neonFile.hasMetaDataValue("MACRegistrationKey") -> {
                BadgeCode(
                    registrationKey = neonFile.getMetaDataStringValue("MACRegistrationKey"),
                    projectId = neonFile.lcProjectId
                ).toKeyString()
            }
            cardType == CardTypes.LEGICGO && neonFile.hasMetaDataValue("MACRegistrationKey") -> {
                BadgeCode(
                    registrationKey = neonFile.getMetaDataStringValue("MACRegistrationKey"),
                    projectId = neonFile.lcProjectId
                ).toKeyString()
            }
            cardType == CardTypes.TELMEREX_CONNECT && neonFile.hasMetaDataValue("a2aRegistrationKey") -> {
                BadgeCode(
                    registrationKey = neonFile.getMetaDataStringValue("a2aRegistrationKey"),
                    projectId = neonFile.lcProjectId
                ).toKeyString()
            }
            else -> ""
        }

    override val badgeTitle: String get() =
        when {
            neonFile.hasMetaDataValue("a2aTitle") -> neonFile.getMetaDataStringValue("a2aTitle")
            else -> neonFile.displayName
        }

    override val badgeImageUrl: String? get() =
        when {
            neonFile.hasMetaDataValue("a2aImageUrl") -> neonFile.getMetaDataStringValue("a2aImageUrl")
            else -> null
        }

    /**
     * The checks run in a fixed order, and the first key present wins even if later keys also
     * exist. If none of the keys is present, the icon data is used, and a blank icon gives null.
     */
    override val badgeImage: String? get() =
        when {
            neonFile.hasMetaDataValue("a2aImage") -> neonFile.getMetaDataBase64BinaryValue("a2aImage")
            neonFile.hasMetaDataValue("MAC_FrontImage") -> neonFile.getMetaDataBase64BinaryValue("MAC_FrontImage")
            neonFile.hasMetaDataValue("MAC_BackImage") -> neonFile.getMetaDataBase64BinaryValue("MAC_BackImage")
            else -> {
                if (neonFile.iconData.isBlank()) null else neonFile.iconData
            }
        }

    /**
     * Matches only a NeonFile that is equal, under NeonFile's own equals, to the file currently
     * held.
     */
    override fun isHolder(obj: Any): Boolean {
        return obj is NeonFile && obj == neonFile
    }
    //endregion

    override val triggerDeactivateTime: Int get() = 5
    override val triggerDisconnectAfterBadgeRead: Boolean get() = true
}

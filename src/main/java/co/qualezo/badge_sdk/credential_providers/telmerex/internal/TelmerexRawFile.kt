/*
 * Reads each badge property straight from the wrapped NeonFile on every access, with nothing
 * cached here. The id comes from toBadgeId, and the details map flattens the file's fields and
 * metadata into plain values.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex.internal

import co.qualezo.badge_sdk.shared.credentials.BadgeRawFile
import co.qualezo.badge_sdk.shared.helper.toHexString
import com.telmerex.mobile.sdk.api.types.NeonFile
import com.telmerex.mobile.sdk.api.types.NeonFileMetaValueType

/**
 * Exposes a NeonFile as a BadgeRawFile of type TELMEREX.
 */
internal class TelmerexRawFile(val neonFile: NeonFile) :
    BadgeRawFile(FileType.TELMEREX) {

    override val id: String get() {
        // Example: definition name d and project 7 give d, a colon, the hex file id, a colon and
        // 7. The id therefore holds two colons, and BadgeCode.parse would reject it.
        return neonFile.toBadgeId()
    }

    override val isActivated: Boolean get() {
        return neonFile.isActivated
    }

    /**
     * Metadata entries are split by value type into three maps (string, long and base64), each
     * keyed by the metadata key. An entry of any other type appears in none of them. fileState and
     * activeRfInterfaces are reduced to their value fields.
     */
    override val details: Map<String, Any> get() {
        return mapOf(
            "fileId" to neonFile.fileId.toHexString(),
            "fileDefinitionName" to neonFile.fileDefinitionName,
            "lcProjectId" to neonFile.lcProjectId,
            "fileState" to neonFile.fileState.value,
            "displayName" to neonFile.displayName,
            "description" to neonFile.description,
            "iconData" to neonFile.iconData,
            "containsVcp" to neonFile.containsVcp(),
            "activeRfInterfaces" to neonFile.activeRfInterfaces.map { it.value },
            "metaDataString" to neonFile.metaData
                .filterValues { it.type == NeonFileMetaValueType.stringValue }
                .mapValues { it.value.stringValue },
            "metaDataLong" to neonFile.metaData
                .filterValues { it.type == NeonFileMetaValueType.longValue }
                .mapValues { it.value.longValue },
            "metaDataBase64" to neonFile.metaData
                .filterValues { it.type == NeonFileMetaValueType.base64Value }
                .mapValues { it.value.base64binaryValue },
            "isMobileAppDefault" to neonFile.isMobileAppDefault,
            "isLcProjectDefault" to neonFile.isLcProjectDefault
        )
    }
}

package co.qualezo.badge_sdk.credential_providers.telmerex

import co.qualezo.badge_sdk.shared.helper.toHexString
import com.telmerex.mobile.sdk.api.types.NeonFile

// Hex string of the file id followed by the TELMEREX project id.
fun NeonFile.badgeFileId(): String {
    val fileHex = fileId.toHexString()
    // The project id comes after the last colon, which TelmerexNeonFileBadge.getProjectId reads.
    return "$fileHex:$lcProjectId"
}

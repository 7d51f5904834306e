/*
 * Pending add record that also keeps the requested definition name and, once a change event
 * reports it, the matching NeonFile.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex

import com.telmerex.mobile.sdk.api.types.NeonFile
import java.util.Date

class TelmerexNeonFileBadge(
    val fileDefinitionName: String,
    badgeCode: String,
    status: ProvisionState,
    started: Date,
    existingIds: Set<String>
) : TelmerexBadgeRecord(badgeCode, status, started, existingIds) {

    var neonFile: NeonFile? = null

    fun getProjectId(): Long {
        // Takes the text after the last colon, so key:42 gives 42. A non-numeric tail throws
        // NumberFormatException.
        return getBadgeCode().split(":").last().toLong()
    }
}

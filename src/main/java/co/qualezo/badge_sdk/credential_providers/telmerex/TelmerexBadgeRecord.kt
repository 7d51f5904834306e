/*
 * Base record for one badge add request: its badge code, a status changed through setStatus, its
 * start time, and a set of existing file ids.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex

import java.util.Date

abstract class TelmerexBadgeRecord(
    private val badgeCode: String,
    private var status: ProvisionState,
    private var started: Date,
    private var existingIds: Set<String>
) {
    fun getBadgeCode(): String = badgeCode
    fun getStatus(): ProvisionState = status
    fun setStatus(status: ProvisionState) { this.status = status }
    fun getStarted(): Date = started
    fun getExistingIds(): Set<String> = existingIds
}

package co.qualezo.badge_sdk.credential_providers.telmerex

import java.util.Date

/**
 * Provisioning record keyed by badgeCode; other fields stay mutable.
 */
abstract class TelmerexBadgeRecord(
    val badgeCode: String,
    var status: ProvisionState,
    var started: Date,
    var existingIds: Set<String>
)

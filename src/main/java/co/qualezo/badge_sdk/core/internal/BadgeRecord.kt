/*
 * Pairs a badge file and slot with a mutable session status, a creation time set at construction
 * and a sync time that stays null until assigned.
 */
package co.qualezo.badge_sdk.core.internal

import co.qualezo.badge_sdk.shared.credentials.BadgeFile

import java.util.Date

class BadgeRecord(val badgeFile: BadgeFile, val slot: Int, var status: SessionState) {
    var createdDate: Date = Date()
    var syncedAt: Date? = null
}

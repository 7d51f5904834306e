/*
 * Lists the lifecycle states a badge credential can report; BadgeCredential parcels them by name.
 */
package co.qualezo.badge_sdk.shared.model

public enum class BadgeCredentialStatus {
    NEW,
    AVAILABLE,
    DEPLOYED,
    REMOVED,
    ERROR,
    UNKNOWN
}

/*
 * Names three authentication kinds, matching BadgeFileAuthentication's three fields.
 */
package co.qualezo.badge_sdk.shared.model

enum class BadgeFileAuthenticationMethod {
    PASSWORD, PIN, BIOMETRIC
}

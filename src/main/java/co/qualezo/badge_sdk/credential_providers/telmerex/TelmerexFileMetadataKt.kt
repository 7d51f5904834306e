@file:JvmName("TelmerexFileMetadataKt")

package co.qualezo.badge_sdk.credential_providers.telmerex

/**
 * Top-level const, seen from Java as a static field of TelmerexFileMetadataKt.
 */
const val TELMEREX_CONNECT_REQUEST_FILE_NAME_PREFIX = "any2any_request"

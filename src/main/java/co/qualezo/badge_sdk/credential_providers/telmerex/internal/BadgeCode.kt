/*
 * Pairs a registration key with a project id and converts between that pair and its text form
 * key:projectId.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex.internal

internal data class BadgeCode (
    val registrationKey: String,
    val projectId: Long
) {
    fun toKeyString(): String {
        return "$registrationKey:$projectId"
    }

    companion object {
        // Expects "<registrationKey>:<projectId>" with exactly one separator.
        fun parse(badgeCode: String): BadgeCode? {
            val separators = badgeCode.filter { c -> c == ':' }
            if (separators.length != 1) {
                return null
            }

            val parts = badgeCode.split(":")
            try {
                val key = parts.first()
                // abc:42 parses to key abc and project 42. abc:x fails toLong, and the catch turns
                // that into null.
                val projectId = parts.last().toLong()
                return BadgeCode(key, projectId)
            } catch (e: Exception) {
                return null
            }
        }
    }
}

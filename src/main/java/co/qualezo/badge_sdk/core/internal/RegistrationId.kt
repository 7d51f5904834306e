/*
 * Identifies a user by registration type and id, serializable with kotlinx.serialization, and
 * turns that pair into request parameters.
 */
package co.qualezo.badge_sdk.core.internal

import kotlinx.serialization.Serializable

@Serializable
data class RegistrationId(
    val type: RegistrationType,
    val userId: String
) {
    /**
     * Gives a single-entry map whose key depends on the type, for example PHONE with userId "123"
     * gives phoneNumber=123; the id itself is passed unchanged.
     */
    fun toParameterMap(): Map<String, String> {
        return when (type) {
            RegistrationType.PHONE -> mapOf("phoneNumber" to userId)
            RegistrationType.EMAIL -> mapOf("email" to userId)
            RegistrationType.CUSTOM -> mapOf("customId" to userId)
        }
    }
}

/*
 * Holds a nullable public id and an app id that defaults to zero.
 */
package co.qualezo.badge_sdk.core.internal.model

data class TelmerexDataModel(
    var public_id: String? = null,
    var app_id: Long = 0
)

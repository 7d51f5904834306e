/*
 * Holds the badge SDK's settings: an environment name, an API server URL and key, and the telmerex
 * server, app id and login. fromContext reads each value from string resources and passes them to
 * fromValues, so both paths share one set of checks. Any missing value or non-https URL ends in a
 * BadgeException with INVALID_CONFIG.
 */
package co.qualezo.badge_sdk.shared

import android.content.Context
import co.qualezo.badge_sdk.shared.helper.ConfigHelper
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import kotlinx.serialization.Serializable

/**
 * Marked serializable so kotlinx.serialization can encode and decode all seven fields; a decoded
 * config goes through the constructor and so skips the checks in fromValues.
 */
@Serializable
data class BadgeConfig(
    val envName: String,
    val apiServerUrl: String,
    val apiKey: String,
    val telmerexServerUrl: String,
    val telmerexAppId: Long,
    val telmerexUsername: String,
    val telmerexPassword: String
) {
    companion object {
        /**
         * Every parameter defaults to null, so any argument the caller leaves out makes the build
         * fail instead of taking a default.
         */
        fun fromValues(
            envName: String? = null,
            apiServerUrl: String? = null,
            apiKey: String? = null,
            telmerexServerUrl: String? = null,
            telmerexAppId: Long? = null,
            telmerexUsername: String? = null,
            telmerexPassword: String? = null
        ): BadgeConfig {
            return BadgeConfig(
                envName = envName ?: throw BadgeException( BadgeErrorCode.INVALID_CONFIG ),
                apiServerUrl = if (apiServerUrl?.startsWith("https://") == true) apiServerUrl else null
                    ?: throw BadgeException( BadgeErrorCode.INVALID_CONFIG ),
                apiKey = apiKey ?: throw BadgeException( BadgeErrorCode.INVALID_CONFIG ),
                telmerexServerUrl = if (telmerexServerUrl?.startsWith("https://") == true) telmerexServerUrl else null
                    ?: throw BadgeException( BadgeErrorCode.INVALID_CONFIG ),
                telmerexAppId = telmerexAppId ?: throw BadgeException( BadgeErrorCode.INVALID_CONFIG ),
                telmerexUsername = telmerexUsername ?: throw BadgeException( BadgeErrorCode.INVALID_CONFIG ),
                telmerexPassword = telmerexPassword ?: throw BadgeException( BadgeErrorCode.INVALID_CONFIG )
            )
        }

        /**
         * keyPrefix lets callers read another set of resource names; the presence, URL and number
         * checks all happen in fromValues.
         */
        fun fromContext(context: Context, keyPrefix: String? = null): BadgeConfig {
            // With the default prefix, the env name key is "co.qualezo.badge_sdk.env_name".
            val prefix = keyPrefix ?: "co.qualezo"
            // The telmerex keys have no "badge_sdk" segment. A non-numeric app id becomes null
            // through toLongOrNull and so fails as INVALID_CONFIG.
            return fromValues(
                envName = ConfigHelper.getResString(
                    context,
                    "$prefix.badge_sdk.env_name"
                ),
                apiServerUrl = ConfigHelper.getResString(
                    context,
                    "$prefix.badge_sdk.device_id_api_server"
                ),
                apiKey = ConfigHelper.getResString(
                    context,
                    "$prefix.badge_sdk.device_id_api_key"
                ),
                telmerexServerUrl = ConfigHelper.getResString(
                    context,
                    "$prefix.telmerex_server"
                ),
                telmerexUsername = ConfigHelper.getResString(
                    context,
                    "$prefix.telmerex_username"
                ),
                telmerexPassword = ConfigHelper.getResString(
                    context,
                    "$prefix.telmerex_password"
                ),
                telmerexAppId = ConfigHelper.getResString(
                    context,
                    "$prefix.telmerex_app_id"
                )?.toLongOrNull()
            )
        }
    }
}

/*
 * Sends device registration and lookup requests to the configured API server through one
 * FuelManager with a 60-second read timeout. Both requests use the current URL and key, which the
 * constructor copies from config and updateConfig replaces. Each request reports only a success
 * flag or a BadgeErrorData to the caller's completion.
 */
package co.qualezo.badge_sdk.core.internal

import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.badge_sdk.shared.helper.ApiHelper
import co.qualezo.badge_sdk.shared.model.BadgeErrorData
import com.github.kittinunf.fuel.core.FuelManager
import org.json.JSONObject

class DeviceClient(var config: BadgeConfig?) {

    /**
     * With a null config, the URL and key stay empty until updateConfig sets them.
     */
    private var apiUrl: String = config?.apiServerUrl ?: ""
    private var apiKey: String = config?.apiKey ?: ""
    private val fuelManager = FuelManager().apply {
        timeoutReadInMillisecond = 60000 // Timeout in 60 seconds.
      }

    /**
     * Only later requests see the new values, and the config property itself is left unchanged.
     */
    fun updateConfig(config: BadgeConfig) {
        this.apiUrl = config.apiServerUrl
        this.apiKey = config.apiKey
    }

    fun registerDevice(id: String, completion: (success: Boolean, error: BadgeErrorData?) -> Unit) {
        val params = JSONObject()
        params.put("id", id)

        // The response body is ignored, so any successful result reports true, and a failure is
        // converted into BadgeErrorData.
        fuelManager
            .post("$apiUrl/devices/")
            .header(ApiHelper.getDefaultHeaders(this.apiKey))
            .body(params.toString())
            .responseString { request, response, result ->
                result.fold({ success -> completion(true, null) }, { error ->
                    val badgeError = ApiHelper.getBadgeErrorData(error)
                    completion(false, badgeError)
                })
            }
    }

    fun fetchDevice(id: String, completion: (success: Boolean, error: BadgeErrorData?) -> Unit) {
        fuelManager
                .get("$apiUrl/devices/$id")
            .header(ApiHelper.getDefaultHeaders(this.apiKey))
            .responseString { request, response, result ->
                result.fold({ success -> completion(true, null) }, { error ->
                    val badgeError = ApiHelper.getBadgeErrorData(error)
                    completion(false, badgeError)
                })
            }
    }
}

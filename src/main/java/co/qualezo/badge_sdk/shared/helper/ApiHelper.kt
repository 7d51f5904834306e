/*
 * Builds the HTTP headers for API requests and turns Fuel request failures into badge error data.
 * Every header function starts from one base map. The key variant adds an API key header when a
 * key is given, and the image variant replaces the JSON content type. The error functions sort
 * network-level exceptions as offline and all others as a general API error, keeping the response
 * status code.
 */
package co.qualezo.badge_sdk.shared.helper

import android.os.Build

import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeErrorData

import com.github.kittinunf.fuel.core.FuelError

import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

internal object ApiHelper {

    /**
     * A null key returns only the base headers; otherwise the key header is added to them.
     */
    fun getDefaultHeaders(apiKey: String?): Map<String, String> =
        apiKey?.let { getDefaultHeaders() + ("x-api-key" to apiKey)  } ?: getDefaultHeaders()

    fun getDefaultHeaders(): Map<String, String> = mapOf(
        "Accept" to "application/json",
        "Content-Type" to "application/json; charset=utf-8",
        "Accept-Language" to "${Locale.getDefault().language}-${Locale.getDefault().country}",
        "User-Agent" to "${Build.MANUFACTURER} ${Build.MODEL} any2any android"
    )

    /**
     * The map plus a pair replaces the base JSON Content-Type; a null type falls back to
     * image/jpeg.
     */
    fun getImageHeaders(contentType: String?): Map<String, String> =
        getDefaultHeaders() + ("Content-Type" to when(contentType){
            null -> "image/jpeg"
            else -> contentType
        })

    fun getBadgeErrorData(error: FuelError): BadgeErrorData{
        return BadgeErrorData(
            errorCode = getBadgeErrorCode(error = error),
            statusCode = error.response.statusCode)
    }

    /**
     * Unknown host, refused connection, no route and socket timeout all map to API_OFFLINE; any
     * other exception maps to API_ERROR.
     */
    fun getBadgeErrorCode(error: FuelError): BadgeErrorCode {
        return when(error.exception){
            is UnknownHostException -> BadgeErrorCode.API_OFFLINE
            is ConnectException -> BadgeErrorCode.API_OFFLINE
            is NoRouteToHostException -> BadgeErrorCode.API_OFFLINE
            is SocketTimeoutException -> BadgeErrorCode.API_OFFLINE
            else -> BadgeErrorCode.API_ERROR
        }
    }
}

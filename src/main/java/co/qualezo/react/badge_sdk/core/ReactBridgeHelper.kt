/*
 * Converts between the badge SDK's model objects and React Native bridge maps and arrays, in both
 * directions. Outgoing values go through mapValue, which picks a builder by runtime type.
 * mapIterable and mapMap call mapValue again for each element, so nested lists, maps and models
 * become nested bridge arrays and maps. Incoming ReadableMap and ReadableArray data is read by the
 * find and to functions, which return null on any read or parse failure, except toBadgeRecipient.
 * The object keeps no state beyond its log tag, so calls can come in any order.
 */
package co.qualezo.react.badge_sdk.core

import android.content.Intent
import android.os.Bundle
import android.util.Log

import co.qualezo.badge_sdk.shared.BadgeConfig
import co.qualezo.badge_sdk.shared.credentials.BadgeFile
import co.qualezo.badge_sdk.shared.credentials.BadgeRawFile
import co.qualezo.badge_sdk.shared.helper.toBadgeErrorData
import co.qualezo.badge_sdk.shared.model.BadgeAccount
import co.qualezo.badge_sdk.shared.model.BadgeAccountPartner
import co.qualezo.badge_sdk.shared.model.BadgeAccountUser
import co.qualezo.badge_sdk.shared.model.BadgeCredential
import co.qualezo.badge_sdk.shared.model.BadgeCredentialRecipient
import co.qualezo.badge_sdk.shared.model.BadgeCredentialRecipientPayload
import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommand
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandData
import co.qualezo.badge_sdk.shared.model.BadgeDeviceCommandType
import co.qualezo.badge_sdk.shared.model.BadgeErrorData
import co.qualezo.badge_sdk.shared.model.BadgeFileAuthentication
import co.qualezo.badge_sdk.shared.model.BadgeSubAccount
import co.qualezo.badge_sdk.shared.model.BadgeVoucher

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

import java.util.UUID

object ReactBridgeHelper {
  /**
   * Used only by mapEventExtras when it logs a failure.
   */
  private const val TAG = "BadgeSdkCoreModule"

  // ---------------------------------------------------------------------------------------------
  // Core Mapping Functions
  // ---------------------------------------------------------------------------------------------
  /**
   * Builds a React Native event map holding the action as "type" and the intent extras as "extras".
   */
  fun mapEvent(action: String, intent: Intent): WritableMap {
    val map = Arguments.createMap()
    // Extract Bundle extras or default to empty map.
    val extras = intent.extras?.let { mapEventExtras(it) } ?: Arguments.createMap()
    map.putString("type", action)
    map.putMap("extras", extras)
    return map
  }

  /**
   * Converts a value to a type the React Native bridge accepts.
   * Handles enums, collections, and special types (UUID, etc.) by converting them to appropriate JS primitives.
   */
  fun mapValue(value: Any?): Any? {
    return when (value) {
      is Boolean -> value
      is Double -> value
      is Int -> value
      is String -> value
      is Number -> value.toDouble()
      is UUID -> value.toString()
      is Enum<*> -> value.name  // Convert Enum to String with its name
      is BadgeConfig -> mapBadgeConfig(value)
      is BadgeFile -> mapBadgeFile(value)
      is BadgeRawFile -> mapBadgeRawFile(value)
      is BadgeFileAuthentication -> mapBadgeFileAuthentication(value)
      is BadgeErrorData -> mapBadgeError(value)
      is BadgeAccount -> mapBadgeAccount(value)
      is BadgeSubAccount -> mapBadgeSubAccount(value)
      is BadgeAccountUser -> mapBadgeUser(value)
      is BadgeAccountPartner -> mapBadgePartner(value)
      is BadgeVoucher -> mapBadgeVoucher(value)
      is BadgeDevice -> mapBadgeDevice(value)
      is BadgeDeviceCommand -> mapBadgeDeviceCommand(value)
      is BadgeDeviceCommandData -> mapBadgeDeviceCommandData(value)
      is BadgeCredential -> mapBadgeCredential(value)
      is BadgeCredentialRecipient -> mapBadgeCredentialRecipient(value)
      is Iterable<*> -> mapIterable(value)
      is Map<*, *> -> mapMap(value)
      else -> null
    }
  }

  /**
   * Normalises any Throwable through toBadgeErrorData, so an error sent to JS has the same shape
   * as a BadgeErrorData that goes through mapValue.
   */
  fun mapError(e: Throwable): WritableMap {
    val badgeError = e.toBadgeErrorData()
    return mapBadgeError(badgeError)
  }

  // ---------------------------------------------------------------------------------------------
  // Core Mapping Functions (From RN)
  // ---------------------------------------------------------------------------------------------
  fun findBadgeFile(map: ReadableMap, allBadges: List<BadgeFile>): BadgeFile? {
    try {
      // Matches by equality on the id read from JS, and the first match wins if several files
      // share an id. A failure while reading the map yields null, the same result as no match.
      val badgeFileId = map.getString("id")
      return allBadges.firstOrNull { it.id == badgeFileId }
    } catch (_: Exception) {
      return null
    }
  }

  fun toBadgeRawFile(map: ReadableMap): BadgeRawFile? {
    try {
      // The double-bang assertions and the enum valueOf throw on a missing id or fileType, or on
      // an unknown type name, and the catch below turns that into null instead of a partial file.
      val id = map.getString("id")!!
      val fileTypeString = map.getString("fileType")!!
      val fileType = BadgeRawFile.FileType.valueOf(fileTypeString)
      val isActivated = map.getBoolean("isActivated")
      return ReactBadgeRawFile(fileType, id, isActivated)
    } catch (_: Exception) {
      return null
    }
  }

  fun toBadgeRawFileFlags(array: ReadableArray): Set<Int>? {
    try {
      // A Set drops repeats, so [1, 2, 2] becomes {1, 2}. If any element can't be read as an int,
      // the whole result is null, not the flags read so far.
      val flags = mutableSetOf<Int>()
      for (i in 0 until array.size()) {
        flags.add(array.getInt(i))
      }
      return flags
    } catch (_: Exception) {
      return null
    }
  }

  fun toBadgeAuthentication(map: ReadableMap): BadgeFileAuthentication? {
    try {
      // All three fields are optional, so a map with none of them still gives an authentication
      // with every field null.
      return BadgeFileAuthentication(
        password = map.getString("password"),
        pin = map.getString("pin"),
        biometric = map.getString("biometric")
      )
    } catch (_: Exception) {
      return null
    }
  }

  fun toBadgeDevice(map: ReadableMap): BadgeDevice? {
    try {
      // The id is optional, but a present id must parse as a UUID; a malformed one makes the whole
      // device null.
      val id = map.getString("id")?.let { UUID.fromString(it) }
      val deviceType = map.getInt("deviceType")
      // chipIdHex, serial and productName are required, matching the fields mapBadgeDevice always
      // writes. The version, name and color fields may be null.
      val chipIdHex = map.getString("chipIdHex")!!
      val serial = map.getString("serial")!!
      val productName = map.getString("productName")!!
      val hardwareVersion = map.getString("hardwareVersion")
      val softwareVersion = map.getString("softwareVersion")
      val name = map.getString("name")
      val color = map.getString("color")
      val isInitialized = map.getBoolean("isInitialized")
      val isSynced = map.getBoolean("isSynced")
      return BadgeDevice(
        id = id,
        deviceType = deviceType,
        chipIdHex = chipIdHex,
        serial = serial,
        productName = productName,
        hardwareVersion = hardwareVersion,
        softwareVersion = softwareVersion,
        name = name,
        color = color,
        isInitialized = isInitialized,
        isSynced = isSynced,
      )
    } catch (_: Exception) {
      return null
    }
  }

  fun toBadgeDeviceCommand(map: ReadableMap): BadgeDeviceCommand? {
    try {
      // The command type is required and must equal an enum constant name, which is the form
      // mapBadgeDeviceCommand writes with name.
      val typeString = map.getString("type")!!
      val type = BadgeDeviceCommandType.valueOf(typeString)
      val dataMap = map.getMap("data")
      // The data block is optional, and inside it each field is read on its own with runCatching.
      // A missing or wrongly typed field becomes null without failing the command.
      val data = dataMap?.let { dataMapNonNull: ReadableMap ->
        val time = dataMapNonNull.runCatching { getDouble("time").toLong() }.getOrNull()
        val identifier = dataMapNonNull.runCatching { getString("identifier") }.getOrNull()
        val identifiers =
          dataMapNonNull.runCatching {
            // Each element is turned into text with toString, so non-string entries still produce
            // a string rather than failing the list.
            getArray("identifiers")?.toArrayList()
          }
            .getOrNull()?.map { it.toString() }
        val status = dataMapNonNull.runCatching { getInt("status") }.getOrNull()
        val range = dataMapNonNull.runCatching { getInt("range") }.getOrNull()
        val password = dataMapNonNull.runCatching { getString("password") }.getOrNull()
        // This "type" key inside data is an int and is separate from the command's own string
        // "type".
        val dataType = dataMapNonNull.runCatching { getInt("type") }.getOrNull()
        BadgeDeviceCommandData(
          time = time,
          identifier = identifier,
          identifiers = identifiers,
          status = status,
          range = range,
          password = password,
          type = dataType,
        )
      }
      return BadgeDeviceCommand(type = type, data = data)
    } catch (_: Exception) {
      return null
    }
  }

  fun toBadgeRecipient(map: ReadableMap): BadgeCredentialRecipientPayload {
    // Never returns null: a missing or unreadable email or phone number is simply null in the
    // payload.
    val email = map.runCatching { getString("email") }.getOrNull()
    val phoneNumber = map.runCatching { getString("phoneNumber") }.getOrNull()
    return BadgeCredentialRecipientPayload(email, phoneNumber)
  }


  // ---------------------------------------------------------------------------------------------
  // Helper Mapping Functions for React Native Bridge Compatibility
  // ---------------------------------------------------------------------------------------------
  /**
   * Converts an Android extras Bundle to a WritableMap.
   */
  private fun mapEventExtras(intentExtras: Bundle): WritableMap {
    return try {
      // Every key is kept. Values of types mapValue doesn't handle become null entries in the
      // resulting map.
      val map = intentExtras.keySet().associateWith { intentExtras.get(it) }
      mapMap(map)
    } catch (e: Exception) {
      Log.e(TAG, "mapEventExtras failed: $e", e)
      Arguments.createMap()
    }
  }

  // Helper for Iterable types (List, Set, etc.)
  private fun mapIterable(list: Iterable<*>): WritableArray =
    Arguments.createArray().apply {
      // Null elements are removed before mapping. An element whose mapValue result matches no
      // branch, that is a null from an unsupported type, is silently skipped. For example, [1,
      // null, Any()] becomes [1].
      list.filterNotNull().forEach { item ->
        when (val v = mapValue(item)) {
          is Boolean -> pushBoolean(v)
          is Double -> pushDouble(v)
          is Int -> pushInt(v)
          is String -> pushString(v)
          is ReadableArray -> pushArray(v)
          is ReadableMap -> pushMap(v)
        }
      }
    }

  // Helper for map types
  private fun mapMap(map: Map<*, *>): WritableMap =
    Arguments.createMap().apply {
      // Keys are stringified with toString, so a numeric key 3 becomes "3". The model builders
      // return WritableMap and WritableArray, which the ReadableMap and ReadableArray branches
      // accept.
      map.forEach { (k, v) ->
        val key = k.toString()
        when (val value = mapValue(v)) {
          is Boolean -> putBoolean(key, value)
          is Double -> putDouble(key, value)
          is Int -> putInt(key, value)
          is String -> putString(key, value)
          is ReadableArray -> putArray(key, value)
          is ReadableMap -> putMap(key, value)
          // Unlike mapIterable, an unsupported or null value keeps its key here with a null value.
          null -> putNull(key)
        }
      }
    }

  // ---------------------------------------------------------------------------------------------
  // Specific Model Mapping Functions
  // ---------------------------------------------------------------------------------------------

  private fun mapBadgeConfig(config: BadgeConfig): WritableMap =
    Arguments.createMap().apply {
      // Bridge form of the SDK configuration.
      putString("envName", config.envName)
      putString("apiServerUrl", config.apiServerUrl)
      // The API key and the TELMEREX password are always masked, so the real secrets never cross the
      // bridge.
      putString("apiKey", "****")
      // telmerexAppId is sent as Double because the bridge has no long type.
      putDouble("telmerexAppId", config.telmerexAppId.toDouble())
      putString("telmerexServerUrl", config.telmerexServerUrl)
      putString("telmerexUsername", config.telmerexUsername)
      putString("telmerexPassword", "****")
    }

  private fun mapBadgeFile(badgeFile: BadgeFile): WritableMap =
    Arguments.createMap().apply {
      putString("id", badgeFile.id)
      // Enum fields travel as their constant names. The two image fields are left out when null,
      // so JS sees them as absent, not as null.
      putString("cardType", badgeFile.cardType.name)
      putString("credentialType", badgeFile.credentialType.name)
      putString("badgeCode", badgeFile.badgeCode)
      putString("badgeTitle", badgeFile.badgeTitle)
      putBoolean("isActivated", badgeFile.isActivated)
      putString("usageMode", badgeFile.usageMode.name)
      badgeFile.badgeImage?.let { putString("badgeImage", it) }
      badgeFile.badgeImageUrl?.let { putString("badgeImageUrl", it) }
    }

  private fun mapBadgeRawFile(rawFile: BadgeRawFile): WritableMap =
    Arguments.createMap().apply {
      putString("id", rawFile.id)
      putString("fileType", rawFile.fileType.name)
      putBoolean("isActivated", rawFile.isActivated)
      // The details map is converted with mapMap, so entries of unsupported types arrive as null.
      putMap("details", mapMap(rawFile.details))
    }

  private fun mapBadgeFileAuthentication(authentication: BadgeFileAuthentication): WritableMap =
    Arguments.createMap().apply {
      // Only the factors that are set are written, which mirrors toBadgeAuthentication reading
      // each one as optional.
      authentication.biometric?.let { putString("biometric", it) }
      authentication.password?.let { putString("password", it) }
      authentication.pin?.let { putString("pin", it) }
    }

  private fun mapBadgeError(badgeError: BadgeErrorData): WritableMap =
    Arguments.createMap().apply {
      // errorCode is always present as its enum name. The status fields appear only when the error
      // carries them.
      putString("errorCode", badgeError.errorCode.name)
      badgeError.statusMessage?.let { putString("statusMessage", it) }
      badgeError.statusCode?.let { putInt("statusCode", it) }
      badgeError.statusReasonCode?.let { putInt("statusReasonCode", it) }
    }

  private fun mapBadgeAccount(account: BadgeAccount): WritableMap =
    Arguments.createMap().apply {
      // The user is always written. activeAccount is omitted when null.
      putMap("user", mapBadgeUser(account.user))
      account.activeAccount?.let { putMap("activeAccount", mapBadgeSubAccount(it)) }
      // Each element goes through mapValue, so only elements of a supported type appear in the
      // array.
      putArray("allAccounts", mapIterable(account.allAccounts))
    }

  private fun mapBadgeUser(user: BadgeAccountUser): WritableMap =
    Arguments.createMap().apply {
      // The id is sent as its toString text, since the bridge has no type for it.
      putString("id", user.id.toString())
      putString("email", user.email)
      putString("fullName", user.fullName)
      user.locale?.let { putString("locale", it) }
    }

  private fun mapBadgeSubAccount(customer: BadgeSubAccount): WritableMap =
    Arguments.createMap().apply {
      // Both ids are sent as their toString text.
      putString("customerId", customer.customerId.toString())
      putString("partnerId", customer.partnerId.toString())
      putString("name", customer.name)
      customer.logoUrl?.let { putString("logoUrl", it) }
      putInt("creditsBalance", customer.creditsBalance)
    }

  private fun mapBadgePartner(partner: BadgeAccountPartner): WritableMap =
    Arguments.createMap().apply {
      // logoUrl is omitted when null.
      putString("id", partner.id.toString())
      putString("name", partner.name)
      partner.logoUrl?.let { putString("logoUrl", it) }
    }

  private fun mapBadgeVoucher(voucher: BadgeVoucher): WritableMap =
    Arguments.createMap().apply {
      putString("voucherCode", voucher.voucherCode)
      putString("description", voucher.description)
      putInt("amount", voucher.amount)
      // Redemption details are written only once they are set. redeemedAt is sent as a Double,
      // which suits a numeric timestamp on the JS side.
      voucher.redeemedCustomerId?.let { putString("redeemedCustomerId", it.toString()) }
      voucher.redeemedAt?.let { putDouble("redeemedAt", it.toDouble()) }
    }

  private fun mapBadgeDevice(device: BadgeDevice): WritableMap =
    Arguments.createMap().apply {
      // Writes the same keys toBadgeDevice reads, with optional fields omitted when null, so a
      // device can make the round trip to JS and back.
      device.id?.let { putString("id", it.toString()) }
      putInt("deviceType", device.deviceType)
      putString("chipIdHex", device.chipIdHex)
      putString("serial", device.serial)
      putString("productName", device.productName)
      device.hardwareVersion?.let { putString("hardwareVersion", it) }
      device.softwareVersion?.let { putString("softwareVersion", it) }
      device.name?.let { putString("name", it) }
      device.color?.let { putString("color", it) }
      putBoolean("isInitialized", device.isInitialized)
      putBoolean("isSynced", device.isSynced)
    }

  private fun mapBadgeDeviceCommand(command: BadgeDeviceCommand): WritableMap =
    Arguments.createMap().apply {
      // Writes the type as its enum name, which toBadgeDeviceCommand reads back with valueOf.
      putString("type", command.type.name)
      command.data?.let { putMap("data", mapBadgeDeviceCommandData(it)) }
    }

  private fun mapBadgeDeviceCommandData(data: BadgeDeviceCommandData): WritableMap =
    Arguments.createMap().apply {
      // Mirrors the keys toBadgeDeviceCommand reads. time goes out as a Double and is truncated
      // back to a Long on return.
      data.time?.let { putDouble("time", it.toDouble()) }
      data.identifier?.let { putString("identifier", it) }
      data.identifiers?.let { putArray("identifiers", mapIterable(it)) }
      data.status?.let { putInt("status", it) }
      data.range?.let { putInt("range", it) }
      data.password?.let { putString("password", it) }
      data.type?.let { putInt("type", it) }
    }

  private fun mapBadgeCredential(credential: BadgeCredential): WritableMap =
    Arguments.createMap().apply {
      // The id is sent as its toString text.
      putString("id", credential.id.toString())
      putString("nameOnCard", credential.nameOnCard)
      credential.recipient?.let { putMap("recipient", mapBadgeCredentialRecipient(it)) }
      credential.qrcodeText?.let { putString("qrcodeText", it) }
      credential.deepLinkUrl?.let { putString("deepLinkUrl", it) }
      // status is always written, as its enum name.
      putString("status", credential.status.name)
    }

  private fun mapBadgeCredentialRecipient(recipient: BadgeCredentialRecipient): WritableMap =
    Arguments.createMap().apply {
      // Contact fields are omitted when null. The two delivery flags are always written.
      recipient.email?.let { putString("email", it) }
      recipient.phoneNumber?.let { putString("phoneNumber", it) }
      putBoolean("emailSent", recipient.emailSent)
      putBoolean("smsSent", recipient.smsSent)
    }
}

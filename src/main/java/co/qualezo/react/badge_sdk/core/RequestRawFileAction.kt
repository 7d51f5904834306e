package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge
import co.qualezo.badge_sdk.shared.credentials.BadgeRawFile

import com.facebook.react.bridge.ReadableMap

/**
 * Optional method for downloading a single file
 *
 * @param {BadgeRawFile} file The file object which you are looking to download
 * @param {HashMap<String, String>} File fetch parameters; null values are dropped
 *
 * @see BadgeRawFile
 */
internal class RequestRawFileAction(
  private val fileMap: ReadableMap,
  private val params: ReadableMap
): (Badge) -> Unit {
  override fun invoke(instance: Badge) {
    // An unconvertible file map throws before any fetch starts.
    val file: BadgeRawFile = ReactBridgeHelper.toBadgeRawFile(fileMap)
      ?: throw Exception("Invalid BadgeRawFile passed as argument")

    val map: MutableMap<String, Any?> = params.toHashMap()
    // Null entries are dropped and the rest stringified, e.g. {a: true, b: null} becomes {a:
    // "true"}.
    val params = map.filterValues { it != null }
      .mapValues { (_, value) -> value.toString() }

    instance.requestRawFile(file, params)
  }
}

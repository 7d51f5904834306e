package co.qualezo.badge_sdk.shared.helper

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Stores a serializable value as JSON under the key.
 */
internal inline fun <reified T> UserStorage.putJson(key: String, value: T) {
	putString(key, Json.encodeToString(value))
}

/**
 * Null when nothing is stored under the key or the stored JSON no longer decodes.
 */
internal inline fun <reified T> UserStorage.getJson(key: String): T? {
	return getString(key)?.let { runCatching { Json.decodeFromString<T>(it) }.getOrNull() }
}

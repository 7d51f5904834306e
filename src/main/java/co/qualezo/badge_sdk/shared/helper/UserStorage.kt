/*
 * Wraps one private SharedPreferences file, named "co.qualezo.badge", as string key-value storage.
 */
package co.qualezo.badge_sdk.shared.helper

import android.content.Context
import android.content.SharedPreferences

class UserStorage(applicationContext: Context) {
	companion object {
		/**
		 * Lets other code open the same file without creating an instance.
		 */
		fun getSharedPreferences(applicationContext: Context): SharedPreferences {
			return applicationContext.getSharedPreferences("co.qualezo.badge", Context.MODE_PRIVATE)
		}
	}

	private val sharedPreferences: SharedPreferences = getSharedPreferences(applicationContext)

	fun getString(key: String): String? {
		return sharedPreferences.getString(key, null)
	}

	fun getString(key: String, defValue: String): String {
		return getString(key) ?: defValue
	}

	/**
	 * apply updates memory at once and writes to disk in the background.
	 */
	fun putString(key: String, value: String) {
		sharedPreferences.edit().putString(key, value).apply()
	}

	fun remove(key: String) {
		sharedPreferences.edit().remove(key).apply()
	}

	/**
	 * commit writes synchronously and returns whether the clear reached disk.
	 */
	fun clearAndCommit(): Boolean {
		return sharedPreferences.edit().clear().commit()
	}
}

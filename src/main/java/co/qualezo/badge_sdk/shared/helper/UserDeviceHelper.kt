/*
 * Returns the platform's ANDROID_ID secure setting, read through the app's content resolver.
 */
package co.qualezo.badge_sdk.shared.helper

import android.content.Context
import android.provider.Settings

object UserDeviceHelper {
	fun getDeviceId(applicationContext: Context): String {
		return Settings.Secure.getString(
			applicationContext.contentResolver,
			Settings.Secure.ANDROID_ID
		)
	}
}

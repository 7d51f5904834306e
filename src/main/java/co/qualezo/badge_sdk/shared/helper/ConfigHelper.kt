/*
 * Looks up an Android string resource by name in the application's own package, returning null
 * when no resource matches, since the id lookup then returns 0.
 */
package co.qualezo.badge_sdk.shared.helper

import android.content.Context

object ConfigHelper {
    fun getResString(applicationContext: Context, key: String): String?{
        val resourceId: Int = applicationContext.resources.getIdentifier(key, "string", applicationContext.packageName)
        return when (resourceId){
            0 -> null
            else -> applicationContext.resources.getString(resourceId)
        }
    }
}

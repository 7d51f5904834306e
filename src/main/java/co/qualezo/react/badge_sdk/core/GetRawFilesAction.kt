/*
 * Returns the Badge instance's raw files unchanged, typed as Any?.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

internal class GetRawFilesAction : (Badge) -> Any? {
    override fun invoke(instance: Badge): Any? {
        return instance.rawFiles
    }
}

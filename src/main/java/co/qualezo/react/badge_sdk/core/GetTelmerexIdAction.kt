package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.core.Badge

/**
 * Returns telmerexId as is, typed Any?; no conversion happens in this class.
 */
internal class GetTelmerexIdAction : (Badge) -> Any? {
    override fun invoke(instance: Badge): Any? {
        return instance.telmerexId
    }
}

/*
 * An exception that carries a BadgeErrorData, and its message names the error code. The shorter
 * constructor wraps a bare BadgeErrorCode.
 */
package co.qualezo.badge_sdk.shared

import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeErrorData

class BadgeException(val errorData: BadgeErrorData): Exception("BadgeSDK error: ${errorData.errorCode}") {

    constructor(
        errorCode: BadgeErrorCode
    ) : this(BadgeErrorData(errorCode))
}

package co.qualezo.badge_sdk.shared.helper

import co.qualezo.badge_sdk.shared.BadgeException
import co.qualezo.badge_sdk.shared.model.BadgeErrorCode
import co.qualezo.badge_sdk.shared.model.BadgeErrorData

import com.telmerex.mobile.sdk.api.exception.SdkException

/**
 * TELMEREX SDK errors keep their status and reason code. A BadgeException passes its own data
 * through. Anything else becomes UNKNOWN with the message.
 */
internal fun Throwable.toBadgeErrorData(): BadgeErrorData {
    return when(this){
        is SdkException -> BadgeErrorData(
            errorCode = BadgeErrorCode.TELMEREX_ERROR,
            this.status.error.value,
            statusReasonCode = this.status.reason.errorCode
        )
        is BadgeException -> this.errorData
        else -> BadgeErrorData(
            errorCode = BadgeErrorCode.UNKNOWN,
            statusMessage = this.message
        )
    }
}

/**
 * An existing BadgeException is returned as is, not wrapped again.
 */
internal fun Throwable.toBadgeException(): BadgeException {
    return when(this){
        is BadgeException -> this
        else -> BadgeException(errorData = this.toBadgeErrorData())
    }
}

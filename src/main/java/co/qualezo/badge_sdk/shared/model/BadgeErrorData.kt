/*
 * Describes a badge error for transfer across a Parcel. A required error code goes first by enum
 * name, then the optional status code, message and reason code. The optional ints each carry a 0/1
 * presence flag before their value, while the message uses Parcel's nullable string.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable

data class BadgeErrorData(
    val errorCode: BadgeErrorCode,
    val statusCode: Int? = null,
    val statusMessage: String? = null,
    val statusReasonCode: Int? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(errorCode.name)
            when (statusCode) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(statusCode)
                }
            }
            writeString(statusMessage)
            when (statusReasonCode) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(statusReasonCode)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BadgeErrorData> {
        override fun createFromParcel(parcel: Parcel): BadgeErrorData {
            return with(parcel) {
                // The !! throws if a null name was read, and valueOf throws if the name is not a
                // constant of BadgeErrorCode.
                BadgeErrorData(
                    BadgeErrorCode.valueOf(readString()!!),
                    if (readInt() == 0) null else readInt(),
                    readString(),
                    if (readInt() == 0) null else readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<BadgeErrorData?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Packs the optional arguments of a badge command into a Parcel and back. Each nullable Int or
 * Long gets a presence flag first: 1 followed by the value, or 0 alone. Strings and the string
 * list use Parcel's own null handling. createFromParcel reads field by field in the same order as
 * the writes.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable

data class BadgeDeviceCommandData(
    val time: Long? = null,
    val identifier: String? = null,
    val identifiers: List<String>? = null,
    val status: Int? = null,
    val range: Int? = null,
    val password: String? = null,
    val type: Int? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Example: time = 5000 writes 1 then 5000, while time = null writes only 0, so the
            // reader never calls readLong.
            when (time) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeLong(time)
                }
            }
            writeString(identifier)
            // Read back with createStringArrayList, which yields null when a null list was written
            // here.
            writeStringList(identifiers)
            when (status) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(status)
                }
            }
            when (range) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(range)
                }
            }
            writeString(password)
            when (type) {
                null -> writeInt(0)
                else -> {
                    writeInt(1)
                    writeInt(type)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BadgeDeviceCommandData> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Kotlin evaluates constructor arguments left to right, which keeps each flag read
            // just before its value and in step with writeToParcel.
            BadgeDeviceCommandData(
                if (readInt() == 0) null else readLong(),
                readString(),
                createStringArrayList(),
                if (readInt() == 0) null else readInt(),
                if (readInt() == 0) null else readInt(),
                readString(),
                if (readInt() == 0) null else readInt()
            )
        }

        override fun newArray(size: Int): Array<BadgeDeviceCommandData?> {
            return arrayOfNulls(size)
        }
    }
}

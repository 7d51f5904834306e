/*
 * Describes a badge hardware device and moves it across Android component boundaries as a Parcel.
 * writeToParcel writes eleven values in declaration order, and CREATOR reads them back in that
 * same order. Adding or reordering a property therefore means changing both sides together. The
 * name and color constructor defaults only affect construction; both values are still written and
 * read.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

public data class BadgeDevice(
    val id: UUID?,
    val deviceType: Int,
    val chipIdHex: String,
    val serial: String,
    val productName: String,
    val hardwareVersion: String?,
    val softwareVersion: String?,
    val name: String? = null,
    val color: String? = null,
    val isInitialized: Boolean,
    val isSynced: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // id may be null: writeSerializable accepts null and readSerializable returns it, so
            // the reader casts to a nullable UUID.
            writeSerializable(id)
            writeInt(deviceType)
            writeString(chipIdHex)
            writeString(serial)
            writeString(productName)
            writeString(hardwareVersion)
            writeString(softwareVersion)
            writeString(name)
            writeString(color)
            writeInt(if (isInitialized) 1 else 0)
            writeInt(if (isSynced) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<BadgeDevice> {
        override fun createFromParcel(parcel: Parcel): BadgeDevice {
            return with(parcel) {
                val mId = readSerializable() as UUID?
                val mDeviceType = readInt()
                // chipIdHex, serial and productName are non-null constructor parameters, so a
                // parcel holding null for any of them fails with a NullPointerException at the !!
                // below.
                val mChipIdHex = readString()
                val mSerial = readString()
                val mProductName = readString()
                val mHardwareVersion = readString()
                val mSoftwareVersion = readString()
                val mName = readString()
                val mColor = readString()
                // Any non-zero int counts as true, matching the 1 or 0 written for isInitialized
                // and isSynced.
                val mIsInitialized = readInt() != 0
                val mIsSynced = readInt() != 0
                BadgeDevice(
                    mId,
                    mDeviceType,
                    mChipIdHex!!,
                    mSerial!!,
                    mProductName!!,
                    mHardwareVersion,
                    mSoftwareVersion,
                    mName,
                    mColor,
                    mIsInitialized,
                    mIsSynced
                )
            }
        }

        override fun newArray(size: Int): Array<BadgeDevice?> {
            return arrayOfNulls(size)
        }
    }

}

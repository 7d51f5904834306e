/*
 * Carries one badge device command across an Android Parcel. The enum type goes first by name,
 * then an int flag, then the optional payload through BadgeDeviceCommandData's own writer, so
 * createFromParcel must read in exactly that order.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable

data class BadgeDeviceCommand(val type: BadgeDeviceCommandType, val data: BadgeDeviceCommandData? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(type.name)
            // A 0 flag marks a missing payload, so the reader returns null without reading
            // further.
            if (data == null) {
                writeInt(0)
            } else {
                writeInt(1)
                data.writeToParcel(this, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BadgeDeviceCommand> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            BadgeDeviceCommand(
                BadgeDeviceCommandType.valueOf(readString()!!),
                if (readInt() == 0) null else BadgeDeviceCommandData.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<BadgeDeviceCommand?> {
            return arrayOfNulls(size)
        }
    }
}

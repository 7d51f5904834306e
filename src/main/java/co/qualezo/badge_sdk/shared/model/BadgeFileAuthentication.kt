/*
 * Moves a password, PIN and biometric value through a Parcel as three nullable strings, written
 * and read in that fixed order.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable

data class BadgeFileAuthentication(val password: String?, val pin: String?, val biometric: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(password)
            writeString(pin)
            writeString(biometric)
        }
    }

    companion object CREATOR : Parcelable.Creator<BadgeFileAuthentication> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Fields are positional, so swapping any two reads or writes silently puts one value
            // into another field with no error.
            BadgeFileAuthentication(readString(), readString(), readString())
        }

        override fun newArray(size: Int): Array<BadgeFileAuthentication?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Parcels a recipient's email and phone number, either of which may be null, as two strings that
 * are read back in the same order.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable

public data class BadgeCredentialRecipientPayload(
    val email: String?,
    val phoneNumber: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * There are no delivery flags here, so this parcel holds only the two strings, without the two
     * trailing ints that BadgeCredentialRecipient writes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(email)
            writeString(phoneNumber)
        }
    }

    companion object CREATOR : Parcelable.Creator<BadgeCredentialRecipientPayload> {
        override fun createFromParcel(parcel: Parcel): BadgeCredentialRecipientPayload {
            return with(parcel) {
                val mEmail = readString()
                val mPhoneNumber = readString()
                BadgeCredentialRecipientPayload(
                    mEmail,
                    mPhoneNumber,
                )
            }
        }

        override fun newArray(size: Int): Array<BadgeCredentialRecipientPayload?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Parcels a recipient's contact details and delivery flags so they can be nested, field by field,
 * inside a BadgeCredential parcel. Both nullable strings are written directly, and the booleans
 * travel as ints.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable

public data class BadgeCredentialRecipient(
    val email: String?,
    val phoneNumber: String?,
    val emailSent: Boolean,
    val smsSent: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(email)
            writeString(phoneNumber)
            // Booleans are stored as 1 or 0; the reader treats any non-zero int as true.
            writeInt(if (emailSent) 1 else 0)
            writeInt(if (smsSent) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<BadgeCredentialRecipient> {
        /**
         * BadgeCredential calls this partway through its own parcel. If it read too few or too
         * many values, every later field would shift.
         */
        override fun createFromParcel(parcel: Parcel): BadgeCredentialRecipient {
            return with(parcel) {
                val mEmail = readString()
                val mPhoneNumber = readString()
                val mEmailSent = readInt() != 0
                val mSmsSent = readInt() != 0
                BadgeCredentialRecipient(
                    mEmail,
                    mPhoneNumber,
                    mEmailSent,
                    mSmsSent
                )
            }
        }

        override fun newArray(size: Int): Array<BadgeCredentialRecipient?> {
            return arrayOfNulls(size)
        }
    }

}

/*
 * Carries one badge credential between Android components by flattening it into a Parcel and
 * rebuilding it. writeToParcel and CREATOR.createFromParcel must handle the fields in the same
 * order and with the same types. The optional recipient is preceded by an int presence flag and
 * uses BadgeCredentialRecipient's own write and read logic. The status enum travels as its name.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

public data class BadgeCredential(
    val id: UUID,
    val nameOnCard: String,
    val recipient: BadgeCredentialRecipient?,
    val qrcodeText: String?,
    val deepLinkUrl: String?,
    val status: BadgeCredentialStatus
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeSerializable(id)
            writeString(nameOnCard)
            // The 0/1 marker tells the reader whether recipient fields follow; without it a null
            // recipient would leave the reader out of step with the string fields after it.
            if (recipient == null) {
                writeInt(0)
            } else {
                writeInt(1)
                recipient.writeToParcel(this, flags)
            }
            writeString(qrcodeText)
            writeString(deepLinkUrl)
            // Because the constant name is written rather than its ordinal, reordering
            // BadgeCredentialStatus keeps parcels readable, but renaming a constant breaks
            // valueOf.
            writeString(status.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<BadgeCredential> {
        override fun createFromParcel(parcel: Parcel): BadgeCredential {
            return with(parcel) {
                val mId = readSerializable() as UUID
                val mNameOnCard = readString()
                // Mirrors the flag written above: 0 means no recipient values follow.
                val mRecipient = if (readInt() == 0) {
                    null
                } else {
                    BadgeCredentialRecipient.CREATOR.createFromParcel(this)
                }
                val mQrcodeText = readString()
                val mDeepLinkUrl = readString()
                // valueOf throws for any name that is not an existing constant; "DEPLOYED" maps
                // back to DEPLOYED.
                val mStatus = BadgeCredentialStatus.valueOf(readString()!!)
                BadgeCredential(
                    mId,
                    mNameOnCard!!,
                    mRecipient,
                    mQrcodeText,
                    mDeepLinkUrl,
                    mStatus
                )
            }
        }

        override fun newArray(size: Int): Array<BadgeCredential?> {
            return arrayOfNulls(size)
        }
    }

}

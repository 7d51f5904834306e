/*
 * Carries one sub-account's identifiers, display name, optional logo URL and credit balance
 * between Android components as a Parcelable. The parcel constructor must read fields in exactly
 * the order writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class BadgeSubAccount(
    val customerId: UUID,
    val partnerId: UUID,
    val name: String,
    val logoUrl: String?,
    val creditsBalance: Int,
) : Parcelable {

    /**
     * Reads fields back in write order. logoUrl may come back null, but a null name would throw at
     * the !! assertion.
     */
    constructor(parcel: Parcel) : this(
        customerId = parcel.readSerializable() as UUID,
        partnerId = parcel.readSerializable() as UUID,
        name = parcel.readString()!!,
        logoUrl = parcel.readString(),
        creditsBalance = parcel.readInt(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(customerId)
        parcel.writeSerializable(partnerId)
        parcel.writeString(name)
        parcel.writeString(logoUrl)
        parcel.writeInt(creditsBalance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BadgeSubAccount> {
        override fun createFromParcel(parcel: Parcel): BadgeSubAccount {
            return BadgeSubAccount(parcel)
        }

        override fun newArray(size: Int): Array<BadgeSubAccount?> {
            return arrayOfNulls(size)
        }
    }
}

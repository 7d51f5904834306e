/*
 * Carries a voucher's code, description, amount and optional redemption details across Parcel
 * boundaries. The read order in the parcel constructor mirrors writeToParcel, and CREATOR
 * delegates to that constructor.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class BadgeVoucher(
    val voucherCode: String,
    val description: String,
    val amount: Int,
    val redeemedCustomerId: UUID?,
    val redeemedAt: Long?,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        voucherCode = parcel.readString()!!,
        description = parcel.readString()!!,
        amount = parcel.readInt(),
        redeemedCustomerId = parcel.readSerializable() as UUID?,
        redeemedAt = if (parcel.readInt() == 0) null else parcel.readLong(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(voucherCode)
        parcel.writeString(description)
        parcel.writeInt(amount)
        parcel.writeSerializable(redeemedCustomerId)
        // A nullable Long is written behind a 0/1 presence flag. For example, redeemedAt = null
        // writes only 0, so the parcel constructor sees 0, skips readLong and yields null.
        if (redeemedAt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(redeemedAt)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BadgeVoucher> {
        override fun createFromParcel(parcel: Parcel): BadgeVoucher {
            return BadgeVoucher(parcel)
        }

        override fun newArray(size: Int): Array<BadgeVoucher?> {
            return arrayOfNulls(size)
        }
    }
}

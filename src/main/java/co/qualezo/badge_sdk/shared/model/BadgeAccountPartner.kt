/*
 * Parcelable partner record with an id, a name and an optional logo URL. writeToParcel and the
 * Creator use the same order: id as a Serializable, then name, then logoUrl.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class BadgeAccountPartner(
	val id: UUID,
	val name: String,
	val logoUrl: String?
) : Parcelable {
	companion object Factory {
		@JvmField
		val CREATOR: Parcelable.Creator<BadgeAccountPartner> = Creator()
	}

	class Creator: Parcelable.Creator<BadgeAccountPartner> {
		override fun createFromParcel(parcel: Parcel): BadgeAccountPartner {
			return BadgeAccountPartner(
				id = parcel.readSerializable() as UUID,
				name = parcel.readString()!!,
				logoUrl = parcel.readString()
			)
		}
		override fun newArray(size: Int): Array<BadgeAccountPartner?> {
			return arrayOfNulls(size)
		}
	}

	override fun describeContents(): Int = 0
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeSerializable(id)
		dest.writeString(name)
		dest.writeString(logoUrl)
	}
}

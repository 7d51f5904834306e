/*
 * Parcelable user record written by writeToParcel and read back by the Creator in one fixed order:
 * id as a Serializable, email, fullName, then locale.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

data class BadgeAccountUser(
	val id: UUID,
	val email: String,
	val fullName: String,
	val locale: String?,
) : Parcelable {
	companion object Factory {
		@JvmField
		val CREATOR: Parcelable.Creator<BadgeAccountUser> = Creator()
	}

	class Creator: Parcelable.Creator<BadgeAccountUser> {
		override fun createFromParcel(parcel: Parcel): BadgeAccountUser {
			return BadgeAccountUser(
				id = parcel.readSerializable() as UUID,
				email = parcel.readString()!!,
				fullName = parcel.readString()!!,
				locale = parcel.readString(),
			)
		}
		override fun newArray(size: Int): Array<BadgeAccountUser?> {
			return arrayOfNulls(size)
		}
	}

	override fun describeContents(): Int = 0
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeSerializable(id)
		dest.writeString(email)
		dest.writeString(fullName)
		dest.writeString(locale)
	}
}

/*
 * Parcelable account holding a user, an optional active sub-account and the list of all
 * sub-accounts. The Creator reads fields in the order writeToParcel writes them: the user, then an
 * int flag (0 means no active account), then the list size followed by each sub-account. For
 * example, a null active account with two accounts writes user, 0, 2, account, account.
 */
package co.qualezo.badge_sdk.shared.model

import android.os.Parcel
import android.os.Parcelable

data class BadgeAccount (
	val user: BadgeAccountUser,
	val activeAccount: BadgeSubAccount?,
	val allAccounts: List<BadgeSubAccount>
) : Parcelable {
	companion object Factory {
		@JvmField
		val CREATOR: Parcelable.Creator<BadgeAccount> = Creator()
	}

	class Creator: Parcelable.Creator<BadgeAccount> {
		override fun createFromParcel(parcel: Parcel): BadgeAccount {
			val user = BadgeAccountUser.CREATOR.createFromParcel(parcel)
			// Any value other than 0 is read as present.
			val activeAccountIsNull = parcel.readInt() == 0
			val activeAccount = if (activeAccountIsNull) null else {
				BadgeSubAccount.CREATOR.createFromParcel(parcel)
			}
			val allAccountsSize = parcel.readInt()
			val allAccounts = mutableListOf<BadgeSubAccount>()
			// Reads exactly the written count, so the parcel position after this loop matches what
			// writeToParcel wrote.
			for (i in 0 until allAccountsSize) {
				allAccounts.add(BadgeSubAccount.CREATOR.createFromParcel(parcel))
			}
			return BadgeAccount(user, activeAccount, allAccounts)
		}
		override fun newArray(size: Int): Array<BadgeAccount?> {
			return arrayOfNulls(size)
		}
	}

	override fun describeContents(): Int = 0
	override fun writeToParcel(out: Parcel, flags: Int) {
		user.writeToParcel(out, flags)
		if (activeAccount == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			activeAccount.writeToParcel(out, flags)
		}
		out.writeInt(allAccounts.size)
		allAccounts.forEach { it.writeToParcel(out, flags) }
	}
}

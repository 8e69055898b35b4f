/*
 * Pairs a UserState with the list of its changed components and carries both across a Parcel:
 * first the UserState fields, then the list size, then each component's name.
 */
package com.ixtaren.movement

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
@SuppressLint("ParcelCreator")
data class UserStateNotification(
        val userState: UserState,
        val changedComponents: List<UserState.Component>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserStateNotification> = Creator()
    }

    class Creator : Parcelable.Creator<UserStateNotification> {
        override fun createFromParcel(parcel: Parcel) =
                UserStateNotification(
                        UserState.CREATOR.createFromParcel(parcel),
                        mutableListOf<UserState.Component>().also { components ->
                            for (i in 0 until parcel.readInt()) {
                                // The enum constant name is stored, not its JSON key, and valueOf
                                // throws if the name is unknown.
                                components += UserState.Component.valueOf(parcel.readString()!!)
                            }
                        }
                )

        override fun newArray(size: Int) = arrayOfNulls<UserStateNotification>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        userState.writeToParcel(parcel, flags)
        // For example, [CITY, DMA] writes 2, then "CITY", then "DMA".
        parcel.writeInt(changedComponents.size)
        changedComponents.forEach { parcel.writeString(it.name) }
    }
}

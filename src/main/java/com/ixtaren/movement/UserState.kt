/*
 * Models a user's movement and location state, read from JSON through Gson keys and passed between
 * Android components as a Parcelable. The Component enum reuses the same key constants, which
 * keeps each property's JSON key the same as its enum entry's key. Parcel writing and reading are
 * written by hand and must handle the seven properties in one fixed order.
 */
package com.ixtaren.movement

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.types.FoursquareType
import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
@SuppressLint("ParcelCreator")
data class UserState(
        @SerializedName(Component.STR_TRAVELING) val traveling: Boolean,
        @SerializedName(Component.STR_COMMUTING) val commuting: Boolean,
        @SerializedName(Component.STR_STATE) val state: String?,
        @SerializedName(Component.STR_CITY) val city: String?,
        @SerializedName(Component.STR_POSTAL_CODE, alternate = [STR_ZIP]) val postalCode: String?,
        @SerializedName(Component.STR_COUNTRY) val country: String?,
        @SerializedName(Component.STR_DMA) val dma: String?
) : FoursquareType, Parcelable {
    /**
     * Names the parts of a UserState that can change; each entry serializes to the same key as its
     * property.
     */
    enum class Component {
        @SerializedName(STR_TRAVELING)
        TRAVELING,
        @SerializedName(STR_COMMUTING)
        COMMUTING,
        @SerializedName(STR_STATE)
        STATE,
        @SerializedName(STR_CITY)
        CITY,
        @SerializedName(STR_POSTAL_CODE)
        POSTAL_CODE,
        /**
         * COUNTY's key is written inline, and UserState has no property for it.
         */
        @SerializedName("county") COUNTY,
        @SerializedName(STR_COUNTRY)
        COUNTRY,
        @SerializedName(STR_DMA)
        DMA;

        companion object {
            internal const val STR_TRAVELING = "traveling"
            internal const val STR_COMMUTING = "commuting"
            internal const val STR_STATE = "state"
            internal const val STR_CITY = "city"
            internal const val STR_POSTAL_CODE = "postalCode"
            internal const val STR_COUNTRY = "country"
            internal const val STR_DMA = "dma"
        }
    }

    @Suppress("unused")
    companion object {
        private const val STR_ZIP = "zip"

        @JvmField
        val CREATOR: Parcelable.Creator<UserState> = Creator()
    }

    class Creator : Parcelable.Creator<UserState> {
        /**
         * Reads in exactly the order writeToParcel writes, so any nonzero int becomes true.
         */
        override fun createFromParcel(parcel: Parcel) =
                UserState(
                        traveling = parcel.readInt() != 0,
                        commuting = parcel.readInt() != 0,
                        state = parcel.readString(),
                        city = parcel.readString(),
                        postalCode = parcel.readString(),
                        country = parcel.readString(),
                        dma = parcel.readString()
                )

        override fun newArray(size: Int) = arrayOfNulls<UserState>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are written as 1 or 0; the strings may be null.
        parcel.writeInt(if (traveling) 1 else 0)
        parcel.writeInt(if (commuting) 1 else 0)
        parcel.writeString(state)
        parcel.writeString(city)
        parcel.writeString(postalCode)
        parcel.writeString(country)
        parcel.writeString(dma)
    }
}

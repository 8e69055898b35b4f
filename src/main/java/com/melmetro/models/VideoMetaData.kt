/*
 * Holds an ad video's ids, thumbnail URL, kicksToGrant count and title, stored as a Room entity
 * keyed by adId and parcelable so it can travel nested inside VideoData's parcel.
 */
package com.melmetro.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.annotation.Keep

@Keep
@Entity
data class VideoMetaData(
    @PrimaryKey
    val adId: String,
    val videoId: String,
    val thumbnailUrl: String,
    val kicksToGrant: Int,
    val title: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Order must match VideoMetaDataCreator, and VideoData embeds these values right after its
     * presence flag, so reordering breaks both reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(adId)
        dest.writeString(videoId)
        dest.writeString(thumbnailUrl)
        dest.writeInt(kicksToGrant)
        dest.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoMetaData> = VideoMetaDataCreator()
    }

    class VideoMetaDataCreator : Parcelable.Creator<VideoMetaData> {
        override fun createFromParcel(parcel: Parcel): VideoMetaData {
            return VideoMetaData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VideoMetaData?> {
            return arrayOfNulls(size)
        }
    }
}

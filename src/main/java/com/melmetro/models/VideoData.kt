/*
 * Holds one video item's text, image and video URLs, ids and optional nested VideoMetaData, and
 * flattens it into an Android Parcel. writeToParcel writes fields in a fixed order, and
 * VideoDataCreator reads them back in exactly that order, so the two lists must always change
 * together. Nullable ints and the nested object are preceded by a 0/1 presence flag. Nullable
 * strings rely on the Parcel's own string null handling.
 */
package com.melmetro.models

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class VideoData(
    val skLink: String? = "",
    val mainImageUrl: String = "",
    val brandName: String = "",
    val title: String = "",
    val descriptionText: String = "",
    val videoUrl: String = "",
    val videoUrlType: Int = -1,
    val videoMetaData: VideoMetaData? = null,
    val productFamilyId: String?,
    val videoId: String?,
    val storyCardId: String?,
    val impressionId: String?,
    val programmaticVideoRequestId: String?,
    val type: Int?,
    val minimumAgeForKicks: Int?
) : Parcelable {

    override fun writeToParcel(
        parcel: Parcel,
        output: Int
    ) {
        parcel.writeString(skLink)
        parcel.writeString(mainImageUrl)
        parcel.writeString(brandName)
        parcel.writeString(title)
        parcel.writeString(descriptionText)
        parcel.writeString(videoUrl)
        parcel.writeInt(videoUrlType)
        if (videoMetaData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // After flag 1, VideoMetaData's own five fields follow inline, so that class's write
            // order is part of this layout too.
            videoMetaData.writeToParcel(parcel, output)
        }
        parcel.writeString(productFamilyId)
        parcel.writeString(videoId)
        parcel.writeString(storyCardId)
        parcel.writeString(impressionId)
        parcel.writeString(programmaticVideoRequestId)
        // Example: type = 3 writes 1 then 3, while type = null writes only 0, and the reader then
        // skips the value read.
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type)
        }
        if (minimumAgeForKicks == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(minimumAgeForKicks)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoData> = VideoDataCreator()
    }

    class VideoDataCreator : Parcelable.Creator<VideoData> {
        /**
         * Reads in writeToParcel's order. Of the first six strings only skLink may come back null;
         * the other five use !!, so a null in the parcel throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): VideoData {
            return VideoData(
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    VideoMetaData.CREATOR.createFromParcel(parcel)
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<VideoData?> {
            return arrayOfNulls(size)
        }
    }
}

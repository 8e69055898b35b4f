/*
 * Holds a snapshot of a video's debug details, all nullable, so it can be passed between Android
 * components through a Parcel. Parcel reads are positional, so the Parcel constructor must read
 * the fields in exactly the order writeToParcel writes them. CREATOR rebuilds instances from that
 * stream.
 */
package com.melmetro.compose.video.debug

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable holder for video debug information.
 */
class VideoDebugInfo() : Parcelable {
    var videoId: String? = null
    var title: String? = null
    var resolution: String? = null
    var playerState: String? = null
    var errorMessage: String? = null
    var format: String? = null
    var durationMs: Long? = null
    var timestamp: String? = null

    constructor(parcel: Parcel) : this() {
        videoId = parcel.readString()
        title = parcel.readString()
        resolution = parcel.readString()
        playerState = parcel.readString()
        errorMessage = parcel.readString()
        format = parcel.readString()
        // readValue yields the boxed Long or null, matching writeValue. The safe cast leaves null
        // rather than throwing on any other type.
        durationMs = parcel.readValue(Long::class.java.classLoader) as? Long
        timestamp = parcel.readString()
    }

    /**
     * Zero declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoId)
        parcel.writeString(title)
        parcel.writeString(resolution)
        parcel.writeString(playerState)
        parcel.writeString(errorMessage)
        parcel.writeString(format)
        // Written as a value so that a missing duration keeps the parcel layout intact
        parcel.writeValue(durationMs)
        parcel.writeString(timestamp)
    }

    /**
     * Naming the companion CREATOR produces the static CREATOR field that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<VideoDebugInfo> {
        override fun createFromParcel(parcel: Parcel): VideoDebugInfo {
            return VideoDebugInfo(parcel)
        }

        override fun newArray(size: Int): Array<VideoDebugInfo?> {
            return arrayOfNulls(size)
        }
    }
}

package com.melrario.camera.sensorManager

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Rotation of the device screen in quarter turns, with the orientation it gives and the turn a
 * captured image needs before processing. The back camera's sensor is mounted landscape (90°), so
 * a portrait shot (ROTATION_0) is turned 90° to stand upright. Parcelled by name, as the probes
 * and image resources that carry it are.
 */
@Keep
enum class ScreenRotation(val rotationState: RotationState, val fixedRotationForProcessing: Float) : Parcelable {
    ROTATION_0(RotationState.PORTRAIT, 90f),
    ROTATION_90(RotationState.LANDSCAPE, 0f),
    ROTATION_180(RotationState.PORTRAIT, 270f),
    ROTATION_270(RotationState.LANDSCAPE, 180f);

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScreenRotation> = object : Parcelable.Creator<ScreenRotation> {
            override fun createFromParcel(source: Parcel): ScreenRotation = valueOf(source.readString()!!)

            override fun newArray(size: Int): Array<ScreenRotation?> = arrayOfNulls(size)
        }
    }
}

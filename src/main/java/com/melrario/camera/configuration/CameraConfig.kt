/*
 * Carries camera options with defaults and sends them through an Android Parcel. A Parcel is read
 * back by position, so writeToParcel and createFromParcel must keep the same field order and
 * types. Booleans travel as ints 1 or 0.
 */
package com.melrario.camera.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class CameraConfig constructor(
    imageCompression: Float = 0.7f,
    preferredMegapixel: Int =
        8, // in mega pixel (1 megapixel = 1 million pixel)
    isExposureAdjustmentEnabled: Boolean = true,
    versionName: String = "com.melrario.camera",
    levelerWarningAngleThreshold: Float =
        15f, // in degree
    levelerWrongAngleThreshold: Float =
        30f, // in degree
    levelerReferenceAngleThreshold: Float =
        70f, // in degree
    enableImagePicker: Boolean = false,
) : Parcelable {

  /**
   * The constructor parameters are copied into read-only properties, so the values cannot change
   * after construction.
   */
  val imageCompression = imageCompression
  val preferredMegapixel = preferredMegapixel
  val isExposureAdjustmentEnabled = isExposureAdjustmentEnabled
  val versionName = versionName
  val levelerWarningAngleThreshold = levelerWarningAngleThreshold
  val levelerWrongAngleThreshold = levelerWrongAngleThreshold
  val levelerReferenceAngleThreshold = levelerReferenceAngleThreshold
  val enableImagePicker = enableImagePicker

  companion object CREATOR : Parcelable.Creator<CameraConfig> {
    /**
     * versionName is read with !!, so a null string at that position throws NullPointerException.
     * Parcels written by this class always hold a non-null string there.
     */
    override fun createFromParcel(parcel: Parcel) =
        CameraConfig(
            imageCompression = parcel.readFloat(),
            preferredMegapixel = parcel.readInt(),
            isExposureAdjustmentEnabled = parcel.readInt() != 0,
            versionName = parcel.readString()!!,
            levelerWarningAngleThreshold = parcel.readFloat(),
            levelerWrongAngleThreshold = parcel.readFloat(),
            levelerReferenceAngleThreshold = parcel.readFloat(),
            enableImagePicker = parcel.readInt() != 0)

    override fun newArray(size: Int): Array<CameraConfig?> = arrayOfNulls(size)
  }

  /**
   * 0 means the parcelled contents hold no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeFloat(imageCompression)
      writeInt(preferredMegapixel)
      // The reader treats any nonzero int as true, so 1 reads back as true and 0 as false.
      writeInt(if (isExposureAdjustmentEnabled) 1 else 0)
      writeString(versionName)
      writeFloat(levelerWarningAngleThreshold)
      writeFloat(levelerWrongAngleThreshold)
      writeFloat(levelerReferenceAngleThreshold)
      writeInt(if (enableImagePicker) 1 else 0)
    }
  }
}

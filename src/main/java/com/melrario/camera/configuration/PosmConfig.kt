/*
 * Holds settings for placing circles and sends them through a Parcel. These settings are enable
 * flags, a color resource id, an alpha, a radius and an icon resource id. Both sides use one
 * order: three booleans as 1/0 ints, then the color, the alpha, the radius as a float, and the
 * icon id. Changing either side alone shifts every later field.
 */
package com.melrario.camera.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.melrario.camera.R

@Keep
class PosmConfig(
    isPosmEnabled: Boolean = false,
    isEditModeEnabled: Boolean = true,
    shouldShowPosmEmptyAlert: Boolean =
        true,
    circleColor: Int = R.color.circle_color,
    movingCircleAlpha: Int = 128,
    circleRadius: Float = 75f,
    deleteCircleIcon: Int = R.drawable.posm_delete_icon
) : Parcelable {
  val isPosmEnabled = isPosmEnabled
  val isEditModeEnabled = isEditModeEnabled
  val shouldShowPosmEmptyAlert = shouldShowPosmEmptyAlert
  /**
   * This is a resource id such as R.color.circle_color, not a resolved color value, and it is
   * parcelled as a plain int.
   */
  val circleColor = circleColor
  val movingCircleAlpha: Int = movingCircleAlpha

  val circleRadius = circleRadius

  companion object CREATOR : Parcelable.Creator<PosmConfig> {
    override fun createFromParcel(parcel: Parcel): PosmConfig {
      return PosmConfig(
          isPosmEnabled = parcel.readInt() != 0,
          isEditModeEnabled = parcel.readInt() != 0,
          shouldShowPosmEmptyAlert = parcel.readInt() != 0,
          circleColor = parcel.readInt(),
          movingCircleAlpha = parcel.readInt(),
          circleRadius = parcel.readFloat(),
          deleteCircleIcon = parcel.readInt())
    }

    override fun newArray(size: Int) = arrayOfNulls<PosmConfig>(size)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeInt(if (isPosmEnabled) 1 else 0)
      writeInt(if (isEditModeEnabled) 1 else 0)
      writeInt(if (shouldShowPosmEmptyAlert) 1 else 0)
      writeInt(circleColor)
      writeInt(movingCircleAlpha)
      writeFloat(circleRadius)
      writeInt(deleteCircleIcon)
    }
  }

  /**
   * Although declared after writeToParcel, this property is set during construction. Property
   * initializers run with the constructor, so it is ready before any method is called.
   */
  val deleteCircleIcon = deleteCircleIcon
}

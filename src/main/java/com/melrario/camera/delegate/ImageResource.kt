/*
 * Carries one image between Android components as a Parcelable. It holds the file paths of the
 * original, cropped and thumbnail images along with processing details, orientation, leveler
 * readings, image type and tag points. writeToParcel and createFromParcel must keep the same field
 * order, because the parcel stores no field names.
 */
package com.melrario.camera.delegate

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.melrario.camera.imageProcessingInfo.ImageInfo
import com.melrario.camera.sensorManager.ScreenRotation
import com.melrario.camera.utils.LevelerAlertType

@Keep
data class ImageResource(
  val originalImageFilePath: String,
  val croppedImageFilePath: String,
  val thumbnailImageFilePath: String,
  val imageInfo: ImageInfo,
  var processingTime: Long,
  val megaPixels: Float? = null,
  val orientation: ScreenRotation,
  val levelerAngle: Float?,
  val levelerAlertType: LevelerAlertType,
  val imageType: ImageType,
  var imageCreationDate: String? = null,
  val posmTags: List<PointF> = listOf()
) : Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(originalImageFilePath)
    dest.writeString(croppedImageFilePath)
    dest.writeString(thumbnailImageFilePath)
    // ImageInfo is written inline with no class header, so the reader must rebuild it through
    // ImageInfo.CREATOR directly rather than through readParcelable.
    imageInfo.writeToParcel(dest, flags)
    dest.writeLong(processingTime)
    // A null megaPixels writes only a 0 flag; a value such as 12.0 writes 1 and then 12.0.
    megaPixels.let{ Float->
      if(Float == null) {
        dest.writeInt(0)
      } else {
        dest.writeInt(1)
        dest.writeFloat(Float!!)
      }
    }
    dest.writeParcelable(orientation, flags)
    levelerAngle.let {
      if (it == null) {
        dest.writeInt(0)
      } else {
        dest.writeInt(1)
        dest.writeFloat(it)
      }
    }
    // Enums travel by constant name and are rebuilt with valueOf, which throws
    // IllegalArgumentException if that name no longer exists in the enum.
    dest.writeString(levelerAlertType.name)
    dest.writeString(imageType.name)
    // writeString accepts null, so a missing creation date round-trips as null without needing a
    // flag.
    dest.writeString(imageCreationDate)
    dest.writeInt(posmTags.size)
    posmTags.forEach { dest.writeParcelable(it, flags) }
  }

  /**
   * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android requires
   * on Parcelable classes.
   */
  companion object CREATOR : Parcelable.Creator<ImageResource> {
    override fun createFromParcel(parcel: Parcel): ImageResource {
      return ImageResource(
        originalImageFilePath = requireNotNull(parcel.readString(), {"nullable properties are not allowed"}),
        croppedImageFilePath = requireNotNull(parcel.readString(), {"nullable properties are not allowed"}),
        thumbnailImageFilePath = requireNotNull(parcel.readString(), {"nullable properties are not allowed"}),
        imageInfo = requireNotNull(ImageInfo.CREATOR.createFromParcel(parcel), {"nullable properties are not allowed"}),
        processingTime = parcel.readLong(),
        megaPixels = if (parcel.readInt() == 0) null else parcel.readFloat(),
        orientation = requireNotNull(parcel.readParcelable(ImageResource::class.java.classLoader), {"nullable properties are not allowed"}),
        levelerAngle = if (parcel.readInt() == 0) null else parcel.readFloat(),
        levelerAlertType = LevelerAlertType.valueOf(requireNotNull(parcel.readString(), {"nullable properties are not allowed"})),
        imageType = ImageType.valueOf(requireNotNull(parcel.readString(), {"nullable properties are not allowed"})),
        imageCreationDate = parcel.readString(),
        posmTags = mutableListOf<PointF>().apply {
          // Reads the count first and then that many points, mirroring the size-then-elements
          // layout written by writeToParcel.
          val size = parcel.readInt()
          repeat(size) {
            val element: PointF = requireNotNull(parcel.readParcelable(ImageResource::class.java.classLoader), {"nullable properties are not allowed"})
            this.add(element)
          }
        }
      )
    }

    override fun newArray(size: Int): Array<ImageResource?> {
      return arrayOfNulls(size)
    }
  }
}

/*
 * Represents one captured image record as a Room entity keyed by imageUid, and also lets it travel
 * between Android components as a Parcelable. Room persists every field except updateDate, which
 * is ignored and so exists only in memory and in parcels. writeToParcel and the CREATOR's
 * createFromParcel form a pair: the reader consumes values in exactly the order the writer emits
 * them, so any field that is added, removed or reordered must change in both.
 */
package com.melrario.camera.db

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.melrario.camera.sensorManager.ScreenRotation

@Entity
data class SnapshotProbe(
  @PrimaryKey
  var imageUid: String,
  @ColumnInfo(name = "imagePath")
  var imagePath: String = "",
  @ColumnInfo(name = "thumbnailPath")
  var thumbnailPath: String = "",
  @ColumnInfo(name = "sceneUid")
  var sceneUid: String = "",
  @ColumnInfo(name = "timeStamp")
  var timeStamp: Long = 0,
  @ColumnInfo(name = "retakeTimeStamp")
  var retakeTimeStamp: Long = 0,
  @ColumnInfo(name = "position")
  var position: Int = -1,
  @ColumnInfo(name = "orientation")
  var orientation: ScreenRotation = ScreenRotation.ROTATION_0,
  @ColumnInfo(name = "angle")
  var angle: Float? = 0F,
  @ColumnInfo(name = "posmTags")
  var posmTags: List<PointF> = emptyList(),
  @Ignore
  var updateDate: Long = 0

) : Parcelable {

  /**
   * Gives Room a constructor that matches only the stored columns, because updateDate has no
   * column; rows loaded this way get an updateDate of 0.
   */
  constructor(
    imageUid: String, imagePath: String, thumbnailPath: String, sceneUid: String,
    timeStamp: Long, retakeTimeStamp: Long, position: Int, orientation: ScreenRotation,
    angle: Float?, posmTags: List<PointF>
  ) : this(
    imageUid, imagePath, thumbnailPath, sceneUid, timeStamp, retakeTimeStamp,
    position, orientation, angle, posmTags, 0
  )

  companion object {
    // @JvmField exposes CREATOR as the static field Android looks up when unparcelling this class.
    @JvmField
    val CREATOR = object : Parcelable.Creator<SnapshotProbe> {
      // Fails with IllegalArgumentException if any required string or parcelable reads back as
      // null, rather than building a probe with missing data.
      override fun createFromParcel(parcel: Parcel): SnapshotProbe {
        return SnapshotProbe(
            imageUid = requireNotNull(parcel.readString(), {"nullable properties are not allowed"}),
            imagePath = requireNotNull(parcel.readString(), {"nullable properties are not allowed"}),
            thumbnailPath = requireNotNull(parcel.readString(), {"nullable properties are not allowed"}),
            sceneUid = requireNotNull(parcel.readString(), {"nullable properties are not allowed"}),
            timeStamp = parcel.readLong(),
            retakeTimeStamp = parcel.readLong(),
            position = parcel.readInt(),
            orientation = requireNotNull(parcel.readParcelable(SnapshotProbe::class.java.classLoader), {"nullable properties are not allowed"}),
            angle = if (parcel.readInt() == 0) null else parcel.readFloat(),
            posmTags = mutableListOf<PointF>().apply {
              // Reads the count written first, then that many points; a count of 0 yields an empty
              // list.
              val size = parcel.readInt()
              repeat(size) {
                val element: PointF = requireNotNull(parcel.readParcelable(SnapshotProbe::class.java.classLoader), {"nullable properties are not allowed"})
                this.add(element)
              }
            },
            updateDate = parcel.readLong())
      }

      override fun newArray(size: Int): Array<SnapshotProbe?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(imageUid)
    dest.writeString(imagePath)
    dest.writeString(thumbnailPath)
    dest.writeString(sceneUid)
    dest.writeLong(timeStamp)
    dest.writeLong(retakeTimeStamp)
    dest.writeInt(position)
    dest.writeParcelable(orientation, flags)
    // A leading flag tells null apart from a value: null writes just 0, while an angle of 12.5
    // writes 1 and then 12.5, matching the reader's check.
    angle.let {
      if (it == null) {
        dest.writeInt(0)
      } else {
        dest.writeInt(1)
        dest.writeFloat(it)
      }
    }
    dest.writeInt(posmTags.size)
    posmTags.forEach { dest.writeParcelable(it, flags) }
    dest.writeLong(updateDate)
  }

}

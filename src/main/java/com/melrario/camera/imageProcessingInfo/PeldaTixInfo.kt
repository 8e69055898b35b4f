/*
 * Holds the puzzle_mode data that ProbeImageProperties serializes: a row, a column, and horizontal
 * and vertical overlap percentages, all optional. It is sent to Gson under the keys shown and
 * passed as a Parcelable. writeToParcel emits four flag-prefixed entries in field order, and
 * createFromParcel reads them back by position, so adding or reordering a field means editing
 * both.
 */
package com.melrario.camera.imageProcessingInfo

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class PeldaTixInfo(
    @SerializedName("row")
    var row: Int? = null,

    @SerializedName("column")
    var column: Int? = null,

    @SerializedName("overlap_percent_h")
    var horizontalOverlapPercentage: Float? = null,

    @SerializedName("overlap_percent_v")
    var verticalOverlapPercentage: Float? = null,

    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Row and column are written as ints and the overlaps as floats, each after its presence flag.
     * For row 2, column null, horizontal overlap 10.5 and vertical overlap null, the parcel gets
     * 1, 2, 0, 1, 10.5, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (row == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            row?.let { parcel.writeInt(it) }
        }
        if (column == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            column?.let { parcel.writeInt(it) }
        }
        if (horizontalOverlapPercentage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            horizontalOverlapPercentage?.let { parcel.writeFloat(it) }
        }
        if (verticalOverlapPercentage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            verticalOverlapPercentage?.let { parcel.writeFloat(it) }
        }
    }

    companion object CREATOR : Parcelable.Creator<PeldaTixInfo> {
        override fun createFromParcel(parcel: Parcel): PeldaTixInfo {
            return PeldaTixInfo(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<PeldaTixInfo?> {
            return arrayOfNulls(size)
        }
    }
}

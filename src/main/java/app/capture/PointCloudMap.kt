/*
 * Wraps an optional map from string keys to float lists, which Gson serializes under point_cloud
 * and which can be passed as a Parcelable. The parcel layout is a 0/1 presence flag and the entry
 * count, then for each entry its key, the list size and the floats. The private constructor reads
 * that layout back in the same order.
 */
package app.capture

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.google.gson.annotations.SerializedName

@Keep
class PointCloudMap(
        @SerializedName("point_cloud")
        @Nullable
        private var pointCloud: Map<@JvmSuppressWildcards String, @JvmSuppressWildcards List<Float>>? = null
): Parcelable {


    // Keys are stored as the parcel returns them, a null key included
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0){null
            }else{val pointCloudSize =  parcel.readInt()
                    // LinkedHashMap keeps entries in the order they were read, so after reading,
                    // iteration order matches the written map's iteration order. For {"a": [1,
                    // 2]}, the stream is 1, 1, "a", 2, 1.0, 2.0.
                    val map = LinkedHashMap<String?, List<Float>>(pointCloudSize)

                    repeat(pointCloudSize) {
                        val key = parcel.readString()
                        val entrySize = parcel.readInt()
                        map[key] = ArrayList<Float>(entrySize).apply {
                                    repeat(entrySize){
                                        add(parcel.readFloat())
                                    }
                                }
                    }
                    map as Map<String, List<Float>>
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(pointCloud == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            val mapSize = pointCloud!!.size
            parcel.writeInt(mapSize)

            pointCloud!!.entries.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeInt(entry.value.size)
                entry.value.forEach { float ->
                    parcel.writeFloat(float)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<PointCloudMap> {
            override fun createFromParcel(parcel: Parcel): PointCloudMap {
                return PointCloudMap(parcel)
            }

            override fun newArray(size: Int): Array<PointCloudMap?>? {
                return arrayOfNulls(size)
            }
    }
}

/*
 * Holds per-frame data: an optional camera description, four corner points as float lists, a point
 * cloud, a view size and three optional floats. Every field is nullable, and Gson serializes them
 * under snake_case keys. For Parcelable transport, each field is written as a 0/1 presence flag
 * followed, when present, by its data, and lists put their size before their elements. The private
 * constructor reads fields in the same order writeToParcel writes them, so both must change
 * together. CameraModel and CloudPoint write and read their own data through their writeToParcel
 * and CREATOR.
 */
package app.capture

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.google.gson.annotations.SerializedName

@Keep
class FrameGeometry(
        @SerializedName("camera")
        @Nullable
        private var camera: CameraModel? = null,

        @SerializedName("top_left")
        @Nullable
        private var topLeft: List<Float>? = null,

        @SerializedName("top_right")
        @Nullable
        private var topRight: List<Float>? = null,

        @SerializedName("bottom_left")
        @Nullable
        private var bottomLeft: List<Float>? = null,

        @SerializedName("bottom_right")
        @Nullable
        private var bottomRight: List<Float>? = null,

        @SerializedName("point_cloud")
        @Nullable
        private var pointCloud: List<CloudPoint>? = null,

        @SerializedName("view_size")
        @Nullable
        private var viewSize: List<Int>? = null,

        @SerializedName("x_offset")
        @Nullable
        private var xOffset: Float? = null,

        @SerializedName("y_offset")
        @Nullable
        private var yOffset: Float? = null,

        @SerializedName("ratio")
        @Nullable
        private var ratio: Float? = null
): Parcelable {

        // Each field is preceded by a 0/1 flag telling whether it is present
        private constructor(parcel: Parcel) : this(
                (if (parcel.readInt() == 0) { null }
                    else { CameraModel.CREATOR.createFromParcel(parcel) }),
                (if (parcel.readInt() == 0) { null }
                    else { val topLeftSize = parcel.readInt()
                        // The capacity only sizes the list; repeat then adds one float per read.
                        // For example, the sequence 1, 2, 0.1, 0.2 reads back as [0.1, 0.2].
                        ArrayList<Float>(topLeftSize).apply {
                                repeat(topLeftSize) { add(parcel.readFloat()) }
                        }}),
                (if (parcel.readInt() == 0) { null }
                    else { val topRightSize = parcel.readInt()
                        ArrayList<Float>(topRightSize).apply {
                                repeat(topRightSize) { add(parcel.readFloat()) }
                        }}),
                (if (parcel.readInt() == 0) { null }
                    else { val bottomLeftSize = parcel.readInt()
                        ArrayList<Float>(bottomLeftSize).apply {
                                repeat(bottomLeftSize) { add(parcel.readFloat()) }
                        }}),
                (if (parcel.readInt() == 0) { null }
                    else { val bottomRightSize = parcel.readInt()
                        ArrayList<Float>(bottomRightSize).apply {
                                repeat(bottomRightSize) { add(parcel.readFloat()) }
                        }}),
                (if (parcel.readInt() == 0) { null }
                    else { val pointCloudSize = parcel.readInt()
                        ArrayList<CloudPoint>(pointCloudSize).apply {
                                // CloudPoint's creator reads its fields from the current parcel
                                // position, so its write and read must consume the same data for
                                // the next element to start in the right place.
                                repeat(pointCloudSize) { add(CloudPoint.CREATOR.createFromParcel(parcel)) }
                        }}),
                (if (parcel.readInt() == 0) { null }
                    else { val viewSizeSize = parcel.readInt()
                        ArrayList<Int>(viewSizeSize).apply {
                                // viewSize elements are ints, not floats, matching writeInt in
                                // writeToParcel.
                                repeat(viewSizeSize) { add(parcel.readInt()) }
                        }}),
                (if (parcel.readInt() == 0) null else parcel.readFloat()),
                (if (parcel.readInt() == 0) null else parcel.readFloat()),
                (if (parcel.readInt() == 0) null else parcel.readFloat())
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // camera is a var property, so Kotlin does not smart-cast it after the null check;
                // that is why each branch below uses !!.
                if(camera == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        // The camera writes itself inline with no length prefix, so the reader
                        // relies on CameraModel.CREATOR to consume exactly what was written here.
                        camera!!.writeToParcel(parcel, flags)
                }

                if(topLeft == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        // The size goes before the elements so the reader knows how many floats to
                        // read. An empty list writes 1 then 0 and reads back as an empty list, not
                        // null.
                        parcel.writeInt(topLeft!!.size)
                        topLeft!!.forEach { value -> parcel.writeFloat(value) }
                }

                if(topRight == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeInt(topRight!!.size)
                        topRight!!.forEach { value -> parcel.writeFloat(value) }
                }

                if(bottomLeft == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeInt(bottomLeft!!.size)
                        bottomLeft!!.forEach { value -> parcel.writeFloat(value) }

                }

                if(bottomRight == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeInt(bottomRight!!.size)
                        bottomRight!!.forEach { value -> parcel.writeFloat(value) }
                }

                if(pointCloud == null){
                        parcel.writeInt(0)
                }
                else{
                        parcel.writeInt(1)
                        parcel.writeInt(pointCloud!!.size)
                        // List elements are non-null by type, so no per-point flag is written, and
                        // each point writes itself with the same flags.
                        pointCloud!!.forEach { point -> point.writeToParcel(parcel, flags) }
                }
                if(viewSize == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeInt(viewSize!!.size)
                        viewSize!!.forEach { value -> parcel.writeInt(value) }
                }
                if(xOffset == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        // Nullable Float fields use the same flag scheme as the lists, with the
                        // float itself in place of a size.
                        parcel.writeFloat(xOffset!!)
                }
                if(yOffset == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeFloat(yOffset!!)
                }
                if(ratio == null){
                        parcel.writeInt(0)
                }else{
                        parcel.writeInt(1)
                        parcel.writeFloat(ratio!!)
                }

        }

        /**
         * No file descriptors are written, so the content flags are 0.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<FrameGeometry> {
                override fun createFromParcel(parcel: Parcel): FrameGeometry {
                        return FrameGeometry(parcel)
                }

                override fun newArray(size: Int): Array<FrameGeometry?> {
                        return arrayOfNulls(size)
                }
        }
}

/*
 * Holds the metadata for one captured image: its position, timestamps, identifiers, optional
 * processing and location data, and sensor and quality readings. Gson uses the annotations to name
 * its JSON fields, and Parcelable lets Android pass it between components. The sensor and quality
 * fields always start out as copies of what cameraImageProperties holds. writeToParcel and the
 * private Parcel constructor must handle fields in exactly the same order: each nullable object or
 * Int gets a 0/1 flag first, and each map gets its entry count first. CREATOR rebuilds instances
 * through that constructor.
 */
package com.melrario.camera.imageProcessingInfo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keeps the class and its members from being removed or renamed during code shrinking, so
 * reflection-based Gson and the Parcelable CREATOR can still reach them.
 */
@Keep
data class ImageInfo(
    @SerializedName("position")
    var position: Int,

    @SerializedName("compression")
    val compression: String?,

    private val cameraImageProperties: CameraImageProperties,

    @SerializedName("resolution")
    val resolution: Int?,

    @SerializedName("timestamp")
    var timestamp: Long,

    @SerializedName("35mm_focal_length")
    var focalLength: String,

    @SerializedName("uid")
    var uid: String,

    @SerializedName("processingInfo")
    var processingInfo: ProcessingInfo?,

    @SerializedName("uploadUid")
    var uploadUid: String? = null,

    @SerializedName("ignored")
    var ignored: Boolean = false,

    @SerializedName("visitStartTimestamp")
    var visitStartTimestamp: Long = 0,

    @SerializedName("location")
    var location: SerializedLocation? = null,

    @SerializedName("size")
    var size: Int? = null,

    @SerializedName("quaternion")
    var quaternion: HashMap<String, String> = HashMap(),

    @SerializedName("angles")
    var angles: HashMap<String, String> = HashMap(),

    @SerializedName("orientation")
    var orientation: String? = null,

    @SerializedName("accelerometer")
    var accelerometer: HashMap<String, String> = HashMap(),

    @SerializedName("gravity")
    var gravity: HashMap<String, String> = HashMap(),

    @SerializedName("acceleration")
    var acceleration: HashMap<String, String> = HashMap(),

    @SerializedName("crop_level")
    var cropLevel: Float = 0.0f,

    @SerializedName("alfi_blur")
    var blurryInfo: ImageQualityBlurryInfo? = null,

    @SerializedName("horizontal_leveler")
    var badAngleInfo: ImageQualityBadAngleInfo? = null,

    @SerializedName("puzzle_mode")
    var peldaTixInfo: PeldaTixInfo? = null,
) : Parcelable {

    // Every value passed in for quaternion through peldaTixInfo is replaced here, so what
    // survives construction is always what cameraImageProperties holds, including on the Parcel
    // path.
    init {
        // Initialization based on cameraImageProperties
        quaternion = cameraImageProperties.quaternion
        angles = cameraImageProperties.angles
        orientation = cameraImageProperties.orientation
        accelerometer = cameraImageProperties.accelerometer
        gravity = cameraImageProperties.gravity
        acceleration = cameraImageProperties.acceleration
        cropLevel = cameraImageProperties.cropLevel
        blurryInfo = cameraImageProperties.blurryInfo
        badAngleInfo = cameraImageProperties.badAngleInfo
        peldaTixInfo = cameraImageProperties.peldaTixInfo
    }

    // Map entries are read as they were written, null keys or values included
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
        position = parcel.readInt(),
        compression = parcel.readString(),
        cameraImageProperties = CameraImageProperties.CREATOR.createFromParcel(parcel),
        resolution = if (parcel.readInt() == 0) null else parcel.readInt(),
        timestamp = parcel.readLong(),
        focalLength = parcel.readString()!!,
        uid = parcel.readString()!!,
        processingInfo = if (parcel.readInt() == 0) null else ProcessingInfo.CREATOR.createFromParcel(parcel),
        uploadUid = parcel.readString(),
        ignored = parcel.readInt() != 0,
        visitStartTimestamp = parcel.readLong(),
        location = if (parcel.readInt() == 0) null else SerializedLocation.CREATOR.createFromParcel(parcel),
        size = if (parcel.readInt() == 0) null else parcel.readInt(),
        quaternion = HashMap<String, String>().apply {
            // Reads the entry count that writeToParcel wrote for this map; a count of 0 skips the
            // loop and leaves the map empty. init replaces this map straight away, but the pairs
            // must still be read so the parcel position lines up with the fields that follow.
            val size = parcel.readInt()
            for (i in 0 until size) {
                (this as HashMap<String?, String?>).put(parcel.readString(), parcel.readString())
            }
        },
        angles = HashMap<String, String>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                (this as HashMap<String?, String?>).put(parcel.readString(), parcel.readString())
            }
        },
        orientation = parcel.readString(),
        accelerometer = HashMap<String, String>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                (this as HashMap<String?, String?>).put(parcel.readString(), parcel.readString())
            }
        },
        gravity = HashMap<String, String>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                (this as HashMap<String?, String?>).put(parcel.readString(), parcel.readString())
            }
        },
        acceleration = HashMap<String, String>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                (this as HashMap<String?, String?>).put(parcel.readString(), parcel.readString())
            }
        },
        cropLevel = parcel.readFloat(),
        blurryInfo = if (parcel.readInt() == 0) null else ImageQualityBlurryInfo.CREATOR.createFromParcel(parcel),
        badAngleInfo = if (parcel.readInt() == 0) null else ImageQualityBadAngleInfo.CREATOR.createFromParcel(parcel),
        peldaTixInfo = if (parcel.readInt() == 0) null else PeldaTixInfo.CREATOR.createFromParcel(parcel)
    )

    // Creates an empty ProbeImageProperties, lets fill copy from this instance, and returns that
    // same object.
    fun createProbeImageProperties(): ProbeImageProperties {
        return ProbeImageProperties().also { it.fill(this) }
    }

    // Writes fields in the exact order the private constructor reads them, so any added, removed
    // or reordered field must change both places. For example, a null resolution writes only 0,
    // while a resolution of 1080 writes 1 and then 1080.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeString(compression)
        // Written inline with no null flag because the property cannot be null, and the reader
        // calls CameraImageProperties.CREATOR at this same position.
        cameraImageProperties.writeToParcel(parcel, flags)
        parcel.writeInt(if (resolution == null) 0 else 1)
        resolution?.let { parcel.writeInt(it) }
        parcel.writeLong(timestamp)
        // The reader applies !! to these two strings, which holds because both properties are
        // declared non-nullable.
        parcel.writeString(focalLength)
        parcel.writeString(uid)
        parcel.writeInt(if (processingInfo == null) 0 else 1)
        // The object is written only after a flag of 1, so a null leaves just the 0 flag in the
        // parcel.
        processingInfo?.let { it.writeToParcel(parcel, flags) }
        parcel.writeString(uploadUid)
        // Stored as an int because the reader treats any non-zero value as true.
        parcel.writeInt(if (ignored) 1 else 0)
        parcel.writeLong(visitStartTimestamp)
        parcel.writeInt(if (location == null) 0 else 1)
        location?.let { it.writeToParcel(parcel, flags) }
        parcel.writeInt(if (size == null) 0 else 1)
        size?.let { parcel.writeInt(it) }
        // Each map is written as its count followed by alternating keys and values, so two entries
        // become 2, k1, v1, k2, v2. The current contents are written, which after init are
        // whatever cameraImageProperties supplied unless changed since.
        parcel.writeInt(quaternion.size)
        quaternion.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeInt(angles.size)
        angles.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        // orientation sits between angles and accelerometer to match where the constructor reads
        // it.
        parcel.writeString(orientation)
        parcel.writeInt(accelerometer.size)
        accelerometer.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeInt(gravity.size)
        gravity.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeInt(acceleration.size)
        acceleration.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
        // A plain float with no flag, because cropLevel is non-nullable.
        parcel.writeFloat(cropLevel)
        // The last three quality objects each use the same 0/1 flag pattern, and the reader checks
        // them in this order.
        parcel.writeInt(if (blurryInfo == null) 0 else 1)
        blurryInfo?.let { it.writeToParcel(parcel, flags) }
        parcel.writeInt(if (badAngleInfo == null) 0 else 1)
        badAngleInfo?.let { it.writeToParcel(parcel, flags) }
        parcel.writeInt(if (peldaTixInfo == null) 0 else 1)
        peldaTixInfo?.let { it.writeToParcel(parcel, flags) }
    }

    // Returns 0, which tells Android that the parcel holds no special objects such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks for the creator under the name CREATOR. createFromParcel hands off to the
    // private constructor, and newArray returns an array of the requested size filled with nulls.
    companion object CREATOR : Parcelable.Creator<ImageInfo> {
        override fun createFromParcel(parcel: Parcel): ImageInfo {
            return ImageInfo(parcel)
        }

        override fun newArray(size: Int): Array<ImageInfo?> {
            return arrayOfNulls(size)
        }
    }
}

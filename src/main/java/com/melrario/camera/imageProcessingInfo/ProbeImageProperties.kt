/*
 * Gathers per-image capture metadata and turns it into a JSON string with Gson: device model,
 * orientation quaternion and angles, sensor readings, location, processing details and quality
 * checks. Callers fill it from an ImageInfo and then call toJson. Just before serializing, toJson
 * turns the transient Location into latitude, longitude and a LocationDetails snapshot. Without a
 * prior fill those stay null and are left out, since Gson skips null fields by default.
 */
package com.melrario.camera.imageProcessingInfo

import android.location.Location
import android.os.Build

import androidx.annotation.Keep

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

@Keep
class ProbeImageProperties {

    private var imageUri: String? = null

    @SerializedName("model")
    private var model: String = Build.MODEL

    @SerializedName("longitude")
    var longitude: Double? = null

    @SerializedName("latitude")
    var latitude: Double? = null

    @SerializedName("35mm_focal_length")
    private var focalLength: String? = null

    @SerializedName("orientation")
    private var orientation: String? = null

    @SerializedName("compression")
    private var compression: String? = null

    @SerializedName("quaternion")
    var quaternion: Map<String, String> = linkedMapOf()

    @SerializedName("angles")
    private var angles: Map<String, String> = linkedMapOf()

    @Transient
    private var location: Location? = null

    @SerializedName("accelerometer")
    private var accelerometer: Map<String, String> = linkedMapOf()

    @SerializedName("gravity")
    var gravity: Map<String, String> = linkedMapOf()

    @SerializedName("acceleration")
    private var acceleration: Map<String, String> = linkedMapOf()

    @SerializedName("processing_info")
    private var processingInfo: ProcessingInfo? = null

    @SerializedName("location_details")
    private var locationDetails: LocationDetails? = null

    @SerializedName("crop_level")
    var cropLevel: Float = 0f

    @SerializedName("alfi_blur")
    var blurryInfo: ImageQualityBlurryInfo? = null

    @SerializedName("horizontal_leveler")
    var badAngleInfo: ImageQualityBadAngleInfo? = null

    @SerializedName("puzzle_mode")
    var peldaTixInfo: PeldaTixInfo? = null

    fun fill(imageInfo: ImageInfo) {
        imageUri = ""

        quaternion = imageInfo.quaternion
        angles = imageInfo.angles

        // A null compression or orientation becomes an empty string, so these keys are still
        // emitted.
        compression = imageInfo.compression ?: ""
        orientation = imageInfo.orientation ?: ""

        location = imageInfo.location?.location

        processingInfo = imageInfo.processingInfo
        accelerometer = imageInfo.accelerometer
        gravity = imageInfo.gravity
        acceleration = imageInfo.acceleration
        focalLength = imageInfo.focalLength

        cropLevel = imageInfo.cropLevel
        blurryInfo = imageInfo.blurryInfo
        badAngleInfo = imageInfo.badAngleInfo

        peldaTixInfo = imageInfo.peldaTixInfo
    }

    fun toJson(): String {
        // The location itself is not serialized; copy its values into serialized fields first
        location?.let {
            // Each toJson call recomputes these values from the current location, overwriting any
            // latitude or longitude set directly.
            latitude = it.latitude
            longitude = location?.longitude
            locationDetails = LocationDetails(location!!)
        }
        return Gson().toJson(this)
    }

}

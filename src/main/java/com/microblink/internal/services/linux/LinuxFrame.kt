/*
 * Holds one captured frame's bitmap together with receipt, frame, banner, country and app
 * metadata. It turns the metadata into JSON with the shared Gson instance. Because the bitmap is
 * @Transient, Gson leaves it out. The other fields are written under their SerializedName keys;
 * for example, index becomes frameIdx. The JvmName getters give Java callers accessors named like
 * the properties.
 */
package com.microblink.internal.services.linux

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
data class LinuxFrame(
    @Transient
    @get:JvmName("bitmap")
    val bitmap: Bitmap,

    @field:SerializedName("blinkReceiptId")
    @get:JvmName("blinkReceiptId")
    val blinkReceiptId: String,

    @field:SerializedName("frameIdx")
    @get:JvmName("index")
    val index: Int,

    @field:SerializedName("googleVision")
    @get:JvmName("googleVision")
    val googleVision: Int,

    @field:SerializedName("bannerId")
    @get:JvmName("bannerId")
    val bannerId: Int,

    @field:SerializedName("countryCode")
    @get:JvmName("countryCode")
    val countryCode: String,

    @field:SerializedName("packageName")
    @get:JvmName("packageName")
    val packageName: String,

    @field:SerializedName("versionName")
    @get:JvmName("versionName")
    val versionName: String,
) {
    fun toJson(): String {
        // Any failure during serialization is logged, and the throwable's toString is returned in
        // place of JSON. Callers therefore get a string instead of an exception.
        return try {
            SerializationUtils.gson.toJson(this)
        } catch (t: Throwable) {
            Timberland.e(t)
            t.toString()
        }
    }
}

/*
 * Holds device and app build details in a Parcelable object whose fields Gson serializes under
 * fixed JSON keys. The primary constructor accepts every field, but init then overwrites all of
 * them except isTango with values from android.os.Build and with versionName. So of the
 * constructor arguments, only versionName and isTango survive. writeToParcel and createFromParcel
 * must keep the same order: versionName, seven strings, sdkNumber, then isTango as an int.
 */
package app.capture

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.google.gson.annotations.SerializedName

@Keep
class DeviceInfo2(
        val versionName: String,
        platform: String?,
        version: String?,
        release: String?,
        model: String?,
        manufacturer: String?,
        baseOs: String?,
        sdkName: String?,
        sdkNumber: Int,
        isTango: Boolean
) : Parcelable {

    /**
     * Used when only the app version is known. The nulls and zero are replaced by init at once,
     * and isTango stays false.
     */
    constructor(versionName: String) : this(versionName, null, null, null, null, null, null, null, 0, false)

    @SerializedName("platform")
    @Nullable
    private var platform: String? = platform

    @SerializedName("version")
    @Nullable
    private var version: String? = version

    @SerializedName("release")
    @Nullable
    private var release: String? = release

    @SerializedName("model")
    @Nullable
    private var model: String? = model

    @SerializedName("manufacturer")
    @Nullable
    private var manufacturer: String? = manufacturer

    @SerializedName("base-os")
    @Nullable
    private var baseOs: String? = baseOs

    @SerializedName("sdk-name")
    @Nullable
    private var sdkName: String? = sdkName

    /**
     * This field has no Nullable because an Int always has a value, and it starts at 0 until init
     * sets it.
     */
    @SerializedName("sdk-number")
    private var sdkNumber: Int = sdkNumber

    @SerializedName("is-tango")
    private var isTango: Boolean = isTango

    // Device values always replace the ones passed in, except isTango
    init {
        this.model = Build.MODEL
        this.manufacturer = Build.MANUFACTURER
        this.platform = "android"
        this.version = versionName
        this.release = Build.VERSION.RELEASE
        // SDK_INT is the API level as a number and Build.VERSION.SDK holds the same level as a
        // string, so both forms are stored.
        val sdk = Build.VERSION.SDK_INT
        this.baseOs = Build.VERSION.BASE_OS
        this.sdkName = Build.VERSION.SDK
        this.sdkNumber = sdk
    }

    /**
     * Builds a one-line debug string with each field followed by a --- separator. versionName and
     * isTango are not part of it.
     */
    override fun toString(): String {
        return StringBuilder()
                .append("Platform: ").append(platform).append("---")
                .append("version: ").append(version).append("---")
                .append("release: ").append(release).append("---")
                .append("model: ").append(model).append("---")
                .append("manufacturer: ").append(manufacturer).append("---")
                .append("baseOs: ").append(baseOs).append("---")
                .append("sdkName: ").append(sdkName).append("---")
                .append("sdkNumber: ").append(sdkNumber).append("---")
                .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel passes these values back through the primary constructor, so on the reading
     * side init overwrites the Build-derived fields again. Only versionName and isTango carry over
     * as written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(versionName)
        parcel.writeString(platform)
        parcel.writeString(version)
        parcel.writeString(release)
        parcel.writeString(model)
        parcel.writeString(manufacturer)
        parcel.writeString(baseOs)
        parcel.writeString(sdkName)
        parcel.writeInt(sdkNumber)
        // The Boolean is stored as 1 or 0, and createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (isTango) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfo2> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo2 {
            // The first string is versionName, which is non-null, so the !! throws
            // NullPointerException if the parcel holds null there.
            return DeviceInfo2(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DeviceInfo2?> {
            return arrayOfNulls(size)
        }
    }
}

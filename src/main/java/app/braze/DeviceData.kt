/*
 * Holds a snapshot of device attributes and turns it into a JSON object, passing each key through
 * the configuration's device-object allowlist. Values go in through Builder, either set one at a
 * time or rebuilt from stored JSON by fromJson, and come out through forJsonPut.
 * hasNotificationsEnabled and isEmpty rebuild the JSON on every call, so their answers depend on
 * the allowlist as well as on the stored fields. The wasSent flag is only stored and returned
 * here.
 */
package app.braze

import com.braze.configuration.BrazeConfigurationProvider
import com.braze.enums.DeviceKey
import com.braze.models.IPutIntoJson
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import com.braze.support.JsonUtils.getOptionalString
import org.json.JSONException
import org.json.JSONObject

class DeviceData(
    private val configurationProvider: BrazeConfigurationProvider,
    private val androidVersion: String?,
    private val carrier: String?,
    private val brand: String?,
    private val model: String?,
    private val locale: String?,
    private val timezone: String?,
    private val resolution: String?,
    private val notificationsEnabled: Boolean?,
    private val backgroundRestricted: Boolean?,
    private val googleAdvertisingId: String?,
    private val adTrackingEnabled: Boolean?
) : IPutIntoJson, JsonExportable {
    private var wasSent = false

    fun setWasSent(wasSent: Boolean) {
        this.wasSent = wasSent
    }

    /**
     * True only when the key survives both filters: notificationsEnabled is non-null, since putOpt
     * drops nulls, and the allowlist, if enabled, includes NOTIFICATIONS_ENABLED. A stored false
     * still counts as present.
     */
    fun hasNotificationsEnabled() = forJsonPut().has(DeviceKey.NOTIFICATIONS_ENABLED.key)

    override fun forJsonPut(): JSONObject {
        // If any put throws, the catch logs it and apply still returns the object with the keys
        // added before the failure.
        return JSONObject().apply {
            try {
                // putOpt skips null values, so unset fields leave no key, while blank strings for
                // these fields are still written.
                putExportValue(configurationProvider, this, DeviceKey.ANDROID_VERSION, androidVersion)
                putExportValue(configurationProvider, this, DeviceKey.CARRIER, carrier)
                putExportValue(configurationProvider, this, DeviceKey.BRAND, brand)
                putExportValue(configurationProvider, this, DeviceKey.MODEL, model)

                putExportValue(configurationProvider, this, DeviceKey.RESOLUTION, resolution)
                putExportValue(configurationProvider, this, DeviceKey.LOCALE, locale)
                putExportValue(configurationProvider, this, DeviceKey.NOTIFICATIONS_ENABLED, notificationsEnabled)
                putExportValue(configurationProvider, this, DeviceKey.IS_BACKGROUND_RESTRICTED, backgroundRestricted)

                // Unlike the string fields above, the advertising id and timezone are written only
                // when non-blank.
                if (!googleAdvertisingId.isNullOrBlank()) {
                    putExportValue(
                        configurationProvider,
                        this,
                        DeviceKey.GOOGLE_ADVERTISING_ID,
                        googleAdvertisingId
                    )
                }
                if (adTrackingEnabled != null) {
                    putExportValue(configurationProvider, this, DeviceKey.AD_TRACKING_ENABLED, adTrackingEnabled)
                }

                if (!timezone.isNullOrBlank()) {
                    putExportValue(configurationProvider, this, DeviceKey.TIMEZONE, timezone)
                }
            } catch (e: JSONException) {
                this@DeviceData.brazelog(BrazeLogger.Priority.E, e) { "Could not add value to return object" }
            }
        }
    }

    class Builder(private val configurationProvider: BrazeConfigurationProvider) {
        private var androidVersion: String? = null
        private var carrier: String? = null
        private var brand: String? = null
        private var model: String? = null
        private var locale: String? = null
        private var timezone: String? = null
        private var resolution: String? = null
        private var notificationsEnabled: Boolean? = null
        private var backgroundRestricted: Boolean? = null
        private var googleAdvertisingId: String? = null
        private var adTrackingEnabled: Boolean? = null

        fun setAndroidVersion(androidVersion: String?) = apply { this.androidVersion = androidVersion }

        /**
         * A null or blank brand is ignored instead of clearing an earlier value, so the builder
         * keeps the brand it already had.
         */
        fun setBrand(brand: String?) = apply {
            if (!brand.isNullOrBlank()) {
                this.brand = brand
            }
        }

        fun setCarrier(carrier: String?) = apply { this.carrier = carrier }

        fun setGoogleAdvertisingId(googleAdvertisingId: String?) = apply { this.googleAdvertisingId = googleAdvertisingId }

        fun setLocale(locale: String?) = apply { this.locale = locale }

        fun setModel(model: String?) = apply { this.model = model }

        fun setResolution(resolution: String?) = apply { this.resolution = resolution }

        fun setTimezone(timezone: String?) = apply { this.timezone = timezone }

        fun setAdTrackingEnabled(adTrackingEnabled: Boolean?) = apply { this.adTrackingEnabled = adTrackingEnabled }

        fun setBackgroundRestricted(backgroundRestricted: Boolean?) = apply { this.backgroundRestricted = backgroundRestricted }

        fun setNotificationsEnabled(notificationsEnabled: Boolean?) = apply { this.notificationsEnabled = notificationsEnabled }

        fun build() = DeviceData(
            configurationProvider,
            androidVersion,
            carrier,
            brand,
            model,
            locale,
            timezone,
            resolution,
            notificationsEnabled,
            backgroundRestricted,
            googleAdvertisingId,
            adTrackingEnabled
        )
    }

    /**
     * Returns false if this object contains any data.
     */
    override fun isEmpty(): Boolean {
        // Example: with the allowlist enabled and holding only BRAND, a device with every field
        // set except brand produces {} here, so isEmpty returns true.
        return forJsonPut().length() == 0
    }

    fun getWasSent(): Boolean = wasSent

    companion object {
        /**
         * This puts the export value into `deviceExport` if it's allowed by the
         * [BrazeConfigurationProvider] DeviceObjectAllowlist config.
         *
         * @param configurationProvider [BrazeConfigurationProvider]
         * @param deviceExport Base device export JSON object
         * @param exportKey Export key
         * @param exportValue Export value
         * @throws JSONException
         */
        @Throws(JSONException::class)
        fun putExportValue(
            configurationProvider: BrazeConfigurationProvider,
            deviceExport: JSONObject,
            exportKey: DeviceKey,
            exportValue: Any?
        ) {
            // With the allowlist disabled every key passes. With it enabled, a key missing from
            // the list is dropped and a verbose log is written instead of an exception.
            if (configurationProvider.isDeviceObjectAllowlistEnabled
                && !configurationProvider.deviceObjectAllowlist.contains(exportKey)
            ) {
                brazelog(BrazeLogger.Priority.V) { "Not adding device key <$exportKey> to export due to allowlist restrictions." }
            } else {
                deviceExport.putOpt(exportKey.key, exportValue)
            }
        }

        /**
         * Rebuilding through Builder applies the setters' rules on the way in as well, so a blank
         * brand in the JSON stays unset.
         */
        fun fromJson(configurationProvider: BrazeConfigurationProvider, jsonObject: JSONObject) = Builder(configurationProvider).apply {
            for (key in DeviceKey.values()) {
                val k = key.key
                // Keys not named in these branches fall to the empty else and are skipped.
                when (key) {
                    DeviceKey.TIMEZONE -> setTimezone(jsonObject.getOptionalString(k))
                    DeviceKey.CARRIER -> setCarrier(jsonObject.getOptionalString(k))
                    DeviceKey.ANDROID_VERSION -> setAndroidVersion(jsonObject.getOptionalString(k))
                    DeviceKey.RESOLUTION -> setResolution(jsonObject.getOptionalString(k))
                    DeviceKey.LOCALE -> setLocale(jsonObject.getOptionalString(k))
                    DeviceKey.BRAND -> setBrand(jsonObject.getOptionalString(k))
                    DeviceKey.MODEL -> setModel(jsonObject.getOptionalString(k))
                    // The booleans are set only when their key exists, so an absent key stays null
                    // and writes nothing later. A present but non-boolean value falls back to true
                    // here, and to false for background restriction and ad tracking.
                    DeviceKey.NOTIFICATIONS_ENABLED -> {
                        if (jsonObject.has(k)) setNotificationsEnabled(jsonObject.optBoolean(k, true))
                    }
                    DeviceKey.IS_BACKGROUND_RESTRICTED -> {
                        if (jsonObject.has(k)) setBackgroundRestricted(jsonObject.optBoolean(k, false))
                    }
                    DeviceKey.GOOGLE_ADVERTISING_ID -> setGoogleAdvertisingId(jsonObject.getOptionalString(k))
                    DeviceKey.AD_TRACKING_ENABLED -> {
                        if (jsonObject.has(k)) setAdTrackingEnabled(jsonObject.optBoolean(k))
                    }
                    else -> {}
                }
            }
        }.build()
    }
}

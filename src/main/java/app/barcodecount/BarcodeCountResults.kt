/*
 * Holds a pair of LocationFlagKeys values, one for success and one for failure, and owns them:
 * replacing either one through its setter disposes the old value first. toJson nests each value's
 * own JSON under the "success" and "failure" keys of one object. createDefault pairs the companion
 * default value with the barcode_count_success or barcode_count_failure raw resource. fromJson
 * passes the string through a_2 and hands the result to BarcodeCountResultsDeserializer.
 */
package app.barcodecount

import app.deserialization.BarcodeCountResultsDeserializer
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.core.json.a_2
import gg.DiscoverListingDao
import gg.DiscoverPromoUnitDao
import gg.LocationFlagKeys
import androidx.annotation.Keep
import org.json.JSONException
import org.json.JSONObject

class BarcodeCountResults private constructor(
    success: LocationFlagKeys,
    failure: LocationFlagKeys
) {

    var success: LocationFlagKeys = success
        set(value) {
            // The outgoing value is disposed before the new one is stored, so a caller must not
            // keep using a value after it has been replaced here.
            field.dispose()
            field = value
        }

    var failure: LocationFlagKeys = failure
        set(value) {
            field.dispose()
            field = value
        }

    fun releaseFailure() {
        failure.release()
    }

    fun releaseSuccess() {
        success.release()
    }

    @Throws(JSONException::class)
    fun toJson(): String {
        val json = JSONObject()
        // Each toJson string is parsed back into a JSONObject so it nests as an object rather than
        // as an escaped string; a malformed string makes this throw JSONException.
        json.put("success", JSONObject(success.toJson()))
        json.put("failure", JSONObject(failure.toJson()))
        val jsonString = json.toString()
        return jsonString
    }

    /**
     * With no arguments, both values are built from null and null, with no raw resource.
     */
    constructor() : this(
        LocationFlagKeys(null, null),
        LocationFlagKeys(null, null)
    )

    companion object {

        @Keep
        @JvmStatic
        fun createDefault(): BarcodeCountResults {
            val companion = DiscoverPromoUnitDao.Companion

            return BarcodeCountResults(
                LocationFlagKeys(companion.defaultValue(), DiscoverListingDao(R.raw.barcode_count_success)),
                LocationFlagKeys(companion.defaultValue(), DiscoverListingDao(R.raw.barcode_count_failure))
            )
        }

        @Keep
        @JvmStatic
        fun fromJson(json: String): BarcodeCountResults {
            return BarcodeCountResultsDeserializer.fromJson(a_2(json))
        }
    }
}

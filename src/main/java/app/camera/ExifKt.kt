package app.camera

import com.melrario.camera.sensorManager.RotationState
import com.melrario.camera.sensorManager.ScreenRotation
import androidx.exifinterface.media.ExifInterface
import java.util.HashMap

fun ExifInterface.getOrientationName(): String {
    // A missing tag reads as 0 and becomes ROTATE_0. Flip and transpose codes (2, 4, 5, 7) also
    // fall through to ROTATE_0.
    return when (getAttributeInt("Orientation", 0)) {
        3 -> "ORIENTATION_ROTATE_180"
        6 -> "ORIENTATION_ROTATE_90"
        8 -> "ORIENTATION_ROTATE_270"
        else -> "ORIENTATION_ROTATE_0"
    }
}

/**
 * Builds a new map on every call, so callers may change it freely.
 */
fun orientationCodes(): HashMap<String, Int> = hashMapOf(
    "ORIENTATION_UNDEFINED" to 0,
    "ORIENTATION_NORMAL" to 1,
    "ORIENTATION_FLIP_HORIZONTAL" to 2,
    "ORIENTATION_ROTATE_180" to 3,
    "ORIENTATION_FLIP_VERTICAL" to 4,
    "ORIENTATION_TRANSPOSE" to 5,
    "ORIENTATION_ROTATE_90" to 6,
    "ORIENTATION_TRANSVERSE" to 7,
    "ORIENTATION_ROTATE_270" to 8
)

fun ExifInterface.collectExifAttributes(action: String): HashMap<String, String> {
    val attributes: HashMap<String, String> = HashMap()
    // Tags that are absent are stored as empty strings, so all eight keys are always present in
    // the result.
    attributes["Orientation"] = getAttribute("Orientation") ?: ""
    attributes["DateTime"] = getAttribute("DateTime") ?: ""
    attributes["Make"] = getAttribute("Make") ?: ""
    attributes["Model"] = getAttribute("Model") ?: ""
    attributes["Flash"] = getAttribute("Flash") ?: ""
    attributes["ImageWidth"] = getAttribute("ImageWidth") ?: ""
    attributes["ImageLength"] = getAttribute("ImageLength") ?: ""
    attributes["FocalLength"] = getAttribute("FocalLength") ?: ""
    return attributes
}

// Writes the orientation tag; landscape shots with a smaller length also get their sizes written
fun ExifInterface.writeOrientation(screenRotation: ScreenRotation, width: String?, length: String?) {

    // isNullOrEmpty smart-casts both sizes to String. Non-numeric text makes toInt throw
    // NumberFormatException. Example: width "4000", length "3000" takes this branch.
    if (screenRotation.rotationState == RotationState.LANDSCAPE &&
        !width.isNullOrEmpty() &&
        !length.isNullOrEmpty() &&
        length.toInt() < width.toInt()
    ) {
        // Orientation is set to 0 for this case
        setAttribute("Orientation", "0")

        // store the given length and width
        setAttribute("ImageLength", length)
        setAttribute("ImageWidth", width)
    } else {
        // Portrait shots take this branch, and so does landscape with a missing or empty size or a
        // length not smaller than the width (e.g. 3000 by 3000).
        setAttribute("Orientation", "1")
    }
}

/**
 * Collects essential EXIF attributes from the current ExifInterface instance
 * and stores them in a HashMap.
 *
 * This function iterates through a predefined list of EXIF tag keys
 * and retrieves their corresponding attribute values from the EXIF source.
 * If an attribute is not found, an empty string is used as a fallback.
 *
 * @return HashMap<String, String> A map containing the collected EXIF attributes,
 *         with the tag key as the map key and the attribute value as the map value.
 */
fun ExifInterface.collectExifSummary(): HashMap<String, String> {
    // Reads the same tags as collectExifAttributes, except FocalLength.
    val attributes = HashMap<String, String>()

    // A predefined list of EXIF tags to read from the source.
    val exifKeysToRead = listOf(
        "Orientation",
        "DateTime",
        "Make",
        "Model",
        "Flash",
        "ImageWidth",
        "ImageLength"
    )

    exifKeysToRead.forEach { tag ->
        // Retrieve the attribute value for each tag. Use an empty string if the attribute is null.
        attributes[tag] = getAttribute(tag) ?: ""
    }

    return attributes
}

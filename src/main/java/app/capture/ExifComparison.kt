/*
 * Holds four string-keyed maps whose toString reads EXIF-style tag names and orientation
 * constants. It can be passed between Android components as a Parcelable and serialized by Gson;
 * result has no SerializedName, so Gson uses its field name. The private Parcel constructor reads
 * the maps in exactly the order writeToParcel writes them: result, reference, original, then a 0/1
 * presence flag and, when 1, diff. equals and hashCode work on map contents, so two instances
 * built from the same entries are equal.
 */
package app.capture

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.google.gson.annotations.SerializedName

@Keep
class ExifComparison(
        var result: HashMap<@JvmSuppressWildcards String, String>,

        @SerializedName("reference")
        private var reference: HashMap<@JvmSuppressWildcards String, Int>,

        @SerializedName("original")
        private var original: HashMap<@JvmSuppressWildcards String, String>,

        @SerializedName("diff")
        @Nullable
        private val diff: HashMap<@JvmSuppressWildcards String, Boolean>?
) : Parcelable {

    // Keys and string values are stored as the parcel returns them, nulls included
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
            result = parcel.readInt().let { size ->
                val map = HashMap<String?, String?>(size)
                // Each entry is a key string followed by a value string, so a size of n drives 2n
                // reads, in the same order writeToParcel wrote them.
                repeat(size) {
                    map[parcel.readString()] = parcel.readString()
                }
                // Because of erasure the cast is not checked at runtime, so the map is used as is,
                // with no copy or check.
                map as HashMap<String, String>
            },
            reference = parcel.readInt().let { size ->
                val map = HashMap<String?, Int>(size)
                repeat(size) {
                    map[parcel.readString()] = parcel.readInt()
                }
                map as HashMap<String, Int>
            },
            original = parcel.readInt().let { size ->
                val map = HashMap<String?, String?>(size)
                repeat(size) {
                    map[parcel.readString()] = parcel.readString()
                }
                map as HashMap<String, String>
            },
            diff = if (parcel.readInt() == 0) null else {
                parcel.readInt().let { size ->
                    val map = HashMap<String?, Boolean>(size)
                    repeat(size) {
                        // Booleans travel as ints; 0 reads back as false and any other value as
                        // true.
                        map[parcel.readString()] = parcel.readInt() != 0
                    }
                    map as HashMap<String, Boolean>
                }
            }
    )

    /**
     * Writes the fields in a fixed order that the private constructor mirrors. Changing one side
     * without the other shifts every field read after the change.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // result
        parcel.writeInt(result.size)
        // HashMap iteration order is not defined, but the reader re-inserts each entry by key, so
        // the order of entries in the parcel does not matter.
        result.forEach { (k, v) ->
            parcel.writeString(k)
            parcel.writeString(v)
        }
        // reference
        parcel.writeInt(reference.size)
        reference.forEach { (k, v) ->
            parcel.writeString(k)
            parcel.writeInt(v)
        }
        // original
        parcel.writeInt(original.size)
        original.forEach { (k, v) ->
            parcel.writeString(k)
            parcel.writeString(v)
        }
        // diff (nullable)
        if (diff == null) {
            // A lone 0 with no size stands for a null diff, which keeps it distinct from an empty
            // map, written as 1 then 0.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(diff.size)
            diff.forEach { (k, v) ->
                parcel.writeString(k)
                parcel.writeInt(if (v) 1 else 0)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Builds a debug string from fixed keys. A missing key appends the text null, because
     * StringBuilder.append writes null for a null value.
     */
    override fun toString(): String {
        return StringBuilder()
                .append("Orientation:").append(result["Orientation"]).append(" --- ")
                .append("ORIENTATION_UNDEFINED").append(reference["ORIENTATION_UNDEFINED"]).append(" --- ")
                .append("ORIENTATION_NORMAL").append(reference["ORIENTATION_NORMAL"]).append(" --- ")
                .append("ORIENTATION_FLIP_HORIZONTAL").append(reference["ORIENTATION_FLIP_HORIZONTAL"]).append(" --- ")
                .append("ORIENTATION_ROTATE_180").append(reference["ORIENTATION_ROTATE_180"]).append(" --- ")
                .append("ORIENTATION_FLIP_VERTICAL").append(reference["ORIENTATION_FLIP_VERTICAL"]).append(" --- ")
                .append("ORIENTATION_TRANSPOSEL").append(reference["ORIENTATION_TRANSPOSE"]).append(" --- ")
                .append("ORIENTATION_ROTATE_90").append(reference["ORIENTATION_ROTATE_90"]).append(" --- ")
                .append("ORIENTATION_ROTATE_270").append(reference["ORIENTATION_ROTATE_270"]).append(" --- ")
                .append("ORIENTATION_TRANSVERSE").append(reference["ORIENTATION_TRANSVERSE"]).append(" --- ")
                .append("TAG_ORIENTATION").append(original["Orientation"]).append(" --- ")
                .append("TAG_DATETIME").append(original["DateTime"]).append(" --- ")
                .append("TAG_MAKE").append(original["Make"]).append(" --- ")
                .append("TAG_MODEL").append(original["Model"]).append(" --- ")
                .append("TAG_FLASH").append(original["Flash"]).append(" --- ")
                .append("TAG_IMAGE_WIDTH").append(original["ImageWidth"]).append(" --- ")
                .append("TAG_IMAGE_LENGTH").append(original["ImageLength"]).append(" --- ")
                .toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExifComparison) return false
        if (result != other.result) return false
        if (reference != other.reference) return false
        if (original != other.original) return false
        if (diff != other.diff) return false
        return true
    }

    /**
     * Combines the four map hashes with the multiply-by-31 scheme, and a null diff counts as 0.
     * For example, hashes 1, 2, 3 and a null diff give ((1*31+2)*31+3)*31+0 = 31806.
     */
    override fun hashCode(): Int {
        var result1 = result.hashCode()
        result1 = 31 * result1 + reference.hashCode()
        result1 = 31 * result1 + original.hashCode()
        result1 = 31 * result1 + (diff?.hashCode() ?: 0)
        return result1
    }

    companion object CREATOR : Parcelable.Creator<ExifComparison> {
        override fun createFromParcel(parcel: Parcel): ExifComparison {
            return ExifComparison(parcel)
        }

        override fun newArray(size: Int): Array<ExifComparison?> {
            return arrayOfNulls(size)
        }
    }
}

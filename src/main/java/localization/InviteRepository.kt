package localization

import com.melmetro.app.R

/**
 * Maps the capture SDK's string keys (such as "barcodeCount_clear_title") to the app's string
 * resources of the same name.
 */
class InviteRepository {
    companion object {
        /** The string resource named like [key] (dots read as underscores), or 0 when there is none. */
        fun resourceIdFor(key: String): Int =
            try {
                R.string::class.java.getField(key.replace('.', '_')).getInt(null)
            } catch (e: NoSuchFieldException) {
                0
            }
    }
}

/*
 * Holds an immutable set of a fill color, a stroke color and a stroke width. Method a derives a
 * new brush from it, and the companion's a builds an all-zero brush. Equality and hashing use all
 * three fields, so two separately built brushes with the same values compare equal.
 */
package app.brush

import com.belritra.datacapture.core.j1_2
import androidx.annotation.Keep

class Brush internal constructor(
    @androidx.annotation.ColorInt public val fillColor: Int,
    @androidx.annotation.ColorInt public val strokeColor: Int,
    public val strokeWidth: Float,
) {

    /**
     * Makes a new brush with the given colors and this brush's stroke width. With preserveAlpha,
     * only the low 24 RGB bits come from each argument and the top byte stays this brush's alpha.
     * For example, this fill 0x80FF0000 and argument 0xFF00FF00 give 0x8000FF00.
     */
    public fun a(
        @androidx.annotation.ColorInt fillColor: Int,
        @androidx.annotation.ColorInt strokeColor: Int,
        preserveAlpha: Boolean,
    ): Brush = when (preserveAlpha) {
        // takes the RGB of the given colors and keeps this brush's alpha
        true -> Brush(
            fillColor = (fillColor and 0xffffff) or (this.fillColor ushr 24 shl 24),
            strokeColor = (strokeColor and 0xffffff) or (this.strokeColor ushr 24 shl 24),
            strokeWidth = strokeWidth
        )
        // Without preserveAlpha, the given colors are used whole, including their own alpha bytes.
        false -> Brush(
            fillColor = fillColor,
            strokeColor = strokeColor,
            strokeWidth = strokeWidth,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Brush

        if (fillColor != other.fillColor) return false
        if (strokeColor != other.strokeColor) return false
        if (strokeWidth != other.strokeWidth) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so brushes that are equal also hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = fillColor
        result = 31 * result + strokeColor
        result = 31 * result + strokeWidth.hashCode()
        return result
    }

    override fun toString(): String {
        return "Brush{" +
            "fillColor=${j1_2.a(fillColor)}, " +
            "strokeColor=${j1_2.a(strokeColor)}, " +
            "strokeWidth=$strokeWidth" +
            '}'
    }

    public companion object {

        @JvmStatic
        @Keep
        public fun a(): Brush {
            // Both colors are 0, which is fully transparent, and the stroke width is 0.
            return Brush(0, 0, 0f)
        }

    }

}

/*
 * Wraps a native rectangular selection, forwarding both native views to a
 * RectangularLocationSelectionImpl over the same object. Each of the three factories creates a
 * fresh native selection, sets its dimensions in one native call, and only then wraps it, so the
 * returned object already has the requested shape and no two results share native state.
 * getSizeWithAspect reads the current size back from the native object.
 */
package app.location

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.common.geometry.SizeWithUnit
import com.belritra.datacapture.core.common.geometry.SizeWithUnitAndAspect
import com.belritra.datacapture.core.internal.sdk.area.NativeLocationSelection
import com.belritra.datacapture.core.internal.sdk.area.NativeRectangularLocationSelection
import codegen.ProxyAdapter
import proxy.ComponentAnnotation

/**
 * A rectangular location selection defined either by its width and height, or by one
 * dimension together with an aspect ratio.
 */
@ProxyAdapter
class RectangularLocationSelection(impl: NativeRectangularLocationSelection) :
    LocationSelectionInterface, RectangularLocationSelectionInterface {

    /**
     * Sole holder of the native selection; this class keeps no separate copy of it.
     */
    private val delegate = RectangularLocationSelectionImpl(impl)

    @ComponentAnnotation
    override fun getRectangularSelection(): NativeRectangularLocationSelection =
        delegate.getRectangularSelection()

    @ComponentAnnotation
    override fun getLocationSelection(): NativeLocationSelection =
        delegate.getLocationSelection()

    /**
     * Builds a new wrapper on every call from the native sizeWithUnitAndAspect, so callers get the
     * size as it stands at that moment.
     */
    fun getSizeWithAspect(): SizeWithUnitAndAspect =
        SizeWithUnitAndAspect(getRectangularSelection().sizeWithUnitAndAspect)

    companion object {
        @JvmStatic
        fun createWithWidth(
            width: FloatWithUnit,
            heightToWidthAspectRatio: Float
        ): RectangularLocationSelection =
            NativeRectangularLocationSelection.create().apply {
                // The ratio is passed to the native object unchanged; no check on its value
                // happens here.
                setWidthAndAspectRatio(width, heightToWidthAspectRatio)
            }.let {
                RectangularLocationSelection(it)
            }

        @JvmStatic
        fun createWithHeight(
            height: FloatWithUnit,
            widthToHeightAspectRatio: Float
        ): RectangularLocationSelection =
            NativeRectangularLocationSelection.create().apply {
                setHeightAndAspectRatio(height, widthToHeightAspectRatio)
            }.let {
                RectangularLocationSelection(it)
            }

        @JvmStatic
        fun createWithSize(size: SizeWithUnit): RectangularLocationSelection =
            NativeRectangularLocationSelection.create().apply {
                // Width and height are read from the size one by one and passed in that order.
                setWidthAndHeight(size.getWidth(), size.getHeight())
            }.let {
                RectangularLocationSelection(it)
            }
    }
}

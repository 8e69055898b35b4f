/*
 * Declares the rectangular selection contract, tied to NativeRectangularLocationSelection, with a
 * default way to reach the generic view.
 */
package app.location

import com.belritra.datacapture.core.internal.sdk.area.NativeLocationSelection
import com.belritra.datacapture.core.internal.sdk.area.NativeRectangularLocationSelection
import proxy.ComponentAnnotation
import proxy.NativeBacked

@NativeBacked(NativeRectangularLocationSelection::class)
interface RectangularLocationSelectionInterface : LocationSelectionInterface {
    @ComponentAnnotation
    fun getRectangularSelection(): NativeRectangularLocationSelection

    /**
     * This default converts on every call; an implementation may override it to reuse one
     * converted view, as RectangularLocationSelectionImpl does.
     */
    @ComponentAnnotation
    override fun getLocationSelection(): NativeLocationSelection =
        getRectangularSelection().asLocationSelection()
}

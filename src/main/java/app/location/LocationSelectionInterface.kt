/*
 * Declares the shared contract for location selections: each one must expose the generic
 * NativeLocationSelection, which implementations obtain from their more specific native object.
 */
package app.location

import com.belritra.datacapture.core.internal.sdk.area.NativeLocationSelection
import proxy.ComponentAnnotation
import proxy.ComponentClassAnnotation

/**
 * Base for location selections. Implementations: [RectangularLocationSelection] and
 * [RadiusLocationSelection].
 */
@ComponentClassAnnotation(NativeLocationSelection::class)
interface LocationSelectionInterface {
    @ComponentAnnotation
    fun getLocationSelection(): NativeLocationSelection
}

/*
 * Wraps a native radius selection in a public class that forwards every member to a
 * RadiusLocationSelectionImpl built over the same native object. Both native views and the radius
 * come from that delegate, so this class keeps no state of its own and stays in step with the
 * native object.
 */
package app.location

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.internal.sdk.area.NativeLocationSelection
import com.belritra.datacapture.core.internal.sdk.area.NativeRadiusLocationSelection
import codegen.ProxyAdapter
import proxy.ComponentAnnotation
import proxy.NativeName

/** A circular location selection whose radius is given as a [FloatWithUnit]. */
@ProxyAdapter
class RadiusLocationSelection(impl: NativeRadiusLocationSelection) :
    LocationSelectionInterface, RadiusLocationSelectionInterface {

    /**
     * The native selection is created from the radius first, and the primary constructor then
     * wraps it.
     */
    constructor(radius: FloatWithUnit) : this(NativeRadiusLocationSelection.create(radius))

    private val delegate = RadiusLocationSelectionImpl(impl)

    @ComponentAnnotation
    override fun getRadiusSelection(): NativeRadiusLocationSelection =
        delegate.getRadiusSelection()

    @ComponentAnnotation
    override fun getLocationSelection(): NativeLocationSelection =
        delegate.getLocationSelection()

    /**
     * Read-only here, with no setter; each access reads the radius from the native object through
     * the delegate, so nothing is cached.
     */
    @get:NativeName(property = "radius")
    override val radius: FloatWithUnit
        get() = delegate.radius
}

/*
 * Declares the radius selection contract, tied to NativeRadiusLocationSelection, exposing the
 * radius-specific view, the generic native view and the radius.
 */
package app.location

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.internal.sdk.area.NativeLocationSelection
import com.belritra.datacapture.core.internal.sdk.area.NativeRadiusLocationSelection
import proxy.ComponentAnnotation
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(NativeRadiusLocationSelection::class)
interface RadiusLocationSelectionInterface : LocationSelectionInterface {
    @ComponentAnnotation
    fun getRadiusSelection(): NativeRadiusLocationSelection

    /**
     * Redeclared without a body, so each implementation must supply the generic view itself.
     */
    @ComponentAnnotation
    override fun getLocationSelection(): NativeLocationSelection

    @get:NativeName(property = "radius")
    val radius: FloatWithUnit
}

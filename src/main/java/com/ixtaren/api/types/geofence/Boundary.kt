package com.ixtaren.api.types.geofence

import android.os.Parcelable

/**
 * A boundary defining the bounds of a geofence.
 */
abstract class Boundary : Parcelable {
    /**
     * Tells single-point boundaries apart from multi-point ones without type checks.
     */
    internal abstract fun boundaryDataType(): BoundaryDataType

}

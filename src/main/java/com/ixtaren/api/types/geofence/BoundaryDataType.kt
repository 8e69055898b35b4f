package com.ixtaren.api.types.geofence

/**
 * Classifies a boundary by how many points describe it.
 */
internal enum class BoundaryDataType {

    /**
     * A boundary described around a single point, e.g. a circle's center point.
     */
    SINGLE_POINT,

    /**
     * A boundary described by several points.
     */
    MULTI_POINT
}

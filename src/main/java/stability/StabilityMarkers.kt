/*
 * Groups stateless singleton marker objects; surfaceStabilityMarker refers to the SurfaceStability
 * singleton.
 */
package stability

/**
 * Namespace of empty marker objects.
 */
internal object StabilityMarkers {
    object ColorStability

    object IconStability

    object ShapeStability

    object ButtonStability

    object SurfaceStability

    val surfaceStabilityMarker = SurfaceStability
}

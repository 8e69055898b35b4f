package meta

/**
 * Annotation to mark a [Class] as marker.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class MarkerAnnotation

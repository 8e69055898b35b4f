package codegen

/**
 * The capture SDK's own marker for a class that adapts a public interface to its native proxy
 * (see the proxy package); nothing reads it at run time.
 */
@Target(AnnotationTarget.CLASS)
annotation class ProxyAdapter

package proxy

import kotlin.reflect.KClass

/*
 * The capture SDK's own markers for its native proxy layer. They tie a Kotlin or Java type to the
 * native object behind it; nothing reads them at run time, they document the binding.
 */

/** Names the native member a function or property stands for; empty means the same name. */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.PROPERTY)
annotation class NativeName(val nativeName: String = "", val property: String = "")

/** Marks the getter that returns the native object behind a component. */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY)
annotation class ComponentAnnotation

/** Binds a component type to its native base type. */
@Target(AnnotationTarget.CLASS)
annotation class ComponentClassAnnotation(val value: KClass<*>)

/** Marks the getter that hands out the wrapped native object. */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY)
annotation class ComponentGetter

/**
 * Binds a type to the native object that backs it; provided means the native side creates it. On a
 * getter it marks the native object the getter hands out.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY_GETTER)
annotation class NativeBacked(val value: KClass<*> = Any::class, val provided: Boolean = false)

/** Binds a proxy type to the native implementation it forwards to. */
@Target(AnnotationTarget.CLASS)
annotation class NativeImpl(val value: KClass<*>)

/** Binds a listener adapter to its owner type and the native listener it implements. */
@Target(AnnotationTarget.CLASS)
annotation class NativeProxy(val owner: KClass<*>, val value: KClass<*>)

/** Binds a public listener interface to its owner type and the native listener behind it. */
@Target(AnnotationTarget.CLASS)
annotation class NativeListener(val owner: KClass<*>, val value: KClass<*>)

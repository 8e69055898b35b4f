package app.koin2

import bx.NameQualifier
import bx.TypeQualifier
import kotlin.reflect.KClass
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.b_2
import org.koin.core.definition.d_2
import org.koin.core.instance.SingleInstanceFactory
import yw.ExperimentalDefinitionApi

// Adds T to the definition's additional types
inline fun <reified T : Any> BeanDefinition<out T>.filterAnyTypes() {
    v(o() + T::class)
}

/**
 * The plus builds a new list, so an empty classes list adds nothing.
 */
fun BeanDefinition<*>.bindTypes(classes: List<KClass<*>>) {
    v(o() + classes)
}

fun BeanDefinition<*>.setCreatedAtStart() {
    w(true)
}

inline fun <reified T : Any> BeanDefinition<*>.bindAnyType() {
    u(TypeQualifier(T::class))
}

fun BeanDefinition<*>.bindQualifier(name: String) {
    u(NameQualifier(name))
}

fun <T> BeanDefinition<T>.onClose(onClose: (T?) -> Unit) {
    t(b_2(onClose))
}

/**
 * A null options skips every step and returns this as is.
 */
fun <T : Any> d_2<T>.applyOptionalDefinitionOptions(
    options: (BeanDefinition<T>.() -> Unit)? = null
): d_2<T> {
    options?.let {
        val def = e().f()
        // value before the options run, to detect a change
        val kind = def.m()
        // trigger any BeanDefinition modification
        it(def)
        // if it changed, let the module update the factory
        if (def.m() != kind)
            f().q(e())

        // register additional binding types
        def.o().apply {
            // An empty list skips this registration.
            if (isNotEmpty()) {
                f().r(e())
            }
        }

        // hand flagged single factories to the module
        def.p().apply {
            // The explicit cast is needed because a function result cannot be smart-cast after the
            // is check.
            if (this && e() is SingleInstanceFactory<*>) {
                f().v(e() as SingleInstanceFactory<*>)
            }
        }
    }
    return this
}

/**
 * Runs the same steps as applyOptionalDefinitionOptions, but options cannot be null here.
 */
@ExperimentalDefinitionApi
fun <T : Any> d_2<T>.applyDefinitionOptions(options: BeanDefinition<T>.() -> Unit): d_2<T> {
    val def = e().f()
    // value before the options run, to detect a change
    val kind = def.m()
    // trigger any BeanDefinition modification
    options(def)
    // if it changed, let the module update the factory
    if (def.m() != kind)
        f().q(e())

    // register additional binding types
    def.o().apply {
        if (isNotEmpty()) {
            f().r(e())
        }
    }
    // hand flagged single factories to the module
    def.p().apply {
        // The explicit cast is needed because a function result cannot be smart-cast after the is
        // check.
        if (this && e() is SingleInstanceFactory<*>) {
            f().v(e() as SingleInstanceFactory<*>)
        }
    }
    return this
}

@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.koin2

import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.TypeQualifier
import kotlin.reflect.KClass
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Callbacks
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.OptionDslMarker

// Adds T to the definition's additional types
inline fun <reified T : Any> BeanDefinition<out T>.filterAnyTypes() {
    secondaryTypes = secondaryTypes + T::class
}

/**
 * The plus builds a new list, so an empty classes list adds nothing.
 */
fun BeanDefinition<*>.bindTypes(classes: List<KClass<*>>) {
    secondaryTypes = secondaryTypes + classes
}

fun BeanDefinition<*>.setCreatedAtStart() {
    _createdAtStart = true
}

inline fun <reified T : Any> BeanDefinition<*>.bindAnyType() {
    qualifier = TypeQualifier(T::class)
}

fun BeanDefinition<*>.bindQualifier(name: String) {
    qualifier = StringQualifier(name)
}

fun <T> BeanDefinition<T>.onClose(onClose: (T?) -> Unit) {
    callbacks = Callbacks(onClose)
}

/**
 * A null options skips every step and returns this as is.
 */
fun <T : Any> KoinDefinition<T>.applyOptionalDefinitionOptions(
    options: (BeanDefinition<T>.() -> Unit)? = null
): KoinDefinition<T> {
    options?.let {
        val def = factory.beanDefinition
        // value before the options run, to detect a change
        val kind = def.qualifier
        // trigger any BeanDefinition modification
        it(def)
        // if it changed, let the module update the factory
        if (def.qualifier != kind)
            module.indexPrimaryType(factory)

        // register additional binding types
        def.secondaryTypes.apply {
            // An empty list skips this registration.
            if (isNotEmpty()) {
                module.indexSecondaryTypes(factory)
            }
        }

        // hand flagged single factories to the module
        def._createdAtStart.apply {
            // The explicit cast is needed because a function result cannot be smart-cast after the
            // is check.
            if (this && factory is SingleInstanceFactory<*>) {
                module.prepareForCreationAtStart(factory as SingleInstanceFactory<*>)
            }
        }
    }
    return this
}

/**
 * Runs the same steps as applyOptionalDefinitionOptions, but options cannot be null here.
 */
@OptionDslMarker
fun <T : Any> KoinDefinition<T>.applyDefinitionOptions(options: BeanDefinition<T>.() -> Unit): KoinDefinition<T> {
    val def = factory.beanDefinition
    // value before the options run, to detect a change
    val kind = def.qualifier
    // trigger any BeanDefinition modification
    options(def)
    // if it changed, let the module update the factory
    if (def.qualifier != kind)
        module.indexPrimaryType(factory)

    // register additional binding types
    def.secondaryTypes.apply {
        if (isNotEmpty()) {
            module.indexSecondaryTypes(factory)
        }
    }
    // hand flagged single factories to the module
    def._createdAtStart.apply {
        // The explicit cast is needed because a function result cannot be smart-cast after the is
        // check.
        if (this && factory is SingleInstanceFactory<*>) {
            module.prepareForCreationAtStart(factory as SingleInstanceFactory<*>)
        }
    }
    return this
}

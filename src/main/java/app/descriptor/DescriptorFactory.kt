package app.descriptor

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement

/**
 * Builds a SourcedDescriptor for the given JavaElement.
 */
interface DescriptorFactory {
    fun create(origin: JavaElement): SourcedDescriptor
}

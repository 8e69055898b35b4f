package app.descriptor

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaElement
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement

/**
 * Descriptor that also exposes the JavaElement it came from.
 */
interface SourcedDescriptor : SourceElement {
    val origin: JavaElement
}

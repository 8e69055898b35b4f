package app.descriptor

import at.DescriptorOrigin
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement

/**
 * Descriptor that also exposes the DescriptorOrigin it came from.
 */
interface SourcedDescriptor : SourceElement {
    val origin: DescriptorOrigin
}

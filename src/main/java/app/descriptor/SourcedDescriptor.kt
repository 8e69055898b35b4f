package app.descriptor

import at.DescriptorOrigin
import kotlin.reflect.jvm.internal.impl.descriptors.t0_2

/**
 * Descriptor that also exposes the DescriptorOrigin it came from.
 */
interface SourcedDescriptor : t0_2 {
    val origin: DescriptorOrigin
}

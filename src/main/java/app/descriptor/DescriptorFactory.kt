package app.descriptor

import at.DescriptorOrigin

/**
 * Builds a SourcedDescriptor for the given DescriptorOrigin.
 */
interface DescriptorFactory {
    fun create(origin: DescriptorOrigin): SourcedDescriptor
}

/*
 * Wraps a native composite type description behind CompositeTypeInfo, forwarding each call to a
 * CompositeTypeDescriptionProxy built once per instance. It also adds static factories that
 * produce wrappers from the native side.
 */
package com.belritra.datacapture.barcode.data

import codegen.ProxyAdapter
import com.belritra.datacapture.barcode.internal.sdk.data.NativeCompositeTypeDescription
import java.util.EnumSet
import proxy.ComponentGetter
import proxy.NativeName

@ProxyAdapter
internal class CompositeTypeDescription(impl: NativeCompositeTypeDescription) : CompositeTypeInfo {

    private val proxy = CompositeTypeDescriptionProxy(impl)

    @ComponentGetter
    override fun getNativeDescription(): NativeCompositeTypeDescription {
        return proxy.getNativeDescription()
    }

    @NativeName(nativeName = "toJson")
    override fun toJson(): String {
        return proxy.toJson()
    }

    @NativeName(property = "symbologies")
    override fun getSymbologies(): Set<Symbology> {
        return proxy.getSymbologies()
    }

    @NativeName(
        property = "types",
        nativeName = "getTypesBits"
    )
    override fun getTypes(): EnumSet<CompositeType> {
        return proxy.getTypes()
    }

    companion object {
        @JvmStatic
        fun getAll(): List<CompositeTypeDescription> {
            // Wraps every native description returned by all() in a new instance, keeping their
            // order. An empty native list gives an empty list.
            return NativeCompositeTypeDescription.all().map {
                CompositeTypeDescription(it)
            }
        }

        @JvmStatic
        fun create(type: EnumSet<CompositeType>): CompositeTypeDescription {
            // Passes the given set straight to the native factory and wraps the result.
            return CompositeTypeDescription(
                NativeCompositeTypeDescription.create(type)
            )
        }
    }
}

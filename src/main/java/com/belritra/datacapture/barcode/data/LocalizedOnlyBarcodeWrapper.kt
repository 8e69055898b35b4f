/*
 * Exposes a native localized-only barcode through LocalizedOnlyBarcode by forwarding each call to
 * a LocalizedOnlyBarcodeProxy created once from the constructor argument. The NativeName
 * annotations match the interface's.
 */
package com.belritra.datacapture.barcode.data

import codegen.ProxyAdapter
import com.belritra.datacapture.barcode.internal.sdk.data.NativeLocalizedOnlyBarcode
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import proxy.ComponentGetter
import proxy.NativeName

@ProxyAdapter
internal class LocalizedOnlyBarcodeWrapper(
    impl: NativeLocalizedOnlyBarcode
) : LocalizedOnlyBarcode {

    /**
     * Built with the proxy's default cache, because no cache is passed here.
     */
    private val proxy = LocalizedOnlyBarcodeProxy(impl)

    @ComponentGetter
    override fun getNativeBarcode(): NativeLocalizedOnlyBarcode = proxy.getNativeBarcode()

    @NativeName(nativeName = "toJson")
    override fun toJson(): String = proxy.toJson()

    @NativeName(property = "frameId")
    override fun getFrameId(): Int = proxy.getFrameId()

    @NativeName(property = "location")
    override fun getLocation(): Quadrilateral = proxy.getLocation()
}

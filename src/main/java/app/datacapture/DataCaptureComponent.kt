/*
 * Describes a data capture component as a native component plus a string id, with proxy
 * annotations on the type and the native getter.
 */
package app.datacapture

import proxy.ComponentAnnotation
import proxy.ComponentClassAnnotation
import com.belritra.datacapture.core.internal.sdk.component.NativeDataCaptureComponent

@ComponentClassAnnotation(NativeDataCaptureComponent::class)
interface DataCaptureComponent {
    @get:ComponentAnnotation
    open val nativeComponent: NativeDataCaptureComponent
    open val id: String
}

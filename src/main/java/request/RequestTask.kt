/*
 * A FutureTask that runs the request as its callable and carries the map key plus a weak link to
 * the callback, so a pending request does not keep its callback alive.
 */
package request

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.network.f_2
import network.ApiResponse2
import network.RequestCallback
import java.lang.ref.WeakReference
import java.util.concurrent.FutureTask

class RequestTask<T: FoursquareType> constructor(val requestId: String, val request: f_2<T>) : FutureTask<ApiResponse2<T>>(request) {
    private var _callbackRef: WeakReference<RequestCallback<T>>? = null
    val callbackRef: WeakReference<RequestCallback<T>>?
        get() = _callbackRef

    fun setCallbackRef(callbackRef: RequestCallback<T>?) {
        this._callbackRef = if (callbackRef == null) null else WeakReference(callbackRef)
    }
}

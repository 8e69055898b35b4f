/*
 * Turns an exception into an error-level event and reports it through a PilgrimEventManager built
 * from the core components and the shared Requests instance. Backoff and illegal-access exceptions
 * are skipped, and when the SDK is not initialized it only writes a debug log.
 */
package com.ixtaren.internal.pilgrim

import com.ixtaren.api.types.events.EventLevel
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.util.FsLog
import com.ixtaren.movement.MovementSdk
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimEventManager
import network.Requests
import sdk.core.api.errors.BackoffException

class PilgrimExceptionReporter : PilgrimErrorReporter {

    override fun reportException(ex: Exception) {
        // The event carries the current wall-clock time, the exception message and whatever
        // extractExceptions derives from the exception.
        if (ex !is BackoffException && ex !is IllegalAccessException && MovementSdk.isInitialized()) {
            val components = PilgrimCore.pilgrimCore!!
            val appContext = components.appContext
            // Requests must have been initialized first; otherwise this method throws instead of
            // reporting.
            if (Requests.requests == null) {
                throw NullPointerException("Requests instance was not set via Requests.init before calling")
            }
            val pilgrimEventManager = PilgrimEventManager(appContext, components, components,
                    Requests.requests!!)
            pilgrimEventManager.report(PilgrimEvent(System.currentTimeMillis(), EventLevel.ERROR,
                    ex.message, PilgrimEventManager.extractExceptions(ex)))
        } else if (!MovementSdk.isInitialized()) {
            FsLog.d("PilgrimErrorReporter","Cannot submit an event, SDK not initialized")
        }
    }
}

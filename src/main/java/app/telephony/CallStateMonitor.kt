package app.telephony

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.melmetro.app.application.dialog.DialogsManager

/**
 * Wraps a possibly absent TelephonyManager; callState falls back to -1 so callers can tell "no
 * telephony" apart from real states.
 */
class CallStateMonitor internal constructor(
    private val telephonyManager: TelephonyManager?,
    private val alertFactory: DialogsManager
) {

    /** Current call state, or -1 when no [TelephonyManager] is available. */
    val callState: Int get() {
        // Null-safe read: a missing manager yields -1 instead of throwing.
        return telephonyManager?.callState
            ?: -1
    }

    /**
     * Accepts a [PhoneStateListener] and an event mask; no registration is performed.
     * @param listener The [PhoneStateListener] that would receive event callbacks.
     * @param events The events to listen for.
     */
    fun listen(
        listener: PhoneStateListener?,
        events: Int
    ) {
    }
}

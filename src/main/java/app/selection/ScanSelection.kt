/*
 * Wraps a PlaybackState as the current selection and builds it three ways: empty, from a
 * beep-configured default, or parsed from JSON. It also gives value equality and JSON output.
 * Assigning a new selection releases the previous state first.
 */
package app.selection

import com.newrelic.agent.android.instrumentation.Instrumented
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.core.json.a_2
import androidx.annotation.Keep
import org.json.JSONObject
import parsing.SelectionParser
import playback.BeepConfig
import playback.PlaybackState

@Instrumented
class ScanSelection private constructor(selection: PlaybackState) {
    var selection: PlaybackState = selection
        /**
         * The outgoing state is released before the field points at the new one, so this setter
         * takes charge of disposing of the old value.
         */
        internal set(value) {
            field.release()
            field = value
        }

    constructor() : this(PlaybackState(null, null))

    fun clear() {
        selection.reset()
    }

    companion object {
        @JvmStatic
        @Keep
        fun defaultSelection() = ScanSelection(PlaybackState(BeepConfig(R.raw.selection_beep)))

        @JvmStatic
        @Keep
        fun fromJson(json: String) = SelectionParser.parse(a_2(json))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScanSelection) return false
        return selection == other.selection
    }

    override fun hashCode(): Int {
        return selection.hashCode()
    }

    /**
     * Nests the state's own JSON under the key "selection". The state's output must be a JSON
     * object string, or JSONObject's constructor throws.
     */
    fun toJson(): String = JSONObject().apply {
        put("selection", JSONObject(selection.toJson()))
    }.toString()
}

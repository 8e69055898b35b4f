/*
 * Wraps a playback state and releases the old state whenever a new one is assigned; equality and
 * hashing depend on the state alone. The default instance carries a beep config for the success
 * sound resource.
 */
package playback

import audio.BeepConfig
import audio.PlaybackState
import com.belritra.datacapture.barcode.R

class PlaybackController private constructor(state: PlaybackState) {

    var state: PlaybackState = state
        set(value) {
            // Release runs on the outgoing state before the swap.
            field.release()
            field = value
        }

    constructor() : this(PlaybackState(null, null))

    fun reset() {
        state.reset()
    }

    override fun equals(other: Any?): Boolean {
        return (other is PlaybackController) && (state == other.state)
    }

    override fun hashCode(): Int {
        return state.hashCode()
    }

    companion object {

        @JvmStatic
        fun getDefault(): PlaybackController {
            return PlaybackController(
                PlaybackState(
                    null,
                    BeepConfig(R.raw.spark_success_beep)
                )
            )
        }
    }
}

/*
 * Asks whether to cancel phone verification. Both buttons log an analytics event and dismiss, and
 * Continue also sets a flag that is written into the spec's tapToDismiss on the next
 * onOverlayShown.
 */
package app.overlay5

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import analytics.EventData
import app.overlay6.AbstractOverlay

class PhoneVerificationCancelOverlay : AbstractOverlay() {

    private lateinit var contentView: ViewGroup

    /**
     * Starts false, is set only by Continue and is never reset in this class.
     */
    private var tapToDismiss: Boolean = false

    private fun onCancelClick(view: View?) {
        // The event codes are passed to the logger as they are, with different codes for each
        // button.
        val cancelImpression = EventData(407, 48)
        requireEventLogger().logRecord(cancelImpression)
        dismiss()
    }

    private fun onContinueClick(view: View?) {
        tapToDismiss = true
        val continueClick = EventData(408, 47)
        requireEventLogger().logRecord(continueClick)
        dismiss()
    }

    override fun buildView(): View = contentView

    override fun onOverlayShown(context: Context?, result: OverlaySpec?) {
        // Nothing is written if the spec is null.
        result?.tapToDismiss = tapToDismiss
        super.onOverlayShown(context, result)
    }

    override fun createView(context: Context): View {
        val view = super.createView(context) as ViewGroup

        // The safe call means a missing button simply gets no listener.
        view.findViewById<View>(R.id.cancel_button)?.
                setOnClickListener { view -> onCancelClick(view) }

        view.findViewById<View>(com.melmetro.app.R.id.continue_button)?.
                setOnClickListener { view -> onContinueClick(view)}

        contentView = view
        return view
    }

    override fun getLayoutResId(): Int {
        return com.melmetro.app.R.layout.phone_verification_cancel_overlay
    }

}

/*
 * An overlay that inflates its layout through the base createView, connects the close, cancel and
 * continue buttons when they exist, and stores the root for buildView. Close and cancel log one
 * event and dismiss. Continue first sets tapToDismiss on the spec, then logs a different event and
 * dismisses.
 */
package app.invite.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import analytics.EventData
import app.overlay6.AbstractOverlay
import com.melmetro.app.R

/**
 * Overlay shown to users who have no invite code.
 */
class NoInviteCodeOverlay : AbstractOverlay() {

    /**
     * Set only in createView, so it is uninitialized until that method has run.
     */
    private lateinit var contentView: ViewGroup

    override fun getLayoutResId(): Int {
        return R.layout.no_invite_code_overlay
    }

    /**
     * Calling this before createView throws, because contentView is still uninitialized.
     */
    override fun buildView(): View? {
        return contentView
    }

    private fun onCloseClick(host: View) {
        trackDismissed()
        dismiss()
    }

    /**
     * Behaves exactly like close: it logs the dismissed event and dismisses.
     */
    private fun onCancelClick(host: View) {
        trackDismissed()
        dismiss()
    }

    private fun onContinueClick(host: View) {
        // If spec is null, this step is skipped and the overlay still logs and dismisses.
        spec?.tapToDismiss = true

        trackContinued()
        dismiss()
    }

    private fun trackDismissed() {
        requireEventLogger().logEvent(EventData(432, 7))
    }

    private fun trackContinued() {
        requireEventLogger().logEvent(EventData(433, 7))
    }

    override fun createView(context: Context): View {
        // The cast fails if the layout root is not a ViewGroup.
        val view = super.createView(context) as ViewGroup

        val closeButton = view.findViewById<View>(R.id.close_button)
        // A button missing from the layout is skipped without error, so layouts may leave any of
        // the three out.
        if (closeButton != null) {
            closeButton.setOnClickListener { view1 ->
                onCloseClick(
                    view1
                )
            }
        }

        val cancelButton = view.findViewById<View>(com.melmetro.app.R.id.cancel_button)
        if (cancelButton != null) {
            cancelButton.setOnClickListener { view1 ->
                onCancelClick(
                    view1
                )
            }
        }

        val continueButton = view.findViewById<View>(R.id.continue_button)
        if (continueButton != null) {
            continueButton.setOnClickListener { view1 ->
                onContinueClick(
                    view1
                )
            }
        }

        contentView = view
        return contentView
    }
}

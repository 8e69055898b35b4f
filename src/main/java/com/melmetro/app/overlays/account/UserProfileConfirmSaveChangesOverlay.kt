/*
 * Shows a save-changes confirmation with three buttons. Each click stores an Action under
 * ACTION_KEY in the spec's client data and then dismisses the overlay, so the code that queued it
 * reads the chosen Action from the spec afterwards.
 */
package com.melmetro.app.overlays.account

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.melmetro.app.R
import app.overlay6.AbstractOverlay

class UserProfileConfirmSaveChangesOverlay : AbstractOverlay() {

    lateinit var contentView: ViewGroup

    enum class Action {
        Save,
        ContinueWithoutSave,
        Cancel
    }

    override fun createView(context: Context) = super.createView(context).apply {
        val view = this as ViewGroup
        // If a button id is missing from the layout, that choice simply gets no listener instead
        // of failing.
        view.findViewById<View>(R.id.save_button)?.setOnClickListener(::onSaveClicked)
        view.findViewById<View>(R.id.continue_button)?.setOnClickListener(::onContinueClicked)
        view.findViewById<View>(R.id.close_button)?.setOnClickListener(::onCancelClicked)
        contentView = view
    }

    private fun onSaveClicked(view: View) {
        // When spec is null, no Action is stored, but the overlay still dismisses.
        spec?.clientData()?.set(ACTION_KEY, Action.Save)
        dismiss()
    }

    private fun onContinueClicked(view: View) {
        spec?.clientData()?.set(ACTION_KEY, Action.ContinueWithoutSave)
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        spec?.clientData()?.set(ACTION_KEY, Action.Cancel)
        dismiss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.user_profile_confirm_save_changes_overlay;
    }

    /**
     * contentView is set only in createView, so calling this before createView throws
     * UninitializedPropertyAccessException.
     */
    override fun buildView(): View {
        return contentView
    }

    companion object {
        const val ACTION_KEY = "UserProfileConfirmSaveChangesOverlayAction"
    }
}

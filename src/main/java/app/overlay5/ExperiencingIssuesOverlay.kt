/*
 * Shows a help overlay with a highlighted subtitle, a close button and a button that opens an
 * e-mail chooser for support, with the user's phone number as the body. initialize keeps the user
 * account, and createView stores the context, binds the views and highlights the subtitle.
 */
package app.overlay5

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.melmetro.app.R
import com.melmetro.app.account.UserAccount
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.ftue.FtueSentenceAnimator
import com.melmetro.app.logging.UserEventImageView
import com.melmetro.app.util.phoneNumber.PhoneNumberValidator
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKTextView
import app.overlay6.AbstractOverlay

class ExperiencingIssuesOverlay : AbstractOverlay() {

    private lateinit var closeButton: UserEventImageView
    private lateinit var subtitle: SKTextView
    private lateinit var emailButton: SKButton

    /**
     * Set in createView. bindSubtitle and sendSupportEmail read it, so before createView they get
     * null.
     */
    private var context: Context? = null
    private var mainView: ViewGroup? = null
    private var userAccount: UserAccount? = null

    private val onClickListener = View.OnClickListener { view -> onButtonClick(view) }

    override fun buildView(): View = mainView!!

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)
        userAccount = screenGlobals.userAccount
    }

    private fun onButtonClick(view: View?) {
        when (view) {
            emailButton -> sendSupportEmail()
            closeButton -> dismiss()
        }
    }

    fun bindSubtitle() {
        // Called from createView just after subtitle is looked up; calling it earlier would hit
        // the uninitialized lateinit field.
        val subtitleSpannable = FtueSentenceAnimator.highlightSentence(context?.getString(R.string.experiencing_issues_overlay_subtitle),
                context,
                false)
        subtitle.setText(subtitleSpannable)
    }

    /**
     * Opens a chooser with a support e-mail that carries the account's phone number.
     */
    fun sendSupportEmail() {
        // The !! throws when there is no user account or its country is null.
        val strippedPhoneNumber = PhoneNumberValidator.stripPlusForCountry(
                userAccount?.getPhoneNumber(),
                userAccount?.getCountry()!!)

        // If stripping returns null, no e-mail is composed and the tap does nothing.
        strippedPhoneNumber?.let {
            // ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@mail.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Phone Verification")
            emailIntent.putExtra(Intent.EXTRA_TEXT, strippedPhoneNumber)

            // The chooser has an empty title, and nothing opens if the context is null.
            context?.let { ContextCompat.startActivity(it, Intent.createChooser(emailIntent, ""), null) }
        }
    }

    override fun createView(context: Context): View {
        mainView = super.createView(context) as ViewGroup
        this.context = context

        closeButton = mainView!!.findViewById(R.id.close_button) as UserEventImageView
        closeButton.setOnClickListener(onClickListener)
        subtitle = mainView!!.findViewById(R.id.subtitle) as SKTextView
        bindSubtitle()
        emailButton = mainView!!.findViewById(R.id.email_button) as SKButton
        emailButton.setOnClickListener(onClickListener)
        return mainView!!
    }

    override fun getLayoutResId(): Int {
        return R.layout.experiencing_issues_overlay
    }
}

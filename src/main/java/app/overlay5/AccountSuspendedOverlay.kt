/*
 * A full-screen overlay that tells the user their account is suspended and sends them to the rules
 * page. initialize must run before the button is tapped, because it creates the router. createView
 * must run before buildView, because it stores the inflated view that buildView returns.
 * createView rounds the corners, fills in the highlighted description and wires the single action
 * button.
 */
package app.overlay5

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.overlay6.AbstractOverlay
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.ftue.FtueSentenceAnimator
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.clipToRoundedOutline

class AccountSuspendedOverlay : AbstractOverlay() {
    /**
     * An in-app deep link that opens a webview screen; the page address is percent-encoded inside
     * the url query parameter.
     */
    private val termsUrl = "sk://screen/anon/webview?url=http%3A%2F%2Fbrand.example%2Fterms-of-service&show_header=1&header_title=Rules"

    private lateinit var urlDispatcher: DeepLinkRouter
    private lateinit var contentView: ViewGroup

    override fun getThemeResId(): Int = R.style.Theme_OverlayWithSlideInBottomAnimation

    override fun getLayoutResId(): Int = R.layout.account_suspended_overlay

    override fun isFullScreen(): Boolean = true

    /**
     * Throws if createView has not yet set contentView.
     */
    override fun buildView(): View? = contentView

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)

        urlDispatcher = screenGlobals.urlHandler.createRouter()
        // The spec may be null, and then nothing is changed.
        this.spec?.verticalAlignType = 2
    }

    override fun createView(context: Context): View {
        val contentView: ViewGroup = super.createView(context) as ViewGroup
        contentView.clipToRoundedOutline(cornerRadiusDp = 24, true)
        contentView.run {
            val descriptionText: String = context.getString(R.string.account_suspended_overlay_description)
            val formattedText = FtueSentenceAnimator.applyHighlightSpans(descriptionText, context, false, true)
            findViewById<TextView>(R.id.description).text = formattedText

            // Uses a safe call, so a layout without the button simply gets no listener; the
            // description lookup above has no such guard.
            findViewById<View>(R.id.action_button)?.setOnClickListener(::onActionButtonClicked)
        }
        this.contentView = contentView
        return contentView
    }

    private fun onActionButtonClicked(view: View) {
        // The URL is routed before the overlay is dismissed.
        urlDispatcher.handleUrl(termsUrl)
        dismiss()
    }
}

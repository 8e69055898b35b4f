/*
 * Shows a non-cancelable first-run overlay that animates a sentence naming a store chain, with the
 * chain name colored, and waits for a tap on a pulsing indicator. initialize copies the chain and
 * location fields from the OverlaySpec and must run before createView, which reads chainName,
 * finds the views and hands them, with the highlighted sentence, to a FtueSentenceAnimator.
 * onOverlayShown starts that animation and only then attaches the tap listener. A tap stops the
 * indicator, hides it and, after a short delay, logs an event, routes to the store details screen,
 * saves the FTUE state and dismisses the overlay.
 */
package com.melmetro.app.ftue

import android.content.Context
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.overlay6.AbstractOverlay
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.url.UrlRouterFactory
import com.melmetro.app.util.NullUtils
import com.melmetro.app.widget.RoundImageView
import com.melmetro.app.widget.SKTextView

class FtueEarnTabOverlay : AbstractOverlay() {

    private lateinit var urlDispatcherFactory: UrlRouterFactory
    private lateinit var ftueStateManager: FtueStateManager
    private var locationId: String? = null
    private lateinit var chainName: String
    private var chainId: String? = null
    private var chainIsOnlineStore: String? = null
    private lateinit var mainView: ViewGroup
    private lateinit var tapIndicator: RelativeLayout
    private lateinit var tapIndicatorCircle1: RoundImageView
    private lateinit var tapIndicatorCircle2: RoundImageView
    private lateinit var tapIndicatorCircle3: RoundImageView
    private lateinit var ftueAnimationManager: FtueSentenceAnimator
    /**
     * Highlighted sentences for the animator; createView appends one entry each time it runs and
     * passes this list to the animator.
     */
    private val spans = mutableListOf<SpannableString>()
    private var tapListener: View.OnClickListener? = null

    /**
     * Clears the animations on the indicator and its three circles, then sets the indicator to
     * GONE so it no longer receives clicks. Navigation is deferred by POST_DELAY_MS on a Handler
     * tied to the current thread's Looper.
     */
    private fun onTapIndicatorClick(view: View) {
        tapIndicator.clearAnimation()
        tapIndicatorCircle1.clearAnimation()
        tapIndicatorCircle2.clearAnimation()
        tapIndicatorCircle3.clearAnimation()
        tapIndicator.visibility = View.GONE

        Handler().postDelayed(::onDelayElapsed, POST_DELAY_MS.toLong())
    }

    private fun onDelayElapsed() {
        navigateToDetails()
    }

    override fun buildView(): View? = mainView

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)
        urlDispatcherFactory = screenGlobals.urlHandler
        ftueStateManager = screenGlobals.ftueStateManager
        locationId = spec.locationId
        chainName = spec.chainName
        chainId = spec.chainId
        chainIsOnlineStore = spec.chainIsOnlineStore
        // Built here but attached only in setTapListener, so taps do nothing until the overlay's
        // shown callback runs.
        tapListener = View.OnClickListener { view -> onTapIndicatorClick(view) }
    }

    override fun isCancelable() = false

    override fun onOverlayHidden(context: Context?, spec: OverlaySpec?) {
        if (!NullUtils.isNull(ftueAnimationManager)) {
            ftueAnimationManager.reset()
        }
    }

    override fun onOverlayShown(context: Context?, spec: OverlaySpec?) {
        super.onOverlayShown(context, spec)
        // Starts the animator built in createView; because ftueAnimationManager is lateinit, this
        // throws if createView has not run.
        ftueAnimationManager.scheduleText(600)
        setTapListener()
    }

    private fun logImpression() {
        val eventData = EventData(389, 4)
        requireEventLogger().logEvent(eventData)
    }

    /**
     * Passes the spec values saved in initialize as route parameters, and location_id, chain_id
     * and is_online_store may be null. After the route is dispatched, the FTUE state is saved as
     * true and the overlay dismisses itself.
     */
    private fun navigateToDetails() {
        val params = hashMapOf<String, String?>()
        // The event is logged first, before any parameter is built or the route is dispatched.
        logImpression()

        params.put("origin_element", "98")
        params.put("location_id", locationId)
        params.put("location_name", chainName)
        params.put("chain_id", chainId)
        params.put("is_online_store", chainIsOnlineStore)
        val screenLink = ScreenLink(DetailsActivity::class.java, StoreDetailsScreen::class.java, params as Map<String, String>?)
        urlDispatcherFactory.createRouter().dispatch(screenLink.toUriString(), null)
        ftueStateManager.saveState(true)
        dismiss()
    }

    /**
     * The span assumes the chain name ends just before one trailing character. With "Shop at Foo."
     * (length 12) and chainName "Foo", end is 11 and start is 8, which colors indices 8 to 10,
     * "Foo". A chain name longer than the sentence allows gives a negative start, and setSpan then
     * throws.
     */
    private fun buildHighlightedSentence(context: Context, animatedSentence: String): SpannableString {
        val spannableString = SpannableString(animatedSentence)
        val highlightColorSpan = ForegroundColorSpan(context.resources.getColor(R.color.melmetroBlue, null))
        // The chain name is highlighted up to, but not including, the sentence's last character
        val endColorSpan = animatedSentence.length - 1
        val startColorSpan = endColorSpan - chainName.length
        spannableString.setSpan(highlightColorSpan, startColorSpan, endColorSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    private fun setTapListener() {
        tapIndicator.setOnClickListener(tapListener)
    }

    override fun createView(context: Context): View? {
        val view = super.createView(context) as ViewGroup
        mainView = view
        tapIndicator = mainView.findViewById(R.id.tap_indicator)
        tapIndicatorCircle1 = mainView.findViewById(R.id.tap_indicator_circle1)
        tapIndicatorCircle2 = mainView.findViewById(R.id.tap_indicator_circle2)
        tapIndicatorCircle3 = mainView.findViewById(R.id.tap_indicator_circle3)
        val skTextView = mainView.findViewById<SKTextView>(R.id.ftue_text_view)
        val roundImageView = mainView.findViewById<RoundImageView>(R.id.ftue_round_image_view)
        val fmt = context.getString(R.string.ftue_shop_indication_text_without_location)
        // This trim predicate strips leading and trailing characters at or below the space code
        // point, control characters included. The hidden view and the highlight both use this
        // trimmed text, so the span offsets match it.
        var sentence = String.format(fmt, chainName).trim { it <= ' ' }
        val hiddenTextView = mainView.findViewById<SKTextView>(R.id.ftue_text_view_hidden)
        hiddenTextView.text = sentence
        spans.add(buildHighlightedSentence(context, sentence))
        ftueAnimationManager = FtueSentenceAnimator(context)
        ftueAnimationManager!!.tapIndicator = tapIndicator
        ftueAnimationManager!!.tapCircle1 = tapIndicatorCircle1
        ftueAnimationManager!!.tapCircle2 = tapIndicatorCircle2
        ftueAnimationManager!!.tapCircle3 = tapIndicatorCircle3
        ftueAnimationManager!!.textView = skTextView
        ftueAnimationManager!!.animatedImage = roundImageView
        ftueAnimationManager!!.animatedSentences = spans
        return mainView
    }

    companion object {
        /**
         * Milliseconds between hiding the tap indicator and starting navigation.
         */
        private const val POST_DELAY_MS = 100
    }

    override fun getThemeResId() = R.style.OverlayFTUE

    override fun getLayoutResId() = R.layout.ftue_earn_tab_overlay2
}

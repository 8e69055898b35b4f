/*
 * Shows a full-screen overlay with an animated sentence telling the user how many scans remain
 * before a receipt unlocks, then reveals a button that closes it. createView binds the views and
 * listeners, initialize takes the unlock manager, and onOverlayShown builds the sentence, hands it
 * to a reused FtueSentenceAnimator and posts an image sweep a short delay later. Because the view
 * fields are lateinit, createView must run before onOverlayShown, and initialize must run before
 * it too, since the sentence reads the remaining scan count.
 */
package app.telrito

import android.content.Context
import android.os.Handler
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.ftue.DragConstraintLayout
import com.melmetro.app.ftue.DragConstraintLayout.OnCloseListener
import com.melmetro.app.ftue.FtueSentenceAnimator
import com.melmetro.app.ftue.FtueSentenceAnimator.OverlayDismissListener
import com.melmetro.app.ftue.FtueSentenceAnimator.TextAnimationFinishListener
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager
import com.melmetro.app.util.NullUtils
import com.melmetro.app.widget.RoundImageView
import com.melmetro.app.widget.SKTextView
import app.overlay6.AbstractOverlay
import analytics.EventData

class ReceiptLockOverlay : AbstractOverlay() {
    /**
     * Each listener is created once per overlay, so the same finishListener and dismissListener
     * objects reach the animator on every showing.
     */
    private val closeListener = OnCloseListener{onCloseRequest()}
    private val parentClickListener = View.OnClickListener { onBackgroundClick(it) }
    private val dismissListener = OverlayDismissListener{ onDismiss() }
    private val buttonClickListener = View.OnClickListener{ onButtonClick(it)}
    private val finishListener = TextAnimationFinishListener { showButton() }

    private var ftueController: FtueSentenceAnimator? = null
    private var subtitles : MutableList<SpannableString> = ArrayList()
    private lateinit var mainView: ViewGroup
    private lateinit var unlockReceiptManager: UnlockReceiptManager
    private lateinit var context: Context
    private lateinit var parentLayout: DragConstraintLayout
    private lateinit var blueGradient: LinearLayout
    private lateinit var roundImageView: RoundImageView
    private lateinit var roundImageViewAnimated: RoundImageView
    private lateinit var button: SKTextView

    private lateinit var textViewSubtitle: SKTextView
    private lateinit var textViewSubtitleHidden: SKTextView

    /**
     * Runs when the drag layout reports a close; it passes true to sweepImage, while a background
     * tap passes false.
     */
    fun onCloseRequest(){
        ftueController?.sweepImage(true)
    }

    private fun onButtonClick(ignored: View) {
        logDismissEvent()
        dismiss()
    }

    /**
     * Logs the same event as the button but does not call dismiss itself; the overlay closes here
     * only if the animator later calls the dismissListener, which leads to onDismiss.
     */
    private fun onBackgroundClick(ignored: View) {
        logDismissEvent()
        ftueController?.sweepImage(false)
    }

    private fun onDismiss() {
        dismiss()
    }

    /**
     * Called through finishListener when the text animation ends; showSubtitle left the button
     * INVISIBLE, so it already holds its layout space and appears without shifting other views.
     */
    private fun showButton(){
        button.visibility = View.VISIBLE
    }
    override fun getThemeResId(): Int {
        return R.style.OverlayFTUE
    }

    override fun buildView(): View {
        return mainView
    }

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)
        unlockReceiptManager = screenGlobals.unlockReceiptManager
    }

    override fun onOverlayShown(context: Context?, spec: OverlaySpec?) {
        super.onOverlayShown(context, spec)
        resetViews()
        initContent()
        // onOverlayShown rebuilds the content by calling resetViews and then showSubtitle, so
        // every pass starts from an empty subtitle list and a hidden button.
        val handler = Handler()
        // configureFtue always creates the animator during initContent, so a sweep is always
        // posted; runFlyAnimation reads view positions only after the delay, not during this call.
        ftueController?.also { handler.postDelayed({runFlyAnimation(it)}, DELAY_MS.toLong())}
    }

    override fun getLayoutResId(): Int {
        return R.layout.receipt_lock_overlay
    }

    /**
     * For example, with the animated image at x=300 and the static one at x=100, translateX
     * becomes 200.
     */
    private fun runFlyAnimation(ftue: FtueSentenceAnimator) {
        // Offset of the animated image from the static one, used as the start of the reverse sweep
        ftue.translateX = roundImageViewAnimated.x - roundImageView.x
        ftue.translateY = roundImageViewAnimated.y - roundImageView.y
        // The static image is hidden before the reverse sweep starts.
        roundImageView.visibility = View.INVISIBLE
        ftue.reverseSweep()
    }

    private fun logDismissEvent(){
        requireEventLogger().logEvent(EventData(398, 7))
    }

    private fun hideFtue(){
        ftueController?.reset()
    }

    /**
     * Removing the button's click listener means no stale tap can dismiss the overlay until
     * showSubtitle attaches it again; hideFtue does nothing on the first showing, when no animator
     * exists yet.
     */
    private fun resetViews(){
        parentLayout.setBackgroundColor(context.getColor(R.color.transparent))
        textViewSubtitle.text = ""
        textViewSubtitle.visibility = View.VISIBLE
        textViewSubtitleHidden.text = ""
        button.visibility = View.GONE
        button.setOnClickListener(null)
        // A new list replaces the old one, so the animator must be given this reference again in
        // configureFtue.
        subtitles = ArrayList()
        hideFtue()
    }

    private fun showSubtitle() {
        resetViews()
        // The plural form is chosen by the remaining scan count, and the same count is passed as
        // the format argument, e.g. 3 picks the form for 3 and inserts "3".
        val sentence = StringBuilder()
            .append(context.getString(R.string.unlock_receipt_overlay_text_close_to_unlocking))
            .append(
                context.resources.getQuantityString(
                    R.plurals.unlock_receipt_overlay_text_scans_number,
                    unlockReceiptManager.getRemainingScans(),
                    unlockReceiptManager.getRemainingScans())).toString()
        val spannableStringSubtitle =  FtueSentenceAnimator.highlightSentence(sentence, context, true)
        textViewSubtitle.visibility = View.VISIBLE
        // The full highlighted sentence goes into the hidden text view, while the visible one,
        // cleared by resetViews, is the one handed to the animator.
        textViewSubtitleHidden.text = spannableStringSubtitle
        button.visibility = View.INVISIBLE
        button.setOnClickListener(buttonClickListener)
        subtitles.add(spannableStringSubtitle)
        configureFtue(textViewSubtitle, finishListener, dismissListener)
    }

    private fun configureFtue(textView: SKTextView,
                              finishListener: TextAnimationFinishListener?,
                              dismissListener: OverlayDismissListener?) {
        if (NullUtils.isNull(ftueController)) {
            // The animator is created only once and is reused on later showings; every field below
            // is reassigned on each call so it points at the current list and listeners.
            ftueController = FtueSentenceAnimator(context)
        }
        ftueController?.targetImage = roundImageViewAnimated
        ftueController?.animatedImage = roundImageView
        ftueController?.animatedSentences = subtitles
        ftueController?.textView = textView
        ftueController?.finishListener = null
        ftueController?.finishListener = finishListener
        ftueController?.dismissListener = dismissListener
        ftueController?.overlayLayout = parentLayout
        ftueController?.scheduleText(600)
    }

    private fun initContent() {
        showSubtitle()
    }

    override fun createView(context: Context): View {
        // The context is kept for the string, color and plural lookups that later methods make.
        mainView = super.createView(context) as ViewGroup
        this.context = context
        parentLayout = mainView.findViewById(R.id.parent_layout)
        parentLayout.setCloseListener(closeListener)
        // The parent layout and the gradient share one listener, so a tap on either one goes to
        // onBackgroundClick.
        parentLayout.setOnClickListener(parentClickListener)
        blueGradient = mainView.findViewById(R.id.blue_gradient)
        blueGradient.setOnClickListener(parentClickListener)
        roundImageView = mainView.findViewById(R.id.round_image_view)
        roundImageView.setOnClickListener(null)
        roundImageViewAnimated = mainView.findViewById(R.id.round_image_view_animated)
        textViewSubtitle = mainView.findViewById(R.id.text_view_subtitle)
        textViewSubtitleHidden = mainView.findViewById(R.id.text_view_subtitle_hidden)
        button = mainView.findViewById(R.id.button)
        return mainView
    }

    companion object{
        /**
         * Delay in milliseconds before the sweep starts; it is converted to Long for postDelayed.
         */
        private const val DELAY_MS = 100
    }
}

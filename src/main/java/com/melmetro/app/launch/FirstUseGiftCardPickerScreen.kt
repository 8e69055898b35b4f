package com.melmetro.app.launch

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmetro.app.R
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.FirstUseGiftCardPickerDetail
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.StringUtils
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKTextView
import analytics.EventData

/**
 * First-use screen that lets the user pick a gift card reward.
 */
@Deprecated(
    """This class uses ListView or SKListView. Stop using ListView, use RecyclerView with
       {@link com.melmetro.app.feed.FeedRecyclerViewAdapter} or a subclass or create a subclass.
 
       -Remove deprecation when ListView is no longer used."""
)
class FirstUseGiftCardPickerScreen : AppScreen(), View.OnClickListener {
    lateinit var firstUseController : FirstUseControllerV2
    private lateinit var profileInfo : ProfileInfoManager

    private lateinit var titleTextView : SKTextView
    private lateinit var subtitleTextView : SKTextView
    private lateinit var dividerLine : View
    private lateinit var listView : ListView
    private lateinit var nextButtonContainer: ConstraintLayout
    private lateinit var nextButton: SKButton
    private lateinit var footerRow: View
    private lateinit var firstUseGiftCardPickerDetails: List<FirstUseGiftCardPickerDetail>

    private var selectedIndex = 0
    private var originalTextSize =  0f
    private var reducedTextSize =  0f
    private var firstVisibleIndex: Int = 0
    private var isScrolling: Boolean = false
    private var isFooterShowing: Boolean = false
    private var isFooterHiding: Boolean = false
    private var isAnimating: Boolean = false
    private var isDividerVisible = false
    private var buttonUrl: String? = null
    private var flowId: String? = null

    /**
     * Sets the title text size from the animation value.
     *
     * Called by the animation listener on value updates.
     */
    private fun updateTitleTextSize(valueAnimator: ValueAnimator) {
        val floatValue = valueAnimator.animatedValue as Float
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatValue)
    }

    /**
     * Sets the subtitle's alpha from the animation value.
     *
     * Called by the animation listener on value updates.
     */
    private fun updateSubtitleAlpha(animation: ValueAnimator) {
        subtitleTextView.alpha = animation.animatedValue as Float
    }

    /**
     * Sets the title text size from the animation value.
     *
     * Called by the animation listener on value updates.
     */
    private fun updateTitleTextSize2(valueAnimator: ValueAnimator) {
        val floatValue = valueAnimator.animatedValue as Float
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatValue)
    }

    /**
     * Sets the subtitle's alpha from the animation value.
     *
     * Called by the animation listener on value updates.
     */
    private fun updateSubtitleAlpha2(animation: ValueAnimator) {
        subtitleTextView.alpha = animation.animatedValue as Float
    }

    private fun onNextClicked() {
        // Stays disabled until enableNextButton is called, so repeated taps cannot send more than
        // one reward selection.
        nextButton.isEnabled = false
        // selectedIndex starts at 0, but the button only appears after a gift card is picked, so
        // this normally uses the picked row.
        profileInfo.selectReward(
            firstUseGiftCardPickerDetails[selectedIndex].rewardId,
            TIMEOUT_MS
        )

        getScreenGlobals()
            .urlHandler
            .createRouter()
            .handleUrl(buttonUrl)
    }

    private fun collapseHeader() {
        // These flags are set before the animators start so that scroll callbacks arriving during
        // the 200 ms run see the header as busy.
        isFooterShowing = true
        isDividerVisible = true
        isAnimating = true

        val textSizeAnimator = ValueAnimator.ofFloat(originalTextSize, reducedTextSize)
        // Runs together with the 100 ms subtitle fade, so the subtitle is gone halfway through the
        // title shrink.
        textSizeAnimator.duration = 200
        //Title text size animation to shrink it
        textSizeAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            updateTitleTextSize(valueAnimator) }

        val alphaAnimator = ValueAnimator.ofFloat(1f, 0f)
        alphaAnimator.duration = 100
        //Subtitle fade takes half the duration of the text size animation
        alphaAnimator.addUpdateListener { animation: ValueAnimator -> updateSubtitleAlpha(animation) }

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The divider appears when the collapse starts rather than when it ends.
                dividerLine.visibility = View.VISIBLE
            }

            /**
             * Clears the animation flags on animation end.
             *
             * Called by the animation listener.
             */
            override fun onAnimationEnd(animation: Animator) {
                // The end listener clears the busy flags but leaves isDividerVisible, which
                // records the collapsed state for the next scroll check.
                isFooterShowing = false
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.playTogether(textSizeAnimator, alphaAnimator)
        animatorSet.start()
    }

    private fun expandHeader() {
        isFooterHiding = true
        isDividerVisible = false
        isAnimating = true

        val textSizeAnimator = ValueAnimator.ofFloat(reducedTextSize, originalTextSize)
        textSizeAnimator.duration = 200
        //Title text size animation to grow it back to its original size
        textSizeAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            updateTitleTextSize2(valueAnimator) }

        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)
        alphaAnimator.duration = 100
        //Subtitle fade takes half the duration of the text size animation
        alphaAnimator.addUpdateListener { animation: ValueAnimator ->
            updateSubtitleAlpha2(animation) }

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The divider is hidden as soon as the expand starts.
                dividerLine.visibility = View.INVISIBLE
            }

            /**
             * Clears the animation flags on animation end.
             *
             * Called by the animation listener.
             */
            override fun onAnimationEnd(animation: Animator) {
                isFooterHiding = false
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.playTogether(textSizeAnimator, alphaAnimator)
        animatorSet.start()
    }

    fun onGiftCardSelected(selectedGiftCardIndex: Int) {
        selectedIndex = selectedGiftCardIndex

        // The fade-in runs only the first time a card is picked; later picks just update
        // selectedIndex.
        if (nextButtonContainer.visibility != View.VISIBLE) {
            val buttonAlphaAnimation =
                AnimationUtils.loadAnimation(context, R.anim.fade_in)
            buttonAlphaAnimation.duration = 50
            //Shows the next button once the fade-in ends
            buttonAlphaAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    nextButtonContainer.visibility = View.VISIBLE
                    // The logging element is bound once the button is visible, so it is not bound
                    // while the button is hidden.
                    val eventData = EventData(29, 7)
                    nextButton.bindElement(eventData, getEventLogger(), null)

                    // Re-add the footer row at the end of the list
                    listView.removeFooterView(footerRow)
                    listView.addFooterView(footerRow)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            nextButtonContainer.startAnimation(buttonAlphaAnimation)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.first_use_gift_card_picker_screen, container, false)
        titleTextView = view.findViewById(R.id.main_text)
        // textSize is in pixels, which is why the animators set sizes with COMPLEX_UNIT_PX.
        originalTextSize = titleTextView.textSize
        // For example, a 40 px title shrinks to 30 px when collapsed.
        reducedTextSize = originalTextSize * REDUCED_TEXT_SCALE
        subtitleTextView = view.findViewById(R.id.subtitle_text)
        dividerLine = view.findViewById(R.id.divider_line)
        listView = view.findViewById(R.id.reward_picker_grid)

        val adapter = GiftCardPickerAdapter(context, getEventLogger(), this, firstUseGiftCardPickerDetails)

        // Two copies of the same header row are added, so the list's first item positions are
        // header rows, not gift cards.
        val headerRow1 = inflater.inflate(R.layout.first_use_gift_card_picker_header_row, listView, false)
        val headerRow2 = inflater.inflate(R.layout.first_use_gift_card_picker_header_row, listView, false)

        // The two rows were just inflated and were never added, so these removals do nothing;
        // adding them puts both header rows above the gift cards.
        listView.removeHeaderView(headerRow1)
        listView.removeHeaderView(headerRow2)
        listView.addHeaderView(headerRow1)
        listView.addHeaderView(headerRow2)

        // The footer is inflated here but added only after the first selection.
        footerRow = inflater.inflate(R.layout.first_use_gift_card_picker_footer_row, listView, false)

        listView.adapter = adapter
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Any non-idle state counts, so both touch scrolling and flinging drive the header
                // animations.
                isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            }

            /**
             * Collapses the header when scrolling down and expands it again when scrolled back to the top.
             *
             * Called by the ScrollListener while the list scrolls.
             * @param view The View sending the event.
             * @param firstVisibleItem The index of the first visible item.
             * @param visibleItemCount The number of items visible in the list view.
             * @param totalItemCount The total number of items in the list view.
             */
            override fun onScroll(view: AbsListView, firstVisibleItem : Int, visibleItemCount: Int, totalItemCount : Int) {
                if (isScrolling) {
                    if (firstVisibleItem > firstVisibleIndex) {
                        // The three flags keep a second collapse from starting while one is
                        // running or after the header is already collapsed; isDividerVisible is
                        // the collapsed state.
                        if (!isFooterShowing && !isDividerVisible && !isAnimating) {
                            collapseHeader()
                        }
                    } else if (firstVisibleItem < firstVisibleIndex) {
                        // Expanding happens only once the list is back at its first row, so
                        // scrolling up partway leaves the header collapsed.
                        if (firstVisibleItem == 0 && !isFooterHiding && isDividerVisible && !isAnimating) {
                            expandHeader()
                        }
                    }
                }
                // Updated on every callback, including when not scrolling, so the next comparison
                // is against the latest position and a layout change cannot trigger a collapse.
                firstVisibleIndex = firstVisibleItem
            }
        })

        // The button views are looked up after the list is set up; onGiftCardSelected needs them,
        // so no selection may arrive before onCreateView returns.
        nextButtonContainer = view.findViewById(R.id.next_button_container)
        nextButton = nextButtonContainer.findViewById(R.id.next_button)
        nextButton.setOnClickListener(this)

        return view
    }

    override fun isHeaderVisible(): Boolean {
        return true
    }

    fun shouldShowNavigation(): Boolean {
        return true
    }

    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)
        // A flowId that is null or empty leaves the record's existing flowId unchanged.
        if (!StringUtils.isEmpty(flowId)) {
            clientLogRecordToUpdate.flowId = flowId
        }
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        firstUseController = screenGlobals.firstUseControllerV2
        profileInfo = screenGlobals.profileInfo

        // An absent experiment payload yields an empty list, so the adapter shows no rows, and
        // onNextClicked would then index past the end if it ran.
        firstUseGiftCardPickerDetails = firstUseController.experimentData?.firstUseGiftCardPickerDetails ?: emptyList()
        if (params != null) {
            // Both keys stay null when params is null; buttonUrl is passed to the dispatcher
            // unchanged and flowId is then left out of log records.
            buttonUrl = params["button_url"]
            flowId = params["flow_id"]
        }
    }

    override fun onClick(v: View) {
        if (v == nextButton) {
            onNextClicked()
        }
    }

    fun enableNextButton() {
        nextButton.setEnabled(true)
    }

    companion object {
        /**
         * Passed to selectReward as a timeout in milliseconds.
         */
        const val TIMEOUT_MS = 1250L
        const val REDUCED_TEXT_SCALE = 0.75f
    }
}

/*
 * Runs a multi-step tutorial overlay on top of the browse screen, choosing its step from flags in
 * the shared FtueStateManager. createView binds every view, and then onOverlayShown adjusts the
 * browse screen, resets the views and calls chooseFtueStep. Each step sets up text views and a
 * sentence list, then calls showDialogStep, which configures one lazily created
 * FtueSentenceAnimator. Finish and click listeners chain the steps: earn step to title step, then
 * to the tap-indicator step; the by-the-way step leads to the other-videos step and then to
 * finishing. The animator is reset between steps and dropped when the overlay is hidden.
 */
package com.melmetro.app.ftue;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.SKTextView;

import java.util.ArrayList;
import java.util.List;

import analytics.EventData;
import app.overlay6.AbstractOverlay;

public class FtueOverlay extends AbstractOverlay {
    /**
     * Passed as lessonPanelType to mean that no panel type is set on the logged event.
     */
    public static final int ZERO_VALUE = 0;
    /**
     * Converted to pixels in adjustTapIndicatorMargin, so at a display density of 2.0 it becomes a
     * 200 px top margin.
     */
    public static final int TAP_INDICATOR_TOP_MARGIN_DP = 100;
    public static final int INITIAL_DELAY_MS = 100;

    /**
     * Taken from ScreenGlobals in initialize; chooseFtueStep reads its flags, and the steps write
     * stage, pause and skip flags back to it.
     */
    public FtueStateManager ftueState;
    public ViewGroup rootView;
    public Context context;
    public DragConstraintLayout dragLayout;
    public LinearLayout gradientLayout;
    public View transparentDragView;
    public View tapView;
    public RelativeLayout tapIndicator;
    public RoundImageView tapIndicatorCircle1;
    public RoundImageView tapIndicatorCircle2;
    public RoundImageView tapIndicatorCircle3;
    public RoundImageView roundImageView;
    public RoundImageView animatedRoundImageView;
    public RelativeLayout titleContainer;
    public SKTextView titleView;
    public SKTextView titleHiddenView;
    public SKTextView subtitleView;
    public SKTextView subtitleMedium;
    public SKTextView subtitleHidden;
    public SKTextView button;
    /**
     * Null until the first showDialogStep, and set back to null in onOverlayHidden, so the next
     * show builds a fresh animator.
     */
    public FtueSentenceAnimator ftueController;
    /**
     * The sentence queue handed to the animator; each step replaces it with a new list, so
     * sentences from an earlier step are not replayed.
     */
    public List<SpannableString> spannableStrings = new ArrayList<>();

    /**
     * The offset is the animated image's position minus the static one's, so an animated image at
     * x=300 and a static one at x=100 give translateX 200; the static image is hidden before the
     * reverse sweep runs.
     */
    private void animateTapIndicator() {
        ftueController.setTranslateX(animatedRoundImageView.getX() - roundImageView.getX());
        ftueController.setTranslateY(animatedRoundImageView.getY() - roundImageView.getY());
        roundImageView.setVisibility(View.INVISIBLE);
        ftueController.reverseSweep();
    }

    @Override
    public View buildView() {
        return rootView;
    }

    @Override
    public void initialize(final ScreenGlobals screenGlobals,
                           final OverlaySpec overlaySpec) {
        super.initialize(screenGlobals, overlaySpec);
        ftueState =  screenGlobals.ftueController;
    }

    @Override
    public boolean isCancelable() {
        // Back-cancel is allowed only while the state is not marked dismissed.
        return !ftueState.isDismissed();
    }

    @Override
    public void onOverlayHidden(Context context, OverlaySpec overlaySpec) {
        // Resets the animator and drops it so no animation keeps running on hidden views.
        if(!NullUtils.isNull(ftueController)) {
            ftueController.reset();
            ftueController = null;
        }
        super.onOverlayHidden(context, overlaySpec);
    }

    @Override
    public void onOverlayShown(Context context, OverlaySpec overlaySpec) {
        super.onOverlayShown(context, overlaySpec);
        // Each of these three calls acts only when the top screen is a BrowseScreen: the home tab
        // is shown, the feed overlay hidden and the browse bar hidden.
        showBrowseTabBar();
        hideBrowseTabBar();
        hideBrowseBar();
        // resetViews runs before chooseFtueStep so that every step starts from the same base view
        // state.
        resetViews();
        chooseFtueStep();

        // Posted 100 ms later rather than run inline, so the image positions are read after the
        // chosen step has set up its views.
        new Handler().postDelayed(this::animateTapIndicator, INITIAL_DELAY_MS);
    }

    public DragConstraintLayout.OnCloseListener closeListener = this::onDragClosed;

    /**
     * A drag-close sweeps with true, while a background tap sweeps with false; both do nothing
     * once the animator has been dropped.
     */
    private void onDragClosed() {
        if (!NullUtils.isNull(ftueController)) {
            ftueController.sweepImage(true);
        }
    }

    /**
     * resetViews does not reattach the drag-close or background-click handlers, so after this they
     * stay off for the life of the created view; it must follow resetViews, which would make the
     * drag and tap views visible again.
     */
    public final void clearListeners() {
        dragLayout.setCloseListener(null);
        dragLayout.setOnClickListener(null);
        gradientLayout.setOnClickListener(null);
        transparentDragView.setVisibility(View.INVISIBLE);
        tapView.setVisibility(View.INVISIBLE);
    }

    public final void hideBrowseBar() {
        if (getActivity().getTopScreen() instanceof BrowseScreen) {
            BrowseScreen browseScreen = (BrowseScreen)getActivity().getTopScreen();
            browseScreen.getBrowseBar().setVisibility(View.GONE);
        }
    }

    /**
     * Reports false whenever the top screen is not a BrowseScreen.
     */
    public final boolean isBrowseBarHidden() {
        boolean isHidden = false;
        if (getActivity().getTopScreen() instanceof BrowseScreen) {
            BrowseScreen browseScreen = (BrowseScreen)getActivity().getTopScreen();
            isHidden = browseScreen.isBrowseBarHidden();
        }
        return isHidden;
    }

    // Holds the main layout in place while the overlay is being dragged.
    public View.OnLayoutChangeListener layoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v,
                                           int left,
                                           int top,
                                           int right,
                                           int bottom,
                                           int oldLeft,
                                           int oldTop,
                                           int oldRight,
                                           int oldBottom) {
                    // Only during an active drag are the new bounds replaced with the old ones;
                    // otherwise the layout pass result stands.
                    if (dragLayout.isDragActive()) {
                        v.setTop(oldTop);
                        v.setBottom(oldBottom);
                        v.setLeft(oldLeft);
                        v.setRight(oldRight);
                    }
                }
            };

    public final void logFtueEvent(int eventType,
                              int interactionType,
                              int lessonPanelType) {
        final EventData eventData = new EventData(eventType, interactionType);

        // A call such as logFtueEvent(391, 7, 5) sets panel type 5, while a call with ZERO_VALUE
        // logs the event with no panel type.
        if (lessonPanelType != ZERO_VALUE) {
            eventData.setLessonPanelType(lessonPanelType);
        }
        eventLogger.logEvent(eventData);
    }

    public View.OnClickListener backgroundClickListener =
            this::onBackgroundClicked;

    private void onBackgroundClicked(View v) {
        if (!NullUtils.isNull(ftueController)) {
            ftueController.sweepImage(false);
        }
    }

    public FtueSentenceAnimator.OverlayDismissListener dismissListener =
            this::dismiss;

    public FtueSentenceAnimator.TextAnimationFinishListener titleFinishListener =
            this::showTitleStep;

    public FtueSentenceAnimator.TextAnimationFinishListener subtitleFinishListener =
            new FtueSentenceAnimator.TextAnimationFinishListener() {
                @Override
                public void onFinished() {
                    // Shows the button, which is already wired to the discover-tab handler, once
                    // the subtitle text finishes.
                    button.setVisibility(View.VISIBLE);
                }
            };

    public View.OnClickListener discoverTabClickListener =
            this::onDiscoverTabClicked;

    private void onDiscoverTabClicked(View v) {
        // Moves from the discover-tab text to the tap-indicator step, which rebuilds the views
        // from scratch.
        logFtueEvent(391, 7, 5);
        showTapIndicatorStep();
    }

    /**
     * When the watch-videos text finishes, the browse feed scrolls to the top.
     */
    public FtueSentenceAnimator.TextAnimationFinishListener watchVideosFinishListener =
            this::resetBrowseScroll;

    public View.OnClickListener tapIndicatorClickListener =
            this::onTapIndicatorClicked;

    private void onTapIndicatorClicked(View v) {
        // Hides the indicator, flags the spec as tap-to-dismiss, then plays the same sweep as a
        // background tap.
        tapIndicator.setVisibility(View.GONE);
        spec.tapToDismiss = true;
        ftueController.sweepImage(false);
    }

    public FtueSentenceAnimator.TextAnimationFinishListener byTheWayFinishListener =
            new FtueSentenceAnimator.TextAnimationFinishListener() {
                @Override
                public void onFinished() {
                    button.setVisibility(View.VISIBLE);
                }
            };

    public View.OnClickListener byTheWayClickListener =
            this::onByTheWayClicked;

    private void onByTheWayClicked(View v) {
        logFtueEvent(391, 7, 7);
        // Records stage three as done before moving on, so the state reflects it even if the next
        // step is left early.
        ftueState.saveStageThreeCompleted(true);
        showOtherVideosStep();
    }

    public FtueSentenceAnimator.TextAnimationFinishListener otherVideosFinishListener =
            new FtueSentenceAnimator.TextAnimationFinishListener() {
                @Override
                public void onFinished() {
                    button.setVisibility(View.VISIBLE);
                }
            };

    public View.OnClickListener finishClickListener =
            this::onFinishClicked;

    private void onFinishClicked(View v) {
        // Clears every tutorial flag before dismissing, so the next show falls through
        // chooseFtueStep to the earn step.
        logFtueEvent(392, 4, ZERO_VALUE);
        ftueState.resetAllFlags();
        dismiss();
    }

    public final void adjustTapIndicatorMargin() {
        // The margin changes only while the browse bar is visible; otherwise the indicator keeps
        // the margins from its layout.
        if (!isBrowseBarHidden()) {
            ConstraintLayout.LayoutParams constraintLayoutParams =
                    (ConstraintLayout.LayoutParams) tapIndicator.getLayoutParams();
            int topMarginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    TAP_INDICATOR_TOP_MARGIN_DP,
                    context.getResources().getDisplayMetrics());
            // Only the top margin changes; left, right and bottom keep their current values.
            constraintLayoutParams.setMargins(constraintLayoutParams.leftMargin,
                    topMarginInPixels, constraintLayoutParams.rightMargin,
                    constraintLayoutParams.bottomMargin);
            tapIndicator.setLayoutParams(constraintLayoutParams);
        }
    }

    @Override
    public View createView(Context context) {
        // Fills every view field that the steps use, so this must run before onOverlayShown.
        // context is set before adjustTapIndicatorMargin because that method reads it.
        rootView = (ViewGroup) super.createView(context);
        this.context = context;

        dragLayout = rootView.findViewById(R.id.parent_layout);
        dragLayout.setCloseListener(closeListener);
        dragLayout.setOnClickListener(backgroundClickListener);

        RelativeLayout mainLayout = rootView.findViewById(R.id.main_layout);
        mainLayout.addOnLayoutChangeListener(layoutChangeListener);
        // Setting a null click listener still marks the view clickable, so taps on the main layout
        // are consumed there instead of reaching the drag layout's background handler.
        mainLayout.setOnClickListener(null);

        gradientLayout = rootView.findViewById(R.id.blue_gradient);
        gradientLayout.setOnClickListener(backgroundClickListener);

        tapIndicator = rootView.findViewById(R.id.tap_indicator);
        tapIndicatorCircle1 = rootView.findViewById(R.id.tap_indicator_circle1);
        tapIndicatorCircle2 = rootView.findViewById(R.id.tap_indicator_circle2);
        tapIndicatorCircle3 = rootView.findViewById(R.id.tap_indicator_circle3);

        // Needs tapIndicator bound just above and context set earlier in this method.
        adjustTapIndicatorMargin();

        transparentDragView = rootView.findViewById(R.id.transparent_drag_view);
        tapView = rootView.findViewById(R.id.tap_view);

        roundImageView = rootView.findViewById(R.id.round_image_view);
        // Made clickable by the null listener, so taps on the image do not fall through to the
        // background handler.
        roundImageView.setOnClickListener(null);

        animatedRoundImageView = rootView.findViewById(R.id.round_image_view_animated);

        titleContainer = rootView.findViewById(R.id.title_container);
        titleView = rootView.findViewById(R.id.text_view_title);
        titleHiddenView = rootView.findViewById(R.id.text_view_title_hidden);

        subtitleView = rootView.findViewById(R.id.text_view_subtitle);
        subtitleMedium = rootView.findViewById(R.id.text_view_subtitle_medium);
        subtitleHidden = rootView.findViewById(R.id.text_view_subtitle_hidden);
        button = rootView.findViewById(R.id.button);

        return rootView;
    }

    public final void resetFtueController(){
        // Resets the animator but keeps the same instance, so showDialogStep reconfigures it
        // instead of creating a new one.
        if (ftueController != null){
            ftueController.reset();
        }
    }

    /**
     * Returns every step view to one base state: transparent background, drag and tap views
     * visible, indicator hidden with no handler, title hidden and empty, plain subtitle visible
     * and empty, medium subtitle hidden, button hidden with no handler, and an empty sentence
     * list.
     */
    public final void resetViews() {
        dragLayout.setBackgroundColor(context.getColor(R.color.transparent));
        transparentDragView.setVisibility(View.VISIBLE);
        tapView.setVisibility(View.VISIBLE);
        tapIndicator.setVisibility(View.GONE);
        tapIndicator.setOnClickListener(null);

        titleContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        titleView.setText("");
        titleHiddenView.setVisibility(View.GONE);
        titleHiddenView.setText("");
        subtitleView.setText("");
        subtitleView.setVisibility(View.VISIBLE);
        subtitleHidden.setText("");
        subtitleMedium.setText("");
        subtitleMedium.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        button.setOnClickListener(null);

        spannableStrings = new ArrayList<>();
        resetFtueController();
    }

    /**
     * Runs when the title text finishes, and does not call resetViews, so the title stays on
     * screen while the discover-tab sentence plays in the medium subtitle.
     */
    public final void showTitleStep(){
        subtitleView.setVisibility(View.GONE);
        subtitleMedium.setVisibility(View.VISIBLE);

        String textFromRes = context.getString(R.string.ftue_here_on_the_discover_tab_dialog_text);
        SpannableString spannable = FtueSentenceAnimator.highlightSentence(
                textFromRes, context, true);
        spannableStrings = new ArrayList<>();
        spannableStrings.add(spannable);
        resetFtueController();

        showDialogStep(subtitleMedium, subtitleFinishListener,
                dismissListener, true);

        button.setOnClickListener(discoverTabClickListener);
    }

    public final void showTapIndicatorStep() {
        resetViews();
        String textFromRes = context.getString(R.string.ftue_watch_videos_and_take_surveys_dialog_text);
        SpannableString textSpannable = FtueSentenceAnimator.highlightSentence(
                textFromRes, context, true);
        resetFtueController();
        // A seen tile puts the text straight into the subtitle without scheduling; otherwise the
        // sentence is queued, a hidden copy is kept and the animator schedules it.
        if (ftueState.isTileSeen()) {
            subtitleView.setText(textSpannable);
            subtitleView.setVisibility(View.VISIBLE);

            showDialogStep(subtitleView, watchVideosFinishListener,
                    dismissListener, false);
        } else {
            spannableStrings = new ArrayList<>();
            spannableStrings.add(textSpannable);
            subtitleHidden.setText(textSpannable);

            showDialogStep(subtitleView, watchVideosFinishListener,
                    dismissListener, true);
        }

        // showDialogStep above always leaves ftueController non-null, so the tap circles can be
        // set here.
        ftueController.setTapIndicator(tapIndicator);
        ftueController.setTapCircle1(tapIndicatorCircle1);
        ftueController.setTapCircle2(tapIndicatorCircle2);
        ftueController.setTapCircle3(tapIndicatorCircle3);

        tapIndicator.setOnClickListener(tapIndicatorClickListener);

        ftueState.saveStageOneCompleted(true);
        // The indicator is shown and the feed scrolled only when the tile was seen; stage one is
        // saved as complete either way.
        if(ftueState.isTileSeen()){
            tapIndicator.setVisibility(View.VISIBLE);
            ftueController.showTapIndicator();
            resetBrowseScroll();
        }
    }

    public final void showByTheWayStep(){
        // Clears all flags first, so this step starts from a clean state, and clearListeners
        // leaves the button as the only way forward.
        ftueState.resetAllFlags();
        resetViews();
        clearListeners();
        // Invisible rather than gone, so it keeps its space until byTheWayFinishListener shows it.
        button.setVisibility(View.INVISIBLE);

        subtitleHidden.setText(context.getString(R.string.ftue_by_the_way_dialog_text));

        String textFromRes = context.getString(R.string.ftue_by_the_way_dialog_text);
        SpannableString spannable = FtueSentenceAnimator.highlightSentence(
                textFromRes, context, true);
        spannableStrings = new ArrayList<>();
        spannableStrings.add(spannable);
        resetFtueController();
        showDialogStep(subtitleView, byTheWayFinishListener,
                dismissListener, true);
        button.setOnClickListener(byTheWayClickListener);
    }

    public final void showOtherVideosStep() {
        resetViews();
        clearListeners();
        // As in the by-the-way step, the button stays invisible until its text finishes, and then
        // relabelled it leads to finishClickListener.
        button.setVisibility(View.INVISIBLE);

        subtitleHidden.setText(context.getString(R.string.ftue_sometimes_there_are_other_videos_dialog_text));

        String textFromRes = context.getString(R.string.ftue_sometimes_there_are_other_videos_dialog_text);
        SpannableString spannable = FtueSentenceAnimator.highlightSentence(
                textFromRes, context, true);
        spannableStrings = new ArrayList<>();
        spannableStrings.add(spannable);
        resetFtueController();
        showDialogStep(subtitleView, otherVideosFinishListener,
                dismissListener, true);
        button.setText(context.getString(R.string.ftue_tap_to_finish_button_text));
        button.setOnClickListener(finishClickListener);
    }

    /**
     * Tints the background, then either shows the title and subtitle at once when the tile was
     * seen, or queues only the title sentence; in the second case titleFinishListener later runs
     * showTitleStep to play the subtitle.
     */
    public final void showEarnKicksStep() {
        resetViews();
        logFtueEvent(389, 3, ZERO_VALUE);
        dragLayout.setBackgroundColor(context.getColor(R.color.ftue_blue_transparent60));

        String textFromRes = context.getString(R.string.ftue_you_can_also_earn_kicks_at_home_dialog_text);
        SpannableString titleSpannable = FtueSentenceAnimator.highlightSentence(
                textFromRes, context, true);

        titleContainer.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        String subtitleText = context.getString(R.string.ftue_here_on_the_discover_tab_dialog_text);
        SpannableString textSpannable = FtueSentenceAnimator.highlightSentence(
                subtitleText, context, true);

        if (ftueState.isTileSeen()) {
            titleView.setText(textFromRes);
            subtitleMedium.setText(textSpannable);
            subtitleView.setVisibility(View.GONE);
            subtitleMedium.setVisibility(View.VISIBLE);
            button.setOnClickListener(discoverTabClickListener);
            button.setVisibility(View.VISIBLE);

            showDialogStep(titleView, titleFinishListener,
                    dismissListener, false);
            // Only the seen-tile path clears the paused and skip-animation flags.
            ftueState.savePaused(false);
            ftueState.saveSkipAnimations(false);
        } else {
            titleHiddenView.setText(textFromRes);
            titleHiddenView.setVisibility(View.INVISIBLE);
            subtitleHidden.setText(textSpannable);
            button.setVisibility(View.INVISIBLE);
            // resetViews at the start of this method emptied the list, so it holds only the title
            // sentence here.
            spannableStrings.add(titleSpannable);
            showDialogStep(titleView, titleFinishListener,
                    dismissListener, true);
        }
    }

    public final void hideBrowseTabBar() {
        if (getActivity().getTopScreen() instanceof BrowseScreen) {
            BrowseScreen browseScreen = (BrowseScreen)getActivity().getTopScreen();
            browseScreen.setFeedOverlayVisibility(View.GONE);
        }
    }

    public final void showBrowseTabBar() {
        if (getActivity().getTopScreen() instanceof BrowseScreen) {
            BrowseScreen browseScreen = (BrowseScreen)getActivity().getTopScreen();
            browseScreen.setHomeTabVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getThemeResId() {
        return R.style.OverlayFTUE;
    }

    /**
     * Binds both images, the current sentence list, the target text view, both listeners and the
     * drag layout to the animator, so steps must fill spannableStrings before calling; when
     * isManualScheduling is false, no scheduling is started and the caller has already placed the
     * text.
     */
    public final void showDialogStep(SKTextView view,
                                FtueSentenceAnimator.TextAnimationFinishListener finishListener,
                                FtueSentenceAnimator.OverlayDismissListener dismissListener,
                                boolean isManualScheduling){
        if (NullUtils.isNull(ftueController)) {
            ftueController = new FtueSentenceAnimator(context);
        }

        ftueController.setTargetImage(animatedRoundImageView);
        ftueController.setAnimatedImage(roundImageView);
        ftueController.setAnimatedSentences(spannableStrings);
        ftueController.setTextView(view);
        ftueController.setFinishListener(finishListener);
        ftueController.setDismissListener(dismissListener);
        ftueController.setOverlayLayout(dragLayout);
        if (isManualScheduling) {
            ftueController.scheduleText(600);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ftue_discover_tab_overlay2;
    }

    public final void chooseFtueStep() {
        // Tile clicked and not dismissed leads to the tap indicator; clicked and dismissed leads
        // to the by-the-way step unless the current stage is completed and on top of the stack;
        // every other case, including an unclicked tile, goes to the earn step.
        if (ftueState.isTileClicked() && !ftueState.isDismissed()) {
            showTapIndicatorStep();
        } else if(ftueState.isTileClicked() &&
                ftueState.isDismissed() &&
                !ftueState.isCompletedForCurrent()){
            showByTheWayStep();
        } else if(ftueState.isTileClicked() &&
                ftueState.isDismissed() &&
                ftueState.isCompletedForCurrent() &&
                !(ftueState.isTopOfStack())){
            showByTheWayStep();
        } else{
            showEarnKicksStep();
        }
    }

    public final void resetBrowseScroll() {
        // Scrolls only when the activity context is present and its top screen is a non-null
        // BrowseScreen.
        if (!NullUtils.isContextNull(getActivity())) {
            BaseActivity baseActivity = getActivity();
            if (!NullUtils.isNull(baseActivity.getTopScreen())
                && baseActivity.getTopScreen() instanceof BrowseScreen) {
                ((BrowseScreen) getActivity().getTopScreen()).scrollToTop();
            }
        }
    }
}

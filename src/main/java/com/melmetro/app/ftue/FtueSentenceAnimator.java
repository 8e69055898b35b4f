/*
 * Reveals a queue of styled sentences one character at a time in a text view, and drives the image
 * and tap-indicator animations around that text. Views, sentences and listeners come in through
 * setters before scheduleText starts a Timer. The Timer's thread hands each tick to a Handler on
 * the scheduling thread, where showNextCharacter moves characters from remainingText into
 * displayedText. When the queue and the current sentence are both empty it stops the timer, starts
 * the looping tap indicator and calls the finish listener; showAllText skips to that end state.
 * sweepImage and reverseSweep slide images by translateX and translateY, and reset stops the timer
 * and animations and drops listeners.
 */
package com.melmetro.app.ftue;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.SKTextView;

import app.dialog.FontCache;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FtueSentenceAnimator {

    public Context context;
    public SKTextView textView;
    public RoundImageView animatedImage; // The actual animated view
    /**
     * A new Timer is created by each scheduleText call; cancelTimer cancels it and nulls this
     * field.
     */
    public Timer timer;
    /**
     * Makes the first tick start the pulse; showNextCharacter clears it when a later sentence
     * begins, so the pulse restarts after the pause.
     */
    public boolean pulseStarted;

    public DragConstraintLayout overlayLayout;

    /**
     * Consumed from the front by showNextCharacter and emptied by showAllText; it must be non-null
     * and mutable, and every entry must be at least one character long.
     */
    public List<SpannableString> animatedSentences;

    // Internal state for text progression
    public SpannableString remainingText;  // Unrevealed characters of the current sentence
    public SpannableString displayedText;  // Characters shown so far

    public static final int PULSE_DELAY_MS = 100;
    public static final int TIMER_PERIOD_MS = 45; // Interval between characters
    public static final int TRANSLATE_DURATION_MS = 300;
    public static final int TIMER_SWEEP_DELAY_MS = 300;

    // Translation offsets used by the sweep animations
    public float translateX = 0f;
    public float translateY = 0f;

    public RoundImageView targetImage; // The actual target view
    public RoundImageView tapCircle1;
    public RoundImageView tapCircle2;
    public RoundImageView tapCircle3;
    public RelativeLayout tapIndicator;

    public static final int SHORT_FADE_MS = 100;
    public static final int MEDIUM_FADE_MS = 200;
    public static final int LONG_FADE_MS = 600;

    public boolean sweepEnabled = true;  // True until the first sentence has started
    /**
     * Set by the first sweepImage call that gets past the null check; nothing in this class clears
     * it, so later calls return without animating.
     */
    public boolean sweepRunning = false;
    public TextAnimationFinishListener finishListener;

    public void setFinishListener(TextAnimationFinishListener textAnimationFinishListener) {
        this.finishListener = textAnimationFinishListener;
    }

    public interface OverlayDismissListener {
        void onDismissed();
    }

    /**
     * Called when the sweepImage slide ends; clearListeners sets it back to null.
     */
    public OverlayDismissListener dismissListener;

    public interface TextAnimationFinishListener {
        void onFinished();
    }

    /**
     * Both text fields start empty, so the first tick takes the first queued sentence.
     */
    public FtueSentenceAnimator(Context context) {
        this.context = context;
        this.remainingText = new SpannableString("");
        this.displayedText = new SpannableString("");
    }

    /**
     * Starts the tap-circle loop: circle 1 fades out, then 2, then 3, then 3 fades in, then 2,
     * then 1, and back here. At 100, 200 and 300 ms per step, one cycle takes
     * 100+200+300+300+200+100 = 1200 ms. Each step checks its own circle for null, so nulling a
     * circle ends the loop at that step.
     */
    public final void fadeOutCircle1() {
        if (!NullUtils.isNull(tapCircle1)) {
            tapCircle1.animate()
                    .alpha(0f)
                    .setDuration(SHORT_FADE_MS)
                    .withEndAction(this::fadeOutCircle2)
            ;
        }
    }

    private void fadeInCircle1() {
        if (!NullUtils.isNull(tapCircle1)) {
            tapCircle1.animate()
                    .alpha(1f)
                    .setDuration(SHORT_FADE_MS)
                    .withEndAction(this::fadeOutCircle1);
        }
    }

    private void fadeOutCircle2() {
        if (!NullUtils.isNull(tapCircle2)) {
            tapCircle2.animate()
                    .alpha(0f)
                    .setDuration(MEDIUM_FADE_MS)
                    .withEndAction(this::fadeOutCircle3);
        }
    }

    private void fadeInCircle2() {
        if (!NullUtils.isNull(tapCircle2)) {
            tapCircle2.animate()
                    .alpha(1f)
                    .setDuration(MEDIUM_FADE_MS)
                    .withEndAction(this::fadeInCircle1);
        }
    }

    private void fadeOutCircle3() {
        if (!NullUtils.isNull(tapCircle3)) {
            tapCircle3.animate()
                    .alpha(0f)
                    .setDuration(TRANSLATE_DURATION_MS)
                    .withEndAction(this::fadeInCircle3);
        }
    }

    private void fadeInCircle3() {
        if (!NullUtils.isNull(tapCircle3)) {
            tapCircle3.animate()
                    .alpha(1f)
                    .setDuration(TRANSLATE_DURATION_MS)
                    .withEndAction(this::fadeInCircle2);
        }
    }

    /**
     * These static accessors let the anonymous listeners below reach the enclosing instance's
     * fields and methods.
     */
    public static void advanceText(FtueSentenceAnimator sentenceAnimator) {
        sentenceAnimator.showNextCharacter();
    }

    public static RoundImageView getTargetImage(FtueSentenceAnimator sentenceAnimator) {
        return sentenceAnimator.targetImage;
    }

    public static RoundImageView getAnimatedImage(FtueSentenceAnimator sentenceAnimator) {
        return sentenceAnimator.animatedImage;
    }

    public static DragConstraintLayout getOverlayLayout(FtueSentenceAnimator sentenceAnimator) {
        return sentenceAnimator.overlayLayout;
    }

    public static void startOverlayFadeOut(FtueSentenceAnimator sentenceAnimator) {
        sentenceAnimator.fadeOutOverlayLayout();
    }

    public static OverlayDismissListener getDismissListener(FtueSentenceAnimator sentenceAnimator) {
        return sentenceAnimator.dismissListener;
    }

    public static final int FADE_DURATION_MS = 300;

    /**
     * setFillAfter keeps the view at full alpha once the 300 ms animation ends.
     */
    public static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f); // Alpha from 0 to 1 (fully opaque)
        fadeInAnimation.setDuration(FADE_DURATION_MS); // Set duration
        fadeInAnimation.setFillAfter(true);
        view.startAnimation(fadeInAnimation);
    }

    /**
     * The slide starts one view-height below the view's place, so a view that has not been laid
     * out yet (height 0) appears without moving.
     */
    public static void slideInView(View viewToAnimate) {
        viewToAnimate.setVisibility(View.VISIBLE); // Make it visible before animating

        Animation slideInAnimation = new TranslateAnimation(
                0,  // fromXDelta
                0,  // toXDelta
                viewToAnimate.getHeight(),  // fromYDelta (start from below)
                0  // toYDelta (end at original position)
        );

        slideInAnimation.setDuration(TRANSLATE_DURATION_MS);
        viewToAnimate.startAnimation(slideInAnimation);
    }

    /**
     * Does nothing unless the indicator and all three circles are set; the loop starts before the
     * indicator becomes visible.
     */
    public void showTapIndicator() {
        if (NullUtils.isNull(tapIndicator)
                || NullUtils.isNull(tapCircle1)
                || NullUtils.isNull(tapCircle2)
                || NullUtils.isNull(tapCircle3)) {
            return;
        }
        fadeOutCircle1();
        tapIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Always colours the marked parts; a null applyFont throws when it is unboxed.
     */
    public static SpannableString highlightSentence(String sentence, Context context, Boolean applyFont) {
        return applyHighlightSpans(sentence, context, true, applyFont);
    }

    public static final int REVERSE_DURATION_MS = 300;

    /**
     * Moves targetImage from its place by (-translateX, -translateY) over 300 ms, then hides it
     * and shows animatedImage. It runs opposite to sweepImage, which moves animatedImage by
     * (+translateX, +translateY).
     */
    public void reverseSweep() {
        if (NullUtils.isNull(targetImage) || NullUtils.isNull(animatedImage)) {
            return;
        }
        float targetSliderToX = -translateX;
        ObjectAnimator targetSlideXAnim = ObjectAnimator.ofFloat(targetImage, "translationX", 0,
                targetSliderToX);
        targetSlideXAnim.setDuration(REVERSE_DURATION_MS);

        float targetSliderToY = -translateY;
        ObjectAnimator targetSlideYAnim = ObjectAnimator.ofFloat(targetImage, "translationY", 0, targetSliderToY);
        targetSlideYAnim.setDuration(REVERSE_DURATION_MS);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(targetSlideXAnim, targetSlideYAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap happens only after both axes have finished, because the listener
                // belongs to the set rather than to either animator.
                FtueSentenceAnimator.getTargetImage(FtueSentenceAnimator.this).setVisibility(View.INVISIBLE);
                FtueSentenceAnimator.getAnimatedImage(FtueSentenceAnimator.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Strips each '#' pair and styles the text between them. The matcher runs over the original
     * string while the builder shrinks by two characters per match, so the offset index * 2 maps
     * each match into the builder. For "Tap #here# and #there#", the first match is 4..10 and the
     * builder becomes "Tap here and #there#". The second match is 15..22, shifted to 13..20, and
     * the result is "Tap here and there" with spans covering 4..8 and 13..18.
     */
    public static SpannableString applyHighlightSpans(String sentence,
                                                      Context context,
                                                      boolean applyColor,
                                                      boolean applyFont) {
        Pattern pattern = Pattern.compile("#(.*?)#");
        int index = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder(sentence);

        if (pattern != null) {
            Matcher matcher = pattern.matcher(sentence);
            while (matcher.find()) {
                // Each previous match removed its two '#' markers
                int from = matcher.start() - index * 2;
                int to = matcher.end() - index * 2;
                if (applyFont) {
                    // Only the typeface's style value goes into the span, so the span can change
                    // weight or slant but not the font family.
                    StyleSpan span = new StyleSpan(FontCache.getTypeface(context, 8).getStyle());
                    builder.setSpan(span, from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (applyColor) {
                    ForegroundColorSpan colorSpan =
                            new ForegroundColorSpan(context.getResources().getColor(R.color.melmetroBlue ,null));
                    builder.setSpan(colorSpan, from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                }

                // The leading '#' is deleted first, which moves the closing '#' from to - 1 to to
                // - 2. The spans set above shrink along with the deleted characters.
                builder.delete(from, from + 1);
                builder.delete(to - 2, to - 1);
                index++;
            }
        }
        return SpannableString.valueOf(builder);
    }

    // Setters
    public void setTextView(SKTextView textView) {
        this.textView = textView;
    }

    public void setTapIndicator(RelativeLayout tapIndicator) {
        this.tapIndicator = tapIndicator;
    }

    public void setTapCircle1(RoundImageView tapIndicatorCircle1) {
        this.tapCircle1 = tapIndicatorCircle1;
    }

    public void setTapCircle2(RoundImageView tapIndicatorCircle2) {
        this.tapCircle2 = tapIndicatorCircle2;
    }

    public void setTapCircle3(RoundImageView tapIndicatorCircle3) {
        this.tapCircle3 = tapIndicatorCircle3;
    }

    public void setAnimatedSentences(List<SpannableString> animatedSentences){
        this.animatedSentences = animatedSentences;
    }

    public void setOverlayLayout(DragConstraintLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public void setAnimatedImage(RoundImageView roundImageView) {
        this.animatedImage = roundImageView;
    }

    public void setTargetImage(RoundImageView roundImageViewAnimated) {
        this.targetImage = roundImageViewAnimated;
    }

    public void setTranslateX(float roundImageViewLeftMargin) {
        this.translateX = roundImageViewLeftMargin;
    }

    public void setTranslateY(float roundImageViewTopMargin) {
        this.translateY = roundImageViewTopMargin;
    }

    public void setDismissListener(OverlayDismissListener overlayDismissListener) {
        this.dismissListener = overlayDismissListener;
    }

    /**
     * Does nothing without a text view. The Handler binds to the calling thread's Looper, so ticks
     * run there and may touch views. The first tick comes after delay ms, then one every 45 ms.
     * For example, a 20-character sentence shows its last character at delay + 19 * 45 = delay +
     * 855 ms.
     */
    public void scheduleText(int delay) {
        if (NullUtils.isNull(textView)) {
            return;
        }
        timer = new Timer();
        final Handler handler = new Handler();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread, so the UI work is posted back through
                // the handler.
                handler.post(() -> advanceText(FtueSentenceAnimator.this));
            }
        };
        timer.schedule(timerTask, delay, TIMER_PERIOD_MS);
    }

    public final void clearImageAnimation() {
        if (!NullUtils.isNull(animatedImage)) {
            animatedImage.clearAnimation();
        }
    }

    /**
     * Hides the indicator and drops all four references, so showTapIndicator does nothing after
     * this until the setters run again. The null check in each fade step then stops the circle
     * loop.
     */
    public final void clearTapIndicators() {
        if (!NullUtils.isNull(tapIndicator)) {
            tapIndicator.setVisibility(View.GONE);
            this.tapIndicator = null;
        }

        if (!NullUtils.isNull(tapCircle1)) {
            tapCircle1.clearAnimation();
            tapCircle1 = null;
        }

        if (!NullUtils.isNull(tapCircle2)) {
            tapCircle2.clearAnimation();
            tapCircle2 = null;
        }

        if (!NullUtils.isNull(tapCircle3)) {
            tapCircle3.clearAnimation();
            tapCircle3 = null;
        }
    }

    public final void cancelTimer() {
        if (!NullUtils.isNull(timer)) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * With isSweeping true only the X slide runs, and the image keeps its vertical position.
     * Otherwise both axes move. Both run for 300 ms.
     */
    public void sweepImage(boolean isSweeping) {
        if (NullUtils.isNull(animatedImage)) {
            return;
        }

        if (sweepRunning) {
            return;
        }
        sweepRunning = true;

        // 1) Slide animatedImage (X and Y) from 0 to (translateX, translateY)
        ObjectAnimator animatedSlideXAnim = ObjectAnimator.ofFloat(animatedImage, "translationX", 0, translateX);
        animatedSlideXAnim.setDuration(TRANSLATE_DURATION_MS);

        ObjectAnimator animatedSlideYAnim = ObjectAnimator.ofFloat(animatedImage, "translationY", 0, translateY);
        animatedSlideYAnim.setDuration(TRANSLATE_DURATION_MS);

        AnimatorSet animatorSet = new AnimatorSet();
        if (isSweeping) {
            //Only move animated image on x axis
            animatorSet.playTogether(animatedSlideXAnim);
        } else {
            animatorSet.playTogether(animatedSlideXAnim, animatedSlideYAnim);
        }

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay fade-out starts as the slide begins, not after it;
                // fadeOutOverlayLayout itself does not check for null, so this check guards it.
                if (FtueSentenceAnimator.getOverlayLayout(FtueSentenceAnimator.this) != null) {
                    FtueSentenceAnimator.startOverlayFadeOut(FtueSentenceAnimator.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (FtueSentenceAnimator.getDismissListener(FtueSentenceAnimator.this) != null) {
                    FtueSentenceAnimator.getDismissListener(FtueSentenceAnimator.this).onDismissed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Requires overlayLayout to be set. The overlay is set to GONE once the btn_fade_out animation
     * ends.
     */
    public final void fadeOutOverlayLayout() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.btn_fade_out);

        overlayLayout.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getOverlayLayout(FtueSentenceAnimator.this).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Loading the animation again replaces any pulse already running on the image.
     */
    public final void startPulse() {
        if (NullUtils.isNull(animatedImage)) {
            return;
        }

        Animation pulse = AnimationUtils.loadAnimation(context, R.anim.pulse);
        animatedImage.startAnimation(pulse);
        pulseStarted = true;
    }

    /**
     * Runs once per timer tick on the Handler's thread. Each call moves exactly one character from
     * remainingText to displayedText, or finishes when there is nothing left.
     */
    public final void showNextCharacter() {
        if (!pulseStarted) {
            startPulse();
        }

        // The finish path runs only when the queue is empty and the current sentence is fully
        // shown; cancelTimer stops further ticks, so this runs at most once per schedule.
        if (animatedSentences.isEmpty() && remainingText.toString().isEmpty()) {
            cancelTimer();
            showTapIndicator();
            notifyFinished();
            return;
        }

        // If no more text remains, move to the next sentence
        boolean isNewSentence = false;
        if (remainingText.toString().isEmpty()) {
            // A zero-length sentence taken here would make the subSequence(0, 1) below throw.
            remainingText = animatedSentences.remove(0);
            isNewSentence = true;
            if (sweepEnabled) {
                startPulse();
            }
        }

        // Take first character from the rest
        CharSequence characterSeq = remainingText.subSequence(0, 1);
        SpannableString newChar = new SpannableString(characterSeq);

        // Remove that character from remainingText
        remainingText = new SpannableString(remainingText.subSequence(1, remainingText.length()));

        // If new sentence, just show the new char. Otherwise append to current displayed text.
        if (isNewSentence) {
            // Start fresh with just the 1st character of this new sentence
            displayedText = newChar;
        } else {
            // Append this char to existing display
            CharSequence newCharSequence = TextUtils.concat(
                    copyCharSequence(displayedText),
                    newChar);
            displayedText = new SpannableString(newCharSequence);
        }

        // A later sentence does not show its first character at once. The timer restarts after a
        // 300 ms pause, and the previous sentence stays on screen meanwhile. The next tick then
        // shows the first two characters, and clearing pulseStarted restarts the pulse on that
        // tick. Only the first sentence shows its first character straight away, and sweepEnabled
        // is cleared there.
        if (isNewSentence && !sweepEnabled) {
            // A later sentence: restart the timer after a pause
            cancelTimer();
            scheduleText(TIMER_SWEEP_DELAY_MS);
            pulseStarted = false;
        } else if (isNewSentence) {
            // The first sentence: show its first character
            textView.setText(newChar);
            sweepEnabled = false;
        } else {
            // Existing sentence: display the accumulated displayedText
            textView.setText(displayedText);
        }
    }

    /**
     * Sentence state, sweepEnabled and sweepRunning are left as they are, so this stops the
     * instance without preparing it to play the same text again.
     */
    public void reset() {
        cancelTimer();
        clearImageAnimation();
        clearTapIndicators();
        clearListeners();
    }

    public final void clearListeners() {
        finishListener = null;
        dismissListener = null;
    }

    public final void notifyFinished() {
        if (!NullUtils.isNull(finishListener)) {
            finishListener.onFinished();
        }
    }

    /**
     * Builds a new CharSequence by writing the text and its supported spans to a Parcel and
     * reading it back; the Parcel is recycled before returning.
     */
    public final CharSequence copyCharSequence(CharSequence cs) {
        Parcel parcel = Parcel.obtain();
        TextUtils.writeToParcel(cs, parcel, 0);
        parcel.setDataPosition(0);
        CharSequence copy = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Shows everything at once. For example, "Hel" shown with "lo" remaining and "Bye" queued
     * becomes "HelloBye", since nothing is inserted between sentences. In each path the finish
     * listener is called exactly once, including when textView is null.
     */
    public void showAllText() {
        cancelTimer();  // Stop the timer so nothing else is appended in the meantime

        if (textView != null) {
            // If both the unrevealed rest of the current sentence (remainingText) and the queue
            // `animatedSentences` are empty, all text is already shown and we can finish immediately.
            if (remainingText.length() <= 0 && (animatedSentences == null || animatedSentences.isEmpty())) {
                notifyFinished();
                return;
            }

            // Append the leftover characters
            displayedText = new SpannableString(
                    TextUtils.concat(copyCharSequence(displayedText), remainingText)
            );

            // Append every queued sentence as well
            for (SpannableString sentence : animatedSentences) {
                // Each pass concatenates a copy of the text so far with the next sentence, keeping
                // each sentence's spans.
                displayedText = new SpannableString(
                        TextUtils.concat(copyCharSequence(displayedText), sentence)
                );
            }

            textView.setText(displayedText);

            // Clear the sentence queue and remainingText
            remainingText = new SpannableString("");
            // Emptying both sources means any later tick takes the finish path.
            animatedSentences.clear();
        }

        // Now the text is fully displayed
        notifyFinished();
    }
}

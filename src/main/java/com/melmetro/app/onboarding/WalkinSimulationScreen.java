/*
 * Runs a tap-driven onboarding animation. A pulsing coachmark invites a tap, and each tap logs an
 * event and fades the coachmark and caption out. It then plays a timed sequence of background
 * flips, phone slides and caption changes before showing the coachmark again for the next step.
 * Each step's timing comes from adding the duration constants into one running offset, which
 * serves both as Animation start offsets and as Handler.postDelayed delays, so everything shares
 * one timeline measured from the tap. Each step swaps the click listener, from start to phone to
 * the last one, which pops the screen.
 */
package com.melmetro.app.onboarding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;

public class WalkinSimulationScreen extends AppScreen {

    private ImageView glowView;
    private ViewFlipper phoneView, backgroundFlipper;
    /**
     * Replaced in createScreen by the context's metrics; used to turn dp distances into pixels and
     * to pick the coachmark weight.
     */
    DisplayMetrics displayMetrics;

    /**
     * One shared pulsing animation, reattached to the coachmark each time it returns for a new
     * step.
     */
    private AlphaAnimation blinkAnimation;
    private TextView screenText;
    /**
     * All values are milliseconds; FADE_DURATION is both the length of each fade and the delay
     * before a caption's text is swapped.
     */
    private final int GLOW_DURATION = 1000, FADE_DURATION = 200,
    PHONE_SLIDE_DURATION = 600, WALK_IN_DURATION = 1000,
    APP_EVENT_PAUSE_DURATION = 800, PAUSE_DURATION = 250; 
    /**
     * Every delayed step is posted through this one handler so onDestroy can cancel them together.
     */
    private Handler handler; 
    private LinearLayout coachmarkHolder;
    /**
     * Layout weight given to the coachmark holder once the phone has slid up; createScreen changes
     * it according to screen width.
     */
    private float COACHMARK_ALIGN_WEIGHT = 0.89F;
    
    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        displayMetrics = globals.displayMetrics;
        // A no-argument Handler binds to the current thread's Looper, and its runnables touch
        // views, so init must run on the UI thread.
        handler = new Handler();
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.walkin_simulation_screen, container, false);
        this.displayMetrics = getContext().getResources().getDisplayMetrics();
        glowView = (ImageView) mainView.findViewById(R.id.coachmark);
        phoneView = (ViewFlipper) mainView.findViewById(R.id.phone_view_flipper);
        screenText = (TextView) mainView.findViewById(R.id.screen_text);
        backgroundFlipper = (ViewFlipper) mainView.findViewById(R.id.background_view_flipper);
        coachmarkHolder = (LinearLayout) mainView.findViewById(R.id.coachmark_holder);

        // widthPixels / density is the width in dp; for example, 1080px at density 3.0 is 360dp
        // and keeps 0.89, 320dp or less gets 0.69 plus a 0.5 holder weight now, and above 400dp
        // gets 1.15.
        if((displayMetrics.widthPixels/displayMetrics.density) <= 320 ){
            coachmarkHolder.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0.5F));
            COACHMARK_ALIGN_WEIGHT = 0.69F;
        } else if((displayMetrics.widthPixels/displayMetrics.density) > 400 ) {
            COACHMARK_ALIGN_WEIGHT = 1.15F;
        }

        glowView.setOnClickListener(startButtonClickListener);

        // Only the first three backgrounds are decoded here; backgrounds 4 and 5 are decoded later
        // in the start step's delayed runnable.
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // RGB_565 uses less memory than the default ARGB_8888
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.walkin_simulation_background1,
                bitmapFactoryOptions);
        BitmapDrawable drawable1 = new BitmapDrawable(getResources(),
                bitmap1);

        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.walkin_simulation_background2,
                bitmapFactoryOptions);
        BitmapDrawable drawable2 = new BitmapDrawable(getResources(),
                bitmap2);

        // The flipper needs at least five ImageView children: children 0 to 2 get these images in
        // flip order, and children 3 and 4 stay empty until the start step.
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(),
                R.drawable.walkin_simulation_background3,
                bitmapFactoryOptions);
        BitmapDrawable drawable3 = new BitmapDrawable(getResources(),
                bitmap3);
        
        ((ImageView) backgroundFlipper.getChildAt(0)).setImageDrawable(drawable1);
        ((ImageView) backgroundFlipper.getChildAt(1)).setImageDrawable(drawable2);
        ((ImageView) backgroundFlipper.getChildAt(2)).setImageDrawable(drawable3);

        return mainView;
    }

    @Override
    public void onScreenDidShow() {
        // These fades play whenever the phone flipper changes screens through showNext.
        AlphaAnimation phoneFadeInAnim = new AlphaAnimation(0.0F, 1.0F);
        phoneFadeInAnim.setDuration(FADE_DURATION);

        AlphaAnimation phoneFadeOutAnim = new AlphaAnimation(1.0F, 0.0F);
        phoneFadeOutAnim.setDuration(FADE_DURATION);

        phoneView.setInAnimation(phoneFadeInAnim);
        phoneView.setOutAnimation(phoneFadeOutAnim);

        AlphaAnimation walkinFadeInAnim = new AlphaAnimation(0.0F, 1.0F);
        walkinFadeInAnim.setDuration(500);

        AlphaAnimation walkinFadeOutAnim = new AlphaAnimation(1.0F, 0.0F);
        walkinFadeOutAnim.setDuration(500);

        backgroundFlipper.setInAnimation(walkinFadeInAnim);
        backgroundFlipper.setOutAnimation(walkinFadeOutAnim);

        // Goes from alpha 1.0 to 0.2 and back forever at a linear rate, so each pulse cycle takes
        // two GLOW_DURATIONs, 2000ms.
        blinkAnimation = new AlphaAnimation(1.0F, 0.2F);
        blinkAnimation.setDuration(GLOW_DURATION);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        glowView.setAnimation(blinkAnimation);
    }

    @Override
    public void onScreenWillHide() {
        // Stops visible animations while hidden; any runnables already posted to the handler stay
        // queued.
        phoneView.clearAnimation();
        backgroundFlipper.clearAnimation();
        glowView.clearAnimation();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable. A nested runnable is posted only when its
        // outer runnable runs, so after this no delayed step touches the views.
        handler.removeCallbacksAndMessages(null);
 
        super.onDestroy();
    }

    @Override
    public boolean shouldHideBack() {
        return false;
    }
    
    /**
     * startTime delays the fade from the moment the animation is started; fillAfter keeps the view
     * fully opaque afterwards.
     */
    private AlphaAnimation getFadeInAnimation(int startTime){
        AlphaAnimation fadeInAnim = new AlphaAnimation(0.0F, 1.0F);
        fadeInAnim.setDuration(FADE_DURATION);
        fadeInAnim.setFillAfter(true); 
        fadeInAnim.setStartOffset(startTime); 
        return fadeInAnim;
    }
    
    
    /**
     * fillAfter leaves the view at zero alpha but still in the layout and still able to receive
     * touches.
     */
    private AlphaAnimation getFadeOutAnimation(){
        AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnim.setDuration(FADE_DURATION);
        fadeOutAnim.setFillAfter(true); 
        return fadeOutAnim;
    }
   
    private void fadeOutCoachMarkAndText(){
        // The listener is removed first so a tap on the invisible coachmark cannot restart the
        // sequence while it runs.
        glowView.setOnClickListener(null);
        glowView.clearAnimation();

        AlphaAnimation fadeOutAnim = getFadeOutAnimation();

        screenText.startAnimation(fadeOutAnim);
        glowView.startAnimation(fadeOutAnim);
    }
    
    
    private View.OnClickListener startButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logged before any animation starts; the action and element codes go to the logger as
            // they are.
            SKAPI.ClientLogRecord recordThatOnScreen5GoButtonTapped = new SKAPI.ClientLogRecord();
            recordThatOnScreen5GoButtonTapped.action  = 7;
            recordThatOnScreen5GoButtonTapped.element = 96;
            eventLogger.detectedEvent(recordThatOnScreen5GoButtonTapped);

            // Fade out the coachmark and the screen text
            fadeOutCoachMarkAndText();
            // With 200ms fades and 250ms pauses, the backgrounds flip at 450ms and 900ms, the step
            // 2 caption fades in at 1700ms, the phone slides up from 1900 to 2500ms, and the
            // coachmark returns at 2750ms.
            int startOffset = FADE_DURATION + PAUSE_DURATION;

            // advance the background images
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Two flips 450ms apart move the background from child 0 to child 2; the
                    // caption text is swapped here while it is faded out.
                    backgroundFlipper.showNext();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backgroundFlipper.showNext();
                        }
                    }, 450);
                    // change to step 2 text
                    screenText.setText(R.string.walkin_simulation_step_2_label);
                }
            }, startOffset);

            // Fade in step 2 text
            startOffset = startOffset + 1250;
            // Started now but held back by its 1700ms start offset, so the new caption appears
            // only after both flips.
            screenText.startAnimation(getFadeInAnimation(startOffset));

            // Phone animate up
            int translateYInPixels = Math.round(330.0F * displayMetrics.density);

            // Starts 330dp below its resting place, for example 990px at density 3.0, and ends at
            // it; fillAfter keeps it there.
            Animation phoneSlideInAnim = new TranslateAnimation(0.0F, 0.0F, translateYInPixels, 0.0F);
            phoneSlideInAnim.setDuration(PHONE_SLIDE_DURATION);
            phoneSlideInAnim.setFillAfter(true); 
            startOffset = startOffset + FADE_DURATION;
            phoneSlideInAnim.setStartOffset(startOffset);
            phoneView.startAnimation(phoneSlideInAnim);

            phoneView.setVisibility(View.VISIBLE);
            // The phone is not tappable while it slides in; the delayed step sets its listener
            // along with the coachmark.
            phoneView.setOnClickListener(null);

            // 2750ms is the 1900ms slide start plus 600ms of slide plus a 250ms pause, so the
            // coachmark returns only after the phone has settled.
            startOffset = startOffset + PHONE_SLIDE_DURATION + PAUSE_DURATION;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // change to app open background image
                    BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                    // RGB_565 uses less memory than the default ARGB_8888
                    bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                    // After the two flips children 0 and 1 are no longer shown, so their images
                    // are cleared. Backgrounds 4 and 5 go into children 3 and 4, ready for the
                    // phone step's two flips.
                    Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.walkin_simulation_background4,
                            bitmapFactoryOptions);
                    BitmapDrawable drawable4 = new BitmapDrawable(getResources(),
                            bitmap4);

                    Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.walkin_simulation_background5,
                            bitmapFactoryOptions);
                    BitmapDrawable drawable5 = new BitmapDrawable(getResources(),
                            bitmap5);

                    ((ImageView) backgroundFlipper.getChildAt(0)).setImageResource(0) ;
                    ((ImageView) backgroundFlipper.getChildAt(1)).setImageResource(0) ;
                    ((ImageView) backgroundFlipper.getChildAt(3)).setImageDrawable(drawable4);
                    ((ImageView) backgroundFlipper.getChildAt(4)).setImageDrawable(drawable5);

                    // Applies the width-dependent weight chosen in createScreen to place the
                    // coachmark over the raised phone.
                    coachmarkHolder.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, COACHMARK_ALIGN_WEIGHT));
                    glowView.startAnimation(getFadeInAnimation(0));
                    glowView.setAnimation(blinkAnimation);
                    // From now on a tap on either the coachmark or the phone starts step 3.
                    glowView.setOnClickListener(phoneButtonClickListener);
                    phoneView.setOnClickListener(phoneButtonClickListener);
                }
            }, startOffset);
        }
    };


    private View.OnClickListener phoneButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Event log
            SKAPI.ClientLogRecord recordThatonSearchForKickyPointsButtonTapped = new SKAPI.ClientLogRecord();
            recordThatonSearchForKickyPointsButtonTapped.action  = 7;
            recordThatonSearchForKickyPointsButtonTapped.element = 97;
            eventLogger.detectedEvent(recordThatonSearchForKickyPointsButtonTapped);


            fadeOutCoachMarkAndText();
            // The phone also loses its listener so neither view can trigger this step twice.
            phoneView.setOnClickListener(null);
            phoneView.clearAnimation();
            screenText.startAnimation(getFadeOutAnimation());

            // change text to step 3 text after the fade out
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    screenText.setText(R.string.walkin_simulation_step_3_label);
                    phoneView.showNext();

                }
            }, FADE_DURATION);

            // slide phone down
            int translateYInPixels = Math.round(200.0F * displayMetrics.density);
            // The phone slides down 200dp from 1000 to 1600ms, the backgrounds flip at 1850ms and
            // 2300ms, and the phone slides back up from 3100 to 3700ms. The caption fades in at
            // 3950ms, the phone flips again at 4400ms, and the coachmark returns at 4650ms.
            int totalStartOffSet = FADE_DURATION + APP_EVENT_PAUSE_DURATION;
            Animation phoneSlideOutAnim = new TranslateAnimation(0.0F, 0.0F, 0, translateYInPixels);
            phoneSlideOutAnim.setDuration(PHONE_SLIDE_DURATION);
            phoneSlideOutAnim.setStartOffset(totalStartOffSet);
            phoneSlideOutAnim.setFillAfter(true); 
            phoneView.startAnimation(phoneSlideOutAnim);

            totalStartOffSet = totalStartOffSet+PHONE_SLIDE_DURATION+
                    PAUSE_DURATION;
            // advance the background images
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // These two flips show children 3 and 4, whose images were loaded in the start
                    // step.
                    backgroundFlipper.showNext();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backgroundFlipper.showNext();
                        }
                    }, 450);

                }
            }, totalStartOffSet);

            // WALK_IN_DURATION covers both flips, 450ms apart, before the pause that precedes the
            // phone's return.
            totalStartOffSet = totalStartOffSet+WALK_IN_DURATION+PAUSE_DURATION;


            // bring phone back up
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts from the same 200dp offset where the slide-down left the phone and
                    // ends at its resting place.
                    Animation phoneSlideInAnim = new TranslateAnimation(0.0F, 0.0F, translateYInPixels, 0.0F);
                    phoneSlideInAnim.setDuration(PHONE_SLIDE_DURATION);
                    phoneSlideInAnim.setFillAfter(true); 
                    phoneView.startAnimation(phoneSlideInAnim);

                }
            }, totalStartOffSet);

            totalStartOffSet = totalStartOffSet+PHONE_SLIDE_DURATION+PAUSE_DURATION;

            // Fade in step 3 text
            screenText.startAnimation(getFadeInAnimation(totalStartOffSet));


            totalStartOffSet = totalStartOffSet+FADE_DURATION+PAUSE_DURATION;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    phoneView.showNext();

                }
            }, totalStartOffSet);

            totalStartOffSet = totalStartOffSet+PAUSE_DURATION;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { 
                    glowView.startAnimation(getFadeInAnimation(0));
                    glowView.setAnimation(blinkAnimation);
                    // The next tap on the coachmark ends the walkthrough.
                    glowView.setOnClickListener(kickBubbleClickListener);
                }
            }, totalStartOffSet);

        }
    };

    private View.OnClickListener kickBubbleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Leaves the screen; the pop exit animation slides it out toward the bottom.
            popScreen();
        }
    };

    @Override
    public int getPushEnterAnimationRes(Class<? extends AppScreen> currentScreenClass) {
        return R.anim.slide_in_bottom;
    }

    @Override
    public int getPopExitAnimationRes(Class<? extends AppScreen> targetScreenClass) {
        return R.anim.slide_out_bottom;
    }
}

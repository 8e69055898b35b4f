/*
 * Drives a two-screen first-use overlay placed over a container view, and saves how far the user
 * got under the preference key "shoppinglist_first_use_view_state" so a later call to
 * maybeDisplayFirstUseView resumes there. maybeDisplayFirstUseView inflates the overlay once.
 * setup then resets every view and either animates screen 1 in (fresh state) or shows the saved
 * screen directly. Clicks go through onClick: the screen 1 button slides screen 1 away, and its
 * end listener brings in screen 2. The screen 2 button saves the finished state, fades everything
 * out and finally calls clear, which removes the overlay and drops it.
 */
package com.melmetro.app.shoppinglists;

import android.animation.Animator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;

/**
 * Controller that shows and manages the first time user experience overlay added to the SL activity
 */
public class SLFirstUseAnimationController implements View.OnClickListener {
    /**
     * Values stored under "shoppinglist_first_use_view_state". Each show step writes the screen it
     * is bringing in, and FINISHED makes maybeDisplayFirstUseView clear the overlay instead of
     * showing it.
     */
    public static final int PREF_STATE_INIT = 0;
    public static final int PREF_STATE_PAGE_1 = 1;
    public static final int PREF_STATE_PAGE_2 = 2;
    public static final int PREF_STATE_FINISHED = 99;

    // if true sets "shoppinglist_first_use_view_state" to 0 on start up
    private boolean isDebug = false;

    private AppPreferences appPrefs;
    /**
     * Parent the overlay is added to and removed from; its context also supplies the window
     * metrics and the inflater.
     */
    private ViewGroup container;

    /**
     * Inflated overlay root. It is null until first shown and again after clear, which is how
     * maybeDisplayFirstUseView decides whether to inflate.
     */
    private View firstUserView;

    private View screen1Layout;
    private View screen2Layout;
    private View screen1Button;
    private View screen2Button;

    private View screen1Image;
    private View screen2Image;

    // Amount of time before showing the 1st screen
    private int DELAY_ON_SCREEN1_MS = 200;
    // Amount of time before showing the 2nd screen's button
    private int DELAY_ON_SCREEN2_MS = 2000;

    // Duration of the animation to alternate from the 1st to 2nd screen
    private int TOGGLE_ANIMATION_MS = 500;
    // Duration for the pulsing animation of the 2nd screen's image
    private int PULSE_ANIMATION_MS = 400;

    // Amount of time before clearing container (after hiding the 2nd screen)
    private int CONTAINER_DELAY_MS = 300;
    // Duration of the container clearing animation
    private int CONTAINER_ANIMATION_MS = 300;	


    /**
     * Full display width in pixels, used as the distance screen 1 and its image slide left so that
     * they leave the screen entirely.
     */
    private int screenWidth;

    /**
     * The display width is read once here, so later slide distances use the width at construction
     * time.
     */
    public SLFirstUseAnimationController(ViewGroup viewGroup, AppPreferences appPreferences){
        appPrefs = appPreferences;
        container = viewGroup;

        WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        if(isDebug){
            appPreferences.putInt("shoppinglist_first_use_view_state", PREF_STATE_INIT);
        }
    }

    /**
     * Can be called more than once: the overlay is inflated only while firstUserView is null, and
     * setup then resets the existing views to the saved state.
     */
    public void maybeDisplayFirstUseView(){
        int state = appPrefs.getInt("shoppinglist_first_use_view_state");
        if(container == null || state == PREF_STATE_FINISHED) {
            clear();
        } else {
            if(firstUserView == null){
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                firstUserView = inflater.inflate(R.layout.sl_first_use_layout, container, false);
                // Consumes touches that reach the overlay root so they do not fall through to the
                // views underneath, while the buttons still receive their own clicks.
                firstUserView.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                container.addView(firstUserView);
                screen1Layout = firstUserView.findViewById(R.id.sl_first_use_screen1_layout);
                screen2Layout = firstUserView.findViewById(R.id.sl_first_use_screen2_layout);
                screen1Button = firstUserView.findViewById(R.id.sl_first_use_screen1_dismiss_button);
                screen2Button = firstUserView.findViewById(R.id.sl_first_use_screen2_dismiss_button);

                screen1Image = firstUserView.findViewById(R.id.sl_first_use_screen1_image);
                screen2Image = firstUserView.findViewById(R.id.sl_first_use_screen2_image);

                screen1Button.setOnClickListener(this);
                screen2Button.setOnClickListener(this);

                // We need to insert the icon image into the screen2 title
                String head = screen1Layout.getContext().getString(R.string.shopping_lists_first_time_user_overlay_screen2_header_text);
                // The header string contains the literal placeholder "[icon]". The span covers its
                // six characters, so the tag drawable is drawn in their place, aligned to the text
                // baseline.
                String iconString = "[icon]";
                int iconPosition = head.indexOf(iconString);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                ImageSpan span = new ImageSpan(screen1Layout.getContext(), R.drawable.icon_deal_tag_white, DynamicDrawableSpan.ALIGN_BASELINE);
                builder.append(head);
                builder.setSpan(span, iconPosition, iconPosition + iconString.length(), 0);
                TextView title = (TextView)screen2Layout.findViewById(R.id.sl_first_use_screen2_title);
                title.setText(builder);
            }
            // Runs on every call, not only after inflation, so a reused overlay is brought back to
            // the saved state.
            setup(state);
        }
    }

    /**
     * Used both when the saved state is finished and as the last step of the closing fade in
     * hideFirstUseView.
     */
    public void clear(){
        if(container != null && firstUserView != null) {
            container.removeView(firstUserView);
        } 
        // Drop the view so it gets inflated again next time
        firstUserView = null;
    }

    // Sets up the views as appropiate. Calling this clears any previous state the views may have been set to.
    private void setup(int whichState){

        // Reset base state of views
        firstUserView.setAlpha(1.0f);
        // Translation and alpha are restored because the hide animations leave screen 1 and screen
        // 1's image shifted by -screenWidth at 0.2 alpha. Without this, a resumed overlay would
        // show them off-screen.
        screen1Layout.setAlpha(1.0f);
        screen1Layout.setTranslationX(0.0f);
        screen1Button.setAlpha(1.0f);
        screen2Layout.setAlpha(1.0f);
        screen2Button.setAlpha(1.0f);
        screen1Image.setAlpha(1.0f);
        screen1Image.setTranslationX(0.0f);
        screen2Image.setAlpha(1.0f);

        // Default it to hidden
        screen1Layout.setVisibility(View.INVISIBLE);
        screen1Button.setVisibility(View.INVISIBLE);
        screen2Layout.setVisibility(View.INVISIBLE);
        screen2Button.setVisibility(View.INVISIBLE);
        // screen2Image starts hidden as well; it is made visible only for the pulse in
        // animateScreen2Show.
        screen2Image.setVisibility(View.INVISIBLE);

        //  All buttons must be enabled by default
        screen1Button.setEnabled(true);
        // Both are re-enabled because the show and hide animations disable the buttons, and only
        // their end listeners enable them again.
        screen2Button.setEnabled(true);

        // The saved page states show their screen at once, with no animation and without rewriting
        // the preference; only INIT animates. Any other value leaves both screens hidden while the
        // overlay itself is shown.
        switch(whichState){
        case PREF_STATE_INIT:
            // Show the first screen and give it a delay
            animateScreen1Show();
            break;
        case PREF_STATE_PAGE_1:
            // User was on screen 1 at the end of last session (if the animation
            // wasn't killed prematurely)
            screen1Layout.setVisibility(View.VISIBLE);
            screen1Button.setVisibility(View.VISIBLE);
            break;
        case PREF_STATE_PAGE_2:
            // User was on screen 2 at the end of the last session (if the animation
            // wasn't killed prematurely)
            screen2Layout.setVisibility(View.VISIBLE);
            screen2Button.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        // Got everything set up, show it
        firstUserView.setVisibility(View.VISIBLE);	
    }

    /**
     * Saves PAGE_1 before animating, so if the app stops mid-animation the next session shows
     * screen 1 directly. Screen 1 and its button fade in over TOGGLE_ANIMATION_MS after
     * DELAY_ON_SCREEN1_MS, so they are fully shown 200 + 500 = 700 ms after the call.
     */
    private void animateScreen1Show(){
        appPrefs.putInt("shoppinglist_first_use_view_state", PREF_STATE_PAGE_1);
        screen1Layout.setAlpha(0.0f);
        screen1Layout.setVisibility(View.VISIBLE);
        // Each view has one property animator whose delay, duration and listener carry over
        // between animate() calls. setListener(null) drops a listener left by animateScreen1Hide,
        // which would otherwise start screen 2 again when this fade ends.
        screen1Layout.animate().alpha(1.f).setStartDelay(DELAY_ON_SCREEN1_MS).setDuration(TOGGLE_ANIMATION_MS).setListener(null).start();

        // The button stays disabled until its fade-in ends, so it cannot be tapped while invisible
        // or half faded.
        screen1Button.setEnabled(false);
        screen1Button.setAlpha(0.0f);
        screen1Button.setVisibility(View.VISIBLE);
        screen1Button.animate().alpha(1.f).setStartDelay(DELAY_ON_SCREEN1_MS).setDuration(TOGGLE_ANIMATION_MS).setListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                screen1Button.setEnabled(true);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation){}
        }).start();
    }

    /**
     * Disabling the button first stops a second tap during the slide from starting the transition
     * twice. setStartDelay(0) clears the 200 ms delay that animateScreen1Show left on this
     * animator, and the layout dims to 0.2 as it slides out by the full screen width.
     */
    private void animateScreen1Hide(){
        screen1Button.setEnabled(false);
        screen1Layout.animate().setInterpolator(new AnticipateOvershootInterpolator()).translationX(-screenWidth).alpha(0.2f).setStartDelay(0).setDuration(TOGGLE_ANIMATION_MS).setListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // Screen 2 is started only after the slide completes, so the two screens never
                // animate at the same time.
                screen1Button.setVisibility(View.INVISIBLE);
                screen1Layout.setVisibility(View.INVISIBLE);
                animateScreen2Show();
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation){}
        }).start();

        // The button fades in half the slide time, 500 / 2 = 250 ms, so it is gone before screen 1
        // has left.
        screen1Button.animate().alpha(0.0f).setStartDelay(0).setDuration(TOGGLE_ANIMATION_MS/2).setListener(null).start();
    }

    /**
     * Saves PAGE_2 first so an interrupted session resumes on screen 2. The layout fades in at
     * once over 500 ms, but its button waits DELAY_ON_SCREEN2_MS, so it becomes usable only 2000 +
     * 500 = 2500 ms after screen 2 starts appearing.
     */
    private void animateScreen2Show(){
        appPrefs.putInt("shoppinglist_first_use_view_state", PREF_STATE_PAGE_2);
        screen2Layout.setAlpha(0.0f);
        screen2Layout.setVisibility(View.VISIBLE);
        screen2Layout.animate().alpha(1.f).setDuration(TOGGLE_ANIMATION_MS).start();

        screen2Button.setEnabled(false);
        screen2Button.setAlpha(0.0f);
        screen2Button.setVisibility(View.VISIBLE);
        screen2Button.animate().alpha(1.f).setStartDelay(DELAY_ON_SCREEN2_MS).setDuration(TOGGLE_ANIMATION_MS).setListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                screen2Button.setEnabled(true);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation){}
        }).start();

        // Pulses the image from 0 to 1 and back. Five repeats in REVERSE mode give six passes of
        // 400 ms, 2400 ms in all, ending on a reverse pass at alpha 0 before the end listener
        // hides the image.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(PULSE_ANIMATION_MS);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        alphaAnim.setRepeatCount(5);
        alphaAnim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hide the image once the pulsing is done
                screen2Image.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Make the image visible for the pulsing animation
        screen2Image.setVisibility(View.VISIBLE);
        screen2Image.startAnimation(alphaAnim);
    }

    /**
     * Saves FINISHED immediately, so the overlay does not reappear even if the closing animations
     * are cut short. The root waits CONTAINER_DELAY_MS + TOGGLE_ANIMATION_MS = 800 ms, letting the
     * 500 ms fades and slide finish, then fades over 300 ms and is cleared at about 1100 ms.
     */
    private void hideFirstUseView(){
        appPrefs.putInt("shoppinglist_first_use_view_state", PREF_STATE_FINISHED);
        screen2Layout.animate().alpha(0.0f).setDuration(TOGGLE_ANIMATION_MS).start();
        // setStartDelay(0) overrides the 2000 ms delay that this button's animator kept from
        // animateScreen2Show.
        screen2Button.animate().alpha(0.0f).setStartDelay(0).setDuration(TOGGLE_ANIMATION_MS).start();
        screen1Image.animate().translationX(-screenWidth).alpha(0.2f).setDuration(TOGGLE_ANIMATION_MS).setInterpolator(new AnticipateOvershootInterpolator()).start();

        // Fade the view out before clearing it from the container
        firstUserView.animate().alpha(0.0f).setStartDelay(CONTAINER_DELAY_MS + TOGGLE_ANIMATION_MS).setDuration(CONTAINER_ANIMATION_MS).setListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal from the container happens only when this final fade ends, not when the
                // button is tapped.
                clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationStart(Animator animation){}
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the two dismiss buttons are registered with this listener, and each advances the
        // overlay by one step.
        if(v.equals(screen1Button)){
            animateScreen1Hide();
        } else if(v.equals(screen2Button)){
            hideFirstUseView();
        }
    }
}

/*
 * Plays a tap-driven walkthrough animation over a stack of background frames and a phone view.
 * createScreen inflates the layout and loads the first three backgrounds. It also picks a layout
 * weight from the screen width and arms the coachmark with coachmarkClickListener. Each tap
 * disables itself, fades the coachmark and label, and queues the next steps on the shared handler,
 * with delays summed from the timing constants. coachmarkClickListener hands over to
 * phoneClickListener, which finally attaches backClickListener to pop the screen. onScreenDidShow
 * builds the pulse and flipper transitions that later steps reuse, and onDestroy drops queued
 * steps.
 */
package app.walkin;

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

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import analytics.EventData;

import java.util.Map;

@Instrumented
public class WalkinSimulationScreen
        extends AppScreen {

  public ViewFlipper backgroundViewFlipper, phoneViewFlipper;
  public ImageView coachmark;
  public LinearLayout coachmarkHolder;
  public TextView screenText;


  public Handler handler;
  /**
   * Layout weight for coachmarkHolder once the later frames load. createScreen lowers it to 0.69
   * at 320 dp width or less and raises it to 1.15 above 400 dp; otherwise 0.89 stays.
   */
  public float scaleFactor = 0.89F;
  public DisplayMetrics displayMetrics;

  /**
   * Timings in milliseconds; the listeners add them together so each queued step starts after the
   * animations before it have finished.
   */
  public final int firstDelay = 1000;
  public final int fadeDuration = 200;
  public final int slideDuration = 600;
  public final int bubbleDelay = 1000;
  public final int secondDelay = 800;
  public final int tapDelay = 250;

  public AlphaAnimation pulseAnimation;

  /**
   * First tap: hides the coachmark, flips the background twice and slides the phone up. Once the
   * phone has settled, it loads the later frames and hands taps to phoneClickListener.
   */
  public View.OnClickListener coachmarkClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View arg0) {
      getEventLogger()
              .logEvent(new EventData(96, 7));

      hideCoachmarkViews();

      // background
      handler.postDelayed(new Runnable() {
        public void run() {
          advanceToStepTwo();
        }
      }, tapDelay + fadeDuration);

      // slide the phone view up
      screenText.startAnimation(createFadeIn(bubbleDelay + 700));

      // 330 dp in pixels, e.g. 660 at density 2; the phone starts that far below and slides up to
      // its place.
      int height = Math.round(330 * displayMetrics.density);
      Animation slideUp = new TranslateAnimation(0, 0, height, 0);
      slideUp.setDuration(slideDuration);
      slideUp.setFillAfter(true);
      // Starts at 1000 + 700 + 200 = 1900 ms and ends at 2500 ms.
      slideUp.setStartOffset(bubbleDelay + 700 + fadeDuration);

      phoneViewFlipper.startAnimation(slideUp);
      phoneViewFlipper.setVisibility(View.VISIBLE);
      // Taps on the phone do nothing until initSimulationFrames attaches phoneClickListener.
      phoneViewFlipper.setOnClickListener(null);

      // Runs at 1900 + 600 + 250 = 2750 ms, a quarter second after the slide ends.
      handler.postDelayed(new Runnable() {
        public void run() {
          initSimulationFrames();
        }
      }, bubbleDelay + 700 + fadeDuration + slideDuration + tapDelay);
    }

    // Starting from child 0, the two showNext calls have already moved past children 0 and 1, so
    // their images are cleared. Children 3 and 4, which phoneClickListener shows next, are decoded
    // only now. RGB_565 stores two bytes a pixel with no alpha.
    private void initSimulationFrames() {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inPreferredConfig = Bitmap.Config.RGB_565;

      Bitmap b4Bitmap =
              BitmapFactoryInstrumentation
                      .decodeResource(getResources(), R.drawable.walkin_simulation_background4, opts);
      BitmapDrawable b4 = new BitmapDrawable(getResources(), b4Bitmap);

      Bitmap b5Bitmap =
              BitmapFactoryInstrumentation
                      .decodeResource(getResources(), R.drawable.walkin_simulation_background5, opts);
      BitmapDrawable b5 = new BitmapDrawable(getResources(), b5Bitmap);

      ((ImageView) backgroundViewFlipper.getChildAt(0)).setImageResource(0);
      ((ImageView) backgroundViewFlipper.getChildAt(1)).setImageResource(0);
      ((ImageView) backgroundViewFlipper.getChildAt(3)).setImageDrawable(b4);
      ((ImageView) backgroundViewFlipper.getChildAt(4)).setImageDrawable(b5);

      // Applies the width-dependent weight worked out in createScreen.
      coachmarkHolder
              .setLayoutParams(new TableLayout.LayoutParams(
                      TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, scaleFactor));

      coachmark.startAnimation(createFadeIn(0));
      coachmark.setAnimation(pulseAnimation);
      coachmark.setOnClickListener(phoneClickListener);

      phoneViewFlipper.setOnClickListener(phoneClickListener);
    }

    // Shows background child 1 at 450 ms and child 2 450 ms later, while the label switches to
    // step two.
    private void advanceToStepTwo() {
      backgroundViewFlipper.showNext();

      // advance the background again after a short delay
      handler.postDelayed(new Runnable() {
        public void run() {
          advanceBackgroundFlipper();
        }
      }, tapDelay + fadeDuration);

      screenText.setText(R.string.walkin_simulation_step_2_label);
    }

    private void advanceBackgroundFlipper() {
      backgroundViewFlipper.showNext();
    }

  };

  /**
   * Second tap: lowers the phone, flips the background to children 3 and 4, and brings the phone
   * back on its next frame. It then arms the coachmark to leave the screen.
   */
  public View.OnClickListener phoneClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      getEventLogger()
              .logEvent(new EventData(97, 7));

      hideCoachmarkViews();
      // make phoneViewFlipper unclickable and clear all animations
      phoneViewFlipper.setOnClickListener(null);
      phoneViewFlipper.clearAnimation();

      screenText.startAnimation(createFadeOutAnimation());

      // advance the text after the fade out
      handler.postDelayed(new Runnable() {
        public void run() {
          showStepThree();
        }
      }, fadeDuration);

      // 200 dp in pixels; slideDown runs from 1000 to 1600 ms, and fillAfter holds the phone
      // lowered.
      int height = Math.round(200 * displayMetrics.density);
      Animation slideDown = new TranslateAnimation(0, 0, 0, height);
      slideDown.setDuration(600);
      slideDown.setStartOffset(firstDelay);
      slideDown.setFillAfter(true);

      phoneViewFlipper.startAnimation(slideDown);

      // advance the background
      handler.postDelayed(new Runnable() {
        public void run() {
          advanceToStepFour();
        }
      }, firstDelay + slideDuration + tapDelay);

      // At 1000 + 800 + 600 + 500 + 200 = 3100 ms the phone slides back up by the same height,
      // finishing at 3700 ms.
      handler.postDelayed(new Runnable() {
        public void run() {
          slideCoachmarkBy(height);
        }
      }, firstDelay + secondDelay + slideDuration + tapDelay * 2 + fadeDuration);

      // Offset 1000 + 800 + 1200 + 750 + 200 = 3950 ms, after the phone is back up.
      screenText.startAnimation(createFadeIn(firstDelay + secondDelay + slideDuration * 2
              + tapDelay * 3 + fadeDuration));

      // At 1000 + 800 + 1200 + 1000 + 400 = 4400 ms; resetCoachmarkClick follows 250 ms later, at
      // 4650 ms.
      handler.postDelayed(new Runnable() {
        public void run() {
          advancePhoneFlipper();
        }
      }, firstDelay + secondDelay + slideDuration * 2 + tapDelay * 4 + fadeDuration * 2);

      handler.postDelayed(new Runnable() {
        public void run() {
          resetCoachmarkClick();
        }
      }, firstDelay + secondDelay + slideDuration * 2 + tapDelay * 5 + fadeDuration * 2);
    }

    private void showStepThree() {
      screenText.setText(R.string.walkin_simulation_step_3_label);
      phoneViewFlipper.showNext();
    }

    private void advanceToStepFour() {
      backgroundViewFlipper.showNext();

      handler.postDelayed(new Runnable() {
        public void run() {
          advanceBackgroundFlipperAgain();
        }
      }, tapDelay + fadeDuration);
    }

    private void advanceBackgroundFlipperAgain() {
      backgroundViewFlipper.showNext();
    }

    // Moves phoneViewFlipper from height pixels below back to its laid-out place, reversing the
    // slide-down; fillAfter keeps it there.
    private void slideCoachmarkBy(int height) {
      Animation slideDown = new TranslateAnimation(0, 0, height, 0);
      slideDown.setDuration(600);
      slideDown.setFillAfter(true);
      phoneViewFlipper.startAnimation(slideDown);
    }

    private void advancePhoneFlipper() {
      phoneViewFlipper.showNext();
    }

    // Shows the pulsing coachmark again, now wired to close the screen.
    private void resetCoachmarkClick() {
      coachmark.startAnimation(createFadeIn(0));
      coachmark.setAnimation(pulseAnimation);
      coachmark.setOnClickListener(backClickListener);
    }
  };

  public View.OnClickListener backClickListener = this::onBackClicked;

  /**
   * Third tap ends the walkthrough by popping this screen.
   */
  private void onBackClicked(View v) {
    popScreen();
  }

  @Override
  public void init(ScreenGlobals globals, Map<String, String> args) {
    displayMetrics = globals.displayMetrics;
    // init has to run before any tap, since every listener posts its steps to this handler.
    handler = new Handler();
  }

  @Override
  public boolean isHeaderVisible() {
    return false;
  }

  @Override
  public int getPushEnterAnimationRes(Class<? extends AppScreen> prevScreen) {
    return R.anim.slide_in_bottom;
  }

  @Override
  public int getPushExitAnimationRes(Class<? extends AppScreen> nextScreen) {
    return R.anim.slide_out_bottom;
  }

  @Override
  public void onDestroy() {
    // Removes every queued step, so no runnable touches the views after the screen is destroyed.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Removing the listener first keeps further taps from restarting a sequence already queued. The
   * one fade-out instance drives both views.
   */
  public final void hideCoachmarkViews() {
    // remove click listener and clear animations
    coachmark.setOnClickListener(null);
    coachmark.clearAnimation();

    // fade screenText and coachmark
    AlphaAnimation fadeout = createFadeOutAnimation();
    screenText.startAnimation(fadeout);
    coachmark.startAnimation(fadeout);
  }

  public final AlphaAnimation createFadeOutAnimation() {
    AlphaAnimation fadeout = new AlphaAnimation(1, 0);
    fadeout.setDuration(fadeDuration);
    // fillAfter holds the end alpha of 0, so faded views stay hidden until another animation
    // replaces this one.
    fadeout.setFillAfter(true);
    return fadeout;
  }

  public final AlphaAnimation createFadeIn(int startOffset) {
    AlphaAnimation fadein = new AlphaAnimation(0, 1);
    fadein.setDuration(fadeDuration);
    fadein.setFillAfter(true);
    // Delays the 200 ms fade by startOffset milliseconds; fillAfter then holds full opacity.
    fadein.setStartOffset(startOffset);

    return fadein;
  }

  @Override
  public void onScreenDidShow() {
    // The phone crossfades its frames in 200 ms and the background in 500 ms.
    Animation fadeInPhone = new AlphaAnimation(0, 1);
    fadeInPhone.setDuration(200);
    Animation fadeOutPhone = new AlphaAnimation(1, 0);
    fadeOutPhone.setDuration(200);

    phoneViewFlipper.setInAnimation(fadeInPhone);
    phoneViewFlipper.setOutAnimation(fadeOutPhone);

    Animation fadeInBackground = new AlphaAnimation(0, 1);
    fadeInBackground.setDuration(500);
    Animation fadeOutBackground = new AlphaAnimation(1, 0);
    fadeOutBackground.setDuration(500);

    backgroundViewFlipper.setInAnimation(fadeInBackground);
    backgroundViewFlipper.setOutAnimation(fadeOutBackground);

    // Goes from full to 0.2 alpha over 1 s and reverses without end, a 2 s cycle; it is reused
    // each time the coachmark reappears.
    pulseAnimation = new AlphaAnimation(1, 0.2f);
    pulseAnimation.setDuration(1000);
    pulseAnimation.setInterpolator(new LinearInterpolator());
    pulseAnimation.setRepeatCount(Animation.INFINITE);
    pulseAnimation.setRepeatMode(Animation.REVERSE);
    coachmark.setAnimation(pulseAnimation);
  }

  @Override
  public void onScreenDidHide() {
    // Stops running and pulsing animations on the three animated views.
    phoneViewFlipper.clearAnimation();
    backgroundViewFlipper.clearAnimation();
    coachmark.clearAnimation();
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.walkin_simulation_screen, container, false);

    displayMetrics = getContext().getResources().getDisplayMetrics();

    coachmark = (ImageView) view.findViewById(R.id.coachmark);
    phoneViewFlipper = (ViewFlipper) view.findViewById(R.id.phone_view_flipper);
    screenText = (TextView) view.findViewById(R.id.screen_text);
    backgroundViewFlipper = (ViewFlipper) view.findViewById(R.id.background_view_flipper);
    coachmarkHolder = (LinearLayout) view.findViewById(R.id.coachmark_holder);

    // Width in dp, widthPixels / density. For example, 720 px at density 2 gives 360 dp, which
    // keeps 0.89. At 320 dp or less the holder also gets weight 0.5 right away.
    if (displayMetrics.widthPixels / displayMetrics.density <= 320) {
      coachmarkHolder
              .setLayoutParams(new TableLayout.LayoutParams(
                      TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 0.5f));
      scaleFactor = 0.69f;
    } else if (displayMetrics.widthPixels / displayMetrics.density > 400) {
      scaleFactor = 1.15f;
    }

    // Start of the tap chain.
    coachmark.setOnClickListener(coachmarkClickListener);

    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inPreferredConfig = Bitmap.Config.RGB_565;

    // Only the first three backgrounds are decoded here; children 3 and 4 are filled once the
    // first tap no longer needs children 0 and 1.
    Bitmap b1Bitmap =
            BitmapFactoryInstrumentation.decodeResource(
                    getResources(), R.drawable.walkin_simulation_background1, opts);
    Bitmap b2Bitmap =
            BitmapFactoryInstrumentation.decodeResource(
                    getResources(), R.drawable.walkin_simulation_background2, opts);
    Bitmap b3Bitmap =
            BitmapFactoryInstrumentation.decodeResource(
                    getResources(), R.drawable.walkin_simulation_background3, opts);

    BitmapDrawable b1 = new BitmapDrawable(getResources(), b1Bitmap);
    BitmapDrawable b2 = new BitmapDrawable(getResources(), b2Bitmap);
    BitmapDrawable b3 = new BitmapDrawable(getResources(), b3Bitmap);

    ((ImageView) backgroundViewFlipper.getChildAt(0)).setImageDrawable(b1);
    ((ImageView) backgroundViewFlipper.getChildAt(1)).setImageDrawable(b2);
    ((ImageView) backgroundViewFlipper.getChildAt(2)).setImageDrawable(b3);

    return view;
  }
}

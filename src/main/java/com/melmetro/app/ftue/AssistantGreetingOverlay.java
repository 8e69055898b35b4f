/*
 * Shows a non-cancelable greeting panel with the user's first name and a highlighted description,
 * then hands off to the next tutorial overlay. initialize copies the user name and chain and
 * location fields and creates an empty pendingSpec. createView inflates and binds the views.
 * onOverlayShown logs an event, starts the pop-in one second later and arms a timer. A tap or the
 * timer calls finishWithSpec, which fills pendingSpec with the copied fields, enqueues it with
 * OverlaysManager and dismisses this overlay.
 */
package com.melmetro.app.ftue;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.widget.SKTextView;

import java.util.Timer;
import java.util.TimerTask;

import analytics.EventData;
import app.overlay6.AbstractOverlay;
import app.overlay6.OverlaysManager;
import app.overlay9.ServiceLocator;

public class AssistantGreetingOverlay extends AbstractOverlay implements Animation.AnimationListener {
    /**
     * Both delays count from onOverlayShown: with 1000 and 4800 the panel pops in at 1 s and is
     * auto-dismissed 3.8 s after that, unless the user taps first.
     */
    public static final int POST_DELAY_MS = 1000;
    public static final int AUTO_DISMISS_MS = 4800;

    public String userName;
    public String locationId;
    public String chainName;
    public String chainId;
    public String chainIsOnlineStore;
    public OverlaySpec pendingSpec;

    public ConstraintLayout greetingLayout;
    public ViewGroup rootView;
    public Animation popInAnimation;
    private Timer autoDismissTimer;


    @Override
    public View buildView() {
        return rootView;
    }

    @Override
    public void initialize(final ScreenGlobals screenGlobals,
                           final OverlaySpec overlaySpec) {
        super.initialize(screenGlobals, overlaySpec);
        userName = screenGlobals.userAccount.getFirstName();
        locationId = overlaySpec.locationId;
        chainName = overlaySpec.chainName;
        chainId = overlaySpec.chainId;
        chainIsOnlineStore = overlaySpec.chainIsOnlineStore;
        // Starts empty and is only filled in finishWithSpec, just before it is enqueued.
        pendingSpec = new OverlaySpec();
    }

    @Override
    public boolean isCancelable() {
        // With back-cancel off, the overlay closes only through a tap on the greeting or the
        // auto-dismiss timer.
        return false;
    }

    @Override
    public void onOverlayShown(Context context, OverlaySpec overlaySpec) {
        super.onOverlayShown(context, overlaySpec);
        logGreetingEvent();
        Handler handler = new Handler();
        // The no-argument Handler binds to the calling thread's looper, so the pop-in later runs
        // on the same thread that showed the overlay.
        handler.postDelayed(this::startPopInAnimation, POST_DELAY_MS);
        scheduleAutoDismiss();
    }

    private void onGreetingClicked(View view) {
        finishWithSpec();
    }

    public final void finishWithSpec() {
        // Cancelling and nulling the timer here covers both exit paths: after a tap, a pending
        // auto-dismiss sees null and returns, so the next spec is enqueued only once.
        if (autoDismissTimer != null) {
            autoDismissTimer.cancel();
            autoDismissTimer = null;
        }
        // The follow-up overlay type is the name ServiceLocator registers for FtueEarnTabOverlay,
        // so OverlaysManager shows that overlay next.
        pendingSpec.overlayType = ServiceLocator.getInstance().getNameForClass(FtueEarnTabOverlay.class);
        pendingSpec.locationId = locationId;
        pendingSpec.chainName = chainName;
        pendingSpec.chainId = chainId;
        pendingSpec.chainIsOnlineStore = chainIsOnlineStore;

        OverlaysManager.getInstance().enqueue(pendingSpec);
        dismiss();
    }

    public final void logGreetingEvent() {
        EventData eventData =
                new EventData(389, 3);
        eventLogger.logEvent(eventData);
    }

    public final SpannableString buildGreetingText(Context context) {
        return FtueSentenceAnimator.highlightSentence(
                context.getString(R.string.ftue_greeting_from_assistant_text), context, false);
    }

    public final void scheduleAutoDismiss() {
        autoDismissTimer = new Timer();
        autoDismissTimer.schedule(new TimerTask() {
            // Created while scheduleAutoDismiss runs, so it posts to that caller's thread rather
            // than to the Timer's background thread.
            Handler handler = new Handler();
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread, so finishing is posted back before
                // any view work or dismissal.
                handler.post(this::finish);
            }

            private void finish() {
                // Null means finishWithSpec already ran from a tap, so nothing is enqueued a
                // second time.
                if (autoDismissTimer == null) {
                    return;
                }
                finishWithSpec();
            }
        }, AUTO_DISMISS_MS);
    }

    private void startPopInAnimation() {
        greetingLayout.startAnimation(popInAnimation);
    }

    @Override
    public View createView(Context context) {
        rootView = (ConstraintLayout) super.createView(context);

        greetingLayout = rootView.findViewById(R.id.jean_dialog_layout);
        SKTextView helloTextView = greetingLayout.findViewById(R.id.hello_tv);
        SKTextView descriptionTextView = greetingLayout.findViewById(R.id.jean_description_tv);

        helloTextView.setText(String.format(context.getString(R.string.ftue_greeting_with_user_name_text), userName));
        descriptionTextView.setText(buildGreetingText(context));
        greetingLayout.setOnClickListener(this::onGreetingClicked);

        popInAnimation = AnimationUtils.loadAnimation(context, R.anim.pop_in);
        popInAnimation.setAnimationListener(this);

        return rootView;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
       // Leaves the greeting layout visible once the pop-in finishes, whatever visibility the
       // layout resource gave it.
       greetingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public int getThemeResId() {
        return R.style.Theme_OverlayWithFadeAnimation;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ftue_earn_tab_overlay1;
    }
}

/*
 * Timed welcome screen that sends the user to HomeActivity about three seconds after it first
 * appears. onResume schedules the delay only on the first resume. When the delay ends,
 * onDelayElapsed navigates at once if the screen is still resumed; otherwise it sets
 * pendingNavigation so the next onResume navigates instead. onPause clears isResumed, which is
 * what makes that choice possible.
 */
package com.melmetro.app.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;

import com.melmetro.app.R;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;

public class FirstUseWelcomeScreen extends AppScreen {
    public static final long DELAY_SECONDS = 3L;

    public boolean isFirstResume = true;
    public boolean isResumed = false;
    public boolean pendingNavigation = false;
    public String flowId = null;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.first_use_welcome_screen, container, false);
    }

    /**
     * Navigates home right away when resumed, otherwise on the next resume.
     */
    private void onDelayElapsed() {
        if (isResumed) {
            navigateToHome();
        } else {
            pendingNavigation = true;
        }
    }

    /**
     * Starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and a slide-in-right/slide-out-left
     * animation bundle, then finishes the hosting activity so back does not return here.
     */
    public final void navigateToHome() {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity activity = getActivity();
        Bundle animation = ActivityOptionsCompat.makeCustomAnimation(activity.getApplicationContext(),
                R.anim.slide_in_right,
                R.anim.slide_out_left
        ).toBundle();

        ContextCompat.startActivity(activity, intent, animation);
        getActivity().finish();
    }

    @Override
    public void init(ScreenGlobals appDependencies, Map<String, String> params) {
        setParams(params);
        this.flowId = params.get("flow_id");
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
            // The Handler uses the calling thread's looper, so onDelayElapsed runs on the
            // lifecycle thread and never between this post and the isResumed assignment below;
            // DELAY_SECONDS of 3 becomes 3000 ms.
            new Handler().postDelayed(this::onDelayElapsed, TimeUnit.SECONDS.toMillis(DELAY_SECONDS));
        } else if (pendingNavigation) {
            navigateToHome();
        }
        isResumed = true;
    }
}

/*
 * Displays a discover intro overlay whose root view the superclass inflates from getLayoutResId.
 * createView stores that root and its container, then attaches one shared click listener to an
 * icon and a start button. A tap records that the discover lesson started, sets the spec's
 * tapToDismiss flag and dismisses the overlay. Each time the overlay is shown, a delayed task
 * slides the container up into place.
 */
package com.melmetro.app.ftue;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.widget.RoundImageView;

import app.overlay6.AbstractOverlay;

/**
 * Overlay that shows the discover intro, records that the lesson started on tap, and slides its
 * container in 800 ms after being shown.
 */
public class DiscoverTabOverlay extends AbstractOverlay {

    public ViewGroup rootView;
    public FtueStateManager stateManager;
    public ConstraintLayout container;

    public View.OnClickListener clickListener;

    public static final int DEFAULT_DELAY_MS = 100;
    public static final int REVEAL_DELAY_MS = 800;

    @Override
    public View buildView() {
        // Returns the root stored by createView, so this is null until createView has run.
        return rootView;
    }

    @Override
    public void initialize(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.initialize(screenGlobals, spec);
        stateManager = screenGlobals.ftueController;
        // The listener is attached to views in createView, so initialize must run first or both
        // views get a null listener; the lambda keeps this call's spec for the tap.
        clickListener = v -> onDiscoverClicked(spec, v);
    }

    @Override
    public void onOverlayShown(Context context, OverlaySpec spec) {
        // The no-argument Handler posts to the calling thread's Looper, so this needs a thread
        // that has one; the delayed reveal reads container, which createView sets.
        new Handler().postDelayed(this::revealContainer, REVEAL_DELAY_MS);
        super.onOverlayShown(context, spec);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ftue_discover_tab_overlay1;
    }

    @Override
    public View createView(Context context) {
        rootView = (ViewGroup) super.createView(context);

        container = rootView.findViewById(R.id.jean_container);

        RoundImageView jeanIcon = rootView.findViewById(R.id.jean_icon);
        jeanIcon.setOnClickListener(clickListener);

        View startButton = rootView.findViewById(R.id.discover_button);
        startButton.setOnClickListener(clickListener);

        return rootView;
    }

    private void onDiscoverClicked(OverlaySpec spec, View view) {
        // Persisted through the state manager before dismissing, so the start is recorded even if
        // dismissal tears the overlay down.
        stateManager.saveStarted(true);

        //Dismiss the overlay when tapped
        spec.tapToDismiss = true;

        dismiss();
    }

    private void revealContainer() {
        FtueSentenceAnimator.slideInView(container);
    }
}

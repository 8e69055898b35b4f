/*
 * Shows an overlay whose black ball and message appear only once the overlay is shown; tapping the
 * ball dismisses it. createView inflates the layout, applies an optional background colour and
 * finds the ball and message views. onOverlayShown reveals them and attaches the click listener,
 * and onOverlayDismissed detaches it before the base handling. destroy clears all view references.
 * The listener reaches the overlay through a weak reference, so it does not keep the overlay
 * reachable.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.SKColor;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * This class implements an overlay showing a black ball with an
 * "already collected" message; clicking the ball dismisses it.
 */
public class ReminderSKOverlay extends SKOverlay {

  private RelativeLayout mainView = null;
  private RelativeLayout blackBall = null;
  private TextView blackBallMessage = null;

  /**
   * The click listener is removed before the reference is dropped. blackBall is null-checked, so
   * this part also works when createView never ran.
   */
  @Override
  public void destroy() {
    blackBallMessage = null;
    
    if (blackBall != null) {
      blackBall.setOnClickListener(null);
      blackBall = null;
    }
    
    mainView = null;
    
    super.destroy();
  }

  @Override
  public View createView(Context context) {
    // Inflate views....
    mainView = ((RelativeLayout) super.createView(context));
    if (spec.backgroundColor != null) {
      mainView.setBackgroundColor(SKColor.toColorInt(spec.backgroundColor));
    }
    
    // Find sub views...
    final RelativeLayout overlayView = ((RelativeLayout) mainView.findViewById(R.id.main_overlay_view));
    blackBall = (RelativeLayout) overlayView.findViewById(R.id.failure_ball);
    blackBallMessage = (TextView) overlayView.findViewById(R.id.failure_message);
    
    return mainView;
  }

  @Override
  protected int getResId() {
    return R.layout.award_popup;
  }

  @Override
  public View getView() {
    return mainView;
  }
 
  /**
   * createView must have run first, since blackBall and blackBallMessage are used here without
   * null checks.
   */
  @Override
  public void onOverlayShown(Context context, OverlaySpec spec) {
    super.onOverlayShown(context, spec);
    
    // Now in play mode (waiting for the user to click the black ball)
    blackBall.setVisibility(View.VISIBLE);
    blackBall.setOnClickListener(new BlackBallOnClickListener(this));
    blackBallMessage.setText(R.string.walkin_animation_already_collected_message);
    blackBallMessage.setVisibility(View.VISIBLE);
  }
  
  @Override
  public void onOverlayDismissed(Context context, OverlaySpec spec) {
    blackBall.setOnClickListener(null);
    super.onOverlayDismissed(context, spec);
  }
  
  private void onBlackBallClicked() {
    dismiss();
  }
  
  // Inner classes...
  private static class BlackBallOnClickListener implements View.OnClickListener {
    /**
     * If the overlay has already been garbage-collected when the ball is tapped, the click does
     * nothing.
     */
    private WeakReference<ReminderSKOverlay> overlayRef = null;
    
    public BlackBallOnClickListener(ReminderSKOverlay overlay) {
      overlayRef = new WeakReference<ReminderSKOverlay>(overlay);
    }
    
    @Override
    public void onClick(View v) {
      ReminderSKOverlay overlay = overlayRef.get();
      if (overlay != null) {
        overlay.onBlackBallClicked();
      }
    }
  }
}

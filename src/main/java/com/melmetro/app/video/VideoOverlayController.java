/*
 * Shows an overlay with a title bar and a close button on top of the shared media player's view
 * while video is fullscreen. load must run first: it inflates the overlay, adds it as the topmost
 * child of the player view and applies the current fullscreen state. Before that, the fullscreen
 * callbacks do nothing. The title bar is shown and hidden by fade animations and by a delayed
 * hideRunnable, and animationEnded makes taps wait until a running fade finishes.
 */
package com.melmetro.app.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.minevel.media.APSMediaPlayer;
import com.melmetro.app.R;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKTextView;

public class VideoOverlayController {
	private final int TITLE_REMAINING_ON_THE_SCREEN_TIME = 3000; // 3 seconds
	private final int TITLE_ANIMATION_DURATION = 500; // 1/2 second
	private NotificationCenter notificationCenter;
	private VideoController videoController;
	private ViewGroup playerMainView;
	private RelativeLayout overlayLayout;
	private View titlebarView;
	private SKTextView titleText;
	private String videoTitle;
	private Runnable hideRunnable;
	/**
	 * False only while a fade is running; toggleTitlebar ignores taps then. It starts true so that
	 * the first tap is handled.
	 */
	private boolean animationEnded = true;

	public VideoOverlayController(NotificationCenter notificationCenter,
			VideoController videoController) {
		this.notificationCenter = notificationCenter;
		this.videoController = videoController;
		// Built once so that the same instance can be posted with postDelayed and cancelled later
		// with removeCallbacks.
		this.hideRunnable = new Runnable() {
			@Override
			public void run() {
				fadeOutTitlebar();
			}
		};
	}

	public void load(Context context) {
		// Inflated against the player view with attachToRoot false, so it gets that parent's
		// layout params; the explicit addView at the end of load attaches it.
		playerMainView = APSMediaPlayer.getInstance().viewController();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		overlayLayout = (RelativeLayout) inflater.inflate(
				R.layout.video_overlay, playerMainView, false);
		titlebarView = overlayLayout.findViewById(R.id.video_titlebar);
		titleText = (SKTextView) overlayLayout.findViewById(R.id.video_title);
		// Brings the newly built overlay in line with the fullscreen state the controller already
		// has.
		if (videoController.isFullscreen()) {
			didEnterFullscreen();
		} else {
			didExitFullscreen();
		}

		overlayLayout.findViewById(R.id.close_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notificationCenter
								.notifyEvent("EventVideoExitFullscreenButtonTapped");
						videoController.exitFullScreen();
					}
				});
		// Only ACTION_DOWN toggles the title bar. Returning true consumes every touch, so touches
		// do not reach the player view underneath.
		overlayLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					toggleTitlebar();
				}
				return true;
			}
		});

		// Index getChildCount appends the overlay after all existing children, so it draws above
		// them.
		playerMainView.addView(overlayLayout, playerMainView.getChildCount());
	}

	/**
	 * The title is stored even before load, and didEnterFullscreen applies it again once the text
	 * view exists.
	 */
	public void setVideoTitle(String title) {
		videoTitle = title;
		if (titleText != null) {
			titleText.setText(videoTitle);
		}
	}

	public void didEnterFullscreen() {
		if (overlayLayout != null) {
			setVideoTitle(videoTitle);
			titlebarView.setVisibility(View.VISIBLE);
			overlayLayout.setVisibility(View.VISIBLE);
			// Titlebar should fade out after three seconds.
			titlebarView.postDelayed(hideRunnable,
					TITLE_REMAINING_ON_THE_SCREEN_TIME);
		}
	}

	public void didExitFullscreen() {
		if (overlayLayout != null) {
			// Clears the busy flag and the pending auto-hide, so the hidden bar is not faded later
			// and the next tap after re-entering fullscreen is handled.
			animationEnded = true;
			titlebarView.removeCallbacks(hideRunnable);
			titlebarView.setVisibility(View.GONE);
			overlayLayout.setVisibility(View.GONE);
		}
	}

	private void fadeInTitlebar() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(TITLE_ANIMATION_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationEnded = true;
				// The bar auto-hides 3000 ms after it has fully faded in.
				titlebarView.postDelayed(hideRunnable,
						TITLE_REMAINING_ON_THE_SCREEN_TIME);
			}
		});
		titlebarView.setVisibility(View.VISIBLE);
		titlebarView.startAnimation(animation);
		animationEnded = false;
	}

	private void fadeOutTitlebar() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(TITLE_ANIMATION_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				titlebarView.setVisibility(View.GONE);
				animationEnded = true;
			}
		});
		// The bar is made visible so the fade-out can draw; it becomes GONE only when the
		// animation ends.
		titlebarView.setVisibility(View.VISIBLE);
		titlebarView.startAnimation(animation);
		animationEnded = false;
	}

	private void toggleTitlebar() {
		if (animationEnded) {
			if (titlebarView.getVisibility() == View.VISIBLE) {
				// A manual hide cancels the pending auto-hide, so a second fade-out does not run
				// on the already hidden bar.
				titlebarView.removeCallbacks(hideRunnable);
				fadeOutTitlebar();
			} else {
				fadeInTitlebar();
			}
		}
	}
}

package animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Turns the walk-in ball from one layer to the next: the first layer squashes to zero width and
 * is hidden, then the second grows back from zero. The listener hears the second half.
 */
public class BallTransition {

	private static final int HALF_DURATION_MS = 250;

	private final View from;
	private final View to;
	private final ScaleAnimation squash;
	private final ScaleAnimation grow;

	public BallTransition(View from, View to, Animation.AnimationListener listener) {
		this.from = from;
		this.to = to;
		squash = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		squash.setDuration(HALF_DURATION_MS);
		squash.setInterpolator(new AccelerateInterpolator());
		squash.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				BallTransition.this.from.setVisibility(View.INVISIBLE);
				BallTransition.this.to.setVisibility(View.VISIBLE);
				BallTransition.this.to.startAnimation(grow);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		grow = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		grow.setDuration(HALF_DURATION_MS);
		grow.setAnimationListener(listener);
	}

	public void start() {
		from.startAnimation(squash);
	}
}

package com.melmetro.app.view.SKRecyclerView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An {@link RecyclerView.ItemDecoration} that 
 * implements the mission feature, which draws an 
 * outline around the product box that has the 
 * mission.  The outline remains constant at full 
 * opacity for 4000ms and at the end of 4000ms fades
 * out by 255 alpha over 1000ms.
 */
public class ScanMissionItemDecoration extends RecyclerView.ItemDecoration {

	private static final long FADE_OUT_TIME_MS = 1000;
	public static final int FRAME_PERIOD_MS = 16;
	
	private static final long OPAQUE_TIME_MS = 4000;
	
	/**
	 * Indices into scanMissionRules of rules still drawing; while non-empty the timer keeps
	 * redrawing the list.
	 */
	private Set<Integer> fadingScanMissions;
	
	private final Paint paint;
	private List<ScanMissionRule> scanMissionRules;
	
	private InvalidateTimerTask timerTask;
	private Timer timer;
	
	private final int HORIZONTAL_MARGIN_PX;
	private final int VERTICAL_MARGIN_PX;
	private final int STROKE_WIDTH_PX;

	private static final int STROKE_WIDTH_DP = 3;
	private static final float HORIZONTAL_MARGIN_DP = 11;
	private static final float VERTICAL_MARGIN_DP = 6;

	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ScanMissionItemDecoration(Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		
		HORIZONTAL_MARGIN_PX = Math.round(HORIZONTAL_MARGIN_DP* scale);
		VERTICAL_MARGIN_PX = Math.round(VERTICAL_MARGIN_DP * scale);
		STROKE_WIDTH_PX = Math.round(STROKE_WIDTH_DP * scale);
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE_WIDTH_PX);
		
		paint.setColor(context.getResources().getColor(R.color.blue_0_152_214));
		
		fadingScanMissions = new HashSet<Integer>();
	}
	
	
	// Drawn over the item views, after they have been drawn.
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		
		if (scanMissionRules == null) {
			return;
		}
		
		// This decoration only works on an SKRecyclerView; any other parent fails this cast.
		SKRecyclerView skRecyclerView = (SKRecyclerView) parent;
		int firstVisiblePos = skRecyclerView.findFirstVisibleItemPosition();
		int lastVisiblePos = skRecyclerView.findLastVisibleItemPosition();

		float left = HORIZONTAL_MARGIN_PX;
		float right = c.getWidth() - HORIZONTAL_MARGIN_PX;
		
		int ruleIndex = 0;
		for (ScanMissionRule rule : scanMissionRules) {
			
			boolean startPosVisible = rule.startPos >= firstVisiblePos && rule.startPos <= lastVisiblePos;
			// Covers a rule that spans the whole visible range, with both its ends off screen.
			boolean middlePosVisible = rule.startPos <= firstVisiblePos && rule.endPos >= lastVisiblePos;
			boolean endPosVisible = rule.endPos >= firstVisiblePos && rule.endPos <= lastVisiblePos;
			
			boolean anyPosVisible = startPosVisible || middlePosVisible || endPosVisible;
			
			if (rule.boxDidFade || !anyPosVisible) {
				fadingScanMissions.remove(ruleIndex);
				if (!anyPosVisible) {
					// reset the state since the rule is no longer visible.
					rule.boxDidFade = false;
					// Clearing the start time makes the rule fade afresh the next time it scrolls
					// into view.
					rule.visibleTime = null;
				}
				++ruleIndex;
				continue;
			}
			
			fadingScanMissions.add(ruleIndex);
			maybeInitTimerTask(skRecyclerView);
			
			// -STROKE_WIDTH_PX is just off of the screen
			float top = -STROKE_WIDTH_PX;
			if (startPosVisible) {
				int relativePos = rule.startPos - firstVisiblePos;
				// Child indices run from the first visible position, so startPos minus that
				// position is the child index.
				top = skRecyclerView.getChildAt(relativePos).getTop() + VERTICAL_MARGIN_PX;
			}
			// c.getHeight() + STROKE_WIDTH_PX is just off of the screen, so the 
			// stroke won't show up.
			float bottom = c.getHeight() + STROKE_WIDTH_PX;
			if (endPosVisible) {
				int relativePos = rule.endPos - firstVisiblePos;
				bottom = skRecyclerView.getChildAt(relativePos).getBottom() - VERTICAL_MARGIN_PX;
			}
								
			// If we don't have a visible time for this rule, assign it the current 
			// time.
			if (rule.visibleTime == null) {
				rule.visibleTime = System.currentTimeMillis();
			}
			long visibleTimeMS = System.currentTimeMillis() - rule.visibleTime;
			int alpha = timeToAlpha(visibleTimeMS);
			
			paint.setAlpha(alpha);
			// Once fully faded, the rule is skipped on later frames until it leaves the screen.
			rule.boxDidFade = alpha == 0;
			
			c.drawRect(left, top, right, bottom, paint);
			++ruleIndex;
		}
	}
	
	private static int timeToAlpha(long timeSinceVisibleMS) {
		// We need to know when to start fading out.
		
		// totalOverTime is the time we've spent being visible past the opaque time.
		// For example: if we've been visible for 5000ms in total, then totalOverTimeMS
		// is 5000 - OPAQUE_TIME_MS = 1000
		long totalOverTimeMS = timeSinceVisibleMS - OPAQUE_TIME_MS;
		// Clamp totalOverTimeMS to be non-negative
		totalOverTimeMS = Math.max(0, totalOverTimeMS);
		// Fraction of the fade-out that has elapsed, clamped to 1
		float fractionFadeOut = Math.min(1, totalOverTimeMS / (float) FADE_OUT_TIME_MS);
		
		// For example, 4500ms visible gives 500ms of fade, fraction 0.5, alpha 128; at 5000ms and
		// beyond alpha is 0.
		return Math.round(255 * (1 - fractionFadeOut));
	}
	
	private synchronized void maybeInitTimerTask(SKRecyclerView skRecyclerView) {
		if (timerTask == null) {
			timerTask = new InvalidateTimerTask(skRecyclerView, this);
			timer = new Timer();
			// The task fires about every 16ms, roughly 60 frames a second, to drive the fade
			// animation.
			timer.schedule(timerTask, 0, FRAME_PERIOD_MS);
		}
	}
	
	private synchronized void destroyTimerTask() {
		timerTask.cancel();
		timer.cancel();
		timer = null;
		timerTask = null;
	}
	
	public static class ScanMissionRule {
		public boolean boxDidFade;
		public Long visibleTime;
		public int startPos;
		public int endPos;
		
		public ScanMissionRule(int startPos, int endIndex) {
			this.startPos = startPos;
			this.endPos = endIndex;
		}
	}
	
	public void setScanMissionRules(List<ScanMissionRule> scanMissionRules) {
		this.scanMissionRules = scanMissionRules;
	}
	
	private static class InvalidateTimerTask extends TimerTask {

		private WeakReference<SKRecyclerView> recyclerViewRef;
		private WeakReference<ScanMissionItemDecoration> decorationRef;
		
		protected InvalidateTimerTask(SKRecyclerView skRecyclerView, ScanMissionItemDecoration decoration) {
			recyclerViewRef = new WeakReference<SKRecyclerView>(skRecyclerView);
			decorationRef = new WeakReference<ScanMissionItemDecoration>(decoration);
		}
		
		@Override
		public void run() {
			final SKRecyclerView skRecyclerView = recyclerViewRef.get();
			ScanMissionItemDecoration decoration = decorationRef.get();
			
			if (decoration == null) {
				this.cancel();
			} else if (skRecyclerView == null || decoration.fadingScanMissions.isEmpty()) {
				// The task stops once no rule is fading, and maybeInitTimerTask starts a new one
				// on the next draw that needs it.
				decoration.destroyTimerTask();
			}
			
			if (skRecyclerView != null) {
				((Activity) skRecyclerView.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						skRecyclerView.invalidate();
					}
				});
			}
		}
	}
}

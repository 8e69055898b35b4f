/*
 * A ConstraintLayout that lets its main_layout child be dragged downward with a ViewDragHelper and
 * reports dismissal through OnCloseListener. The helper intercepts touches and is fed them while a
 * drag or settle is active; its callback clamps the child near the rest position. Crossing the
 * close threshold, a fast downward fling or reaching the bottom calls onClose. Otherwise a release
 * settles the child back, and computeScroll drives the animation frames.
 */
package com.melmetro.app.ftue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.melmetro.app.R;

public class DragConstraintLayout extends ConstraintLayout
{
	public static final double FLING_VELOCITY_THRESHOLD = 800;

	public ViewDragHelper dragHelper;

	// 0: idle, 1: dragging, 2: settling
	public int dragState = 0;
	public int dragTop; // interior view position.
	public View mainView;
	public OnCloseListener closeListener;
	/**
	 * Pixels below restTop the child must pass before onClose fires.
	 */
	public int draggingCloseThreshold = 50;
	/**
	 * Top of the child when it sits flush with the layout bottom: height minus the child's
	 * measured height, e.g. 1000 - 400 = 600.
	 */
	private int restTop = 0;
	private int height;
	/**
	 * Set by the threshold and fling paths so that each calls onClose only once; nothing shown
	 * clears it.
	 */
	private boolean closeTriggered = false;

	public interface OnCloseListener {
		void onClose();
	}

	public DragConstraintLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void computeScroll()
	{
		// Each frame advances the settle animation and reposts until it finishes.
		if (dragHelper.continueSettling(true))
		{
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onFinishInflate()
	{
		mainView = findViewById(R.id.main_layout);
		dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
		super.onFinishInflate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		height = h;
		updateRestTop();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// while not dragging, treat the touch as a click
		if (isDragActive())
		{
			dragHelper.processTouchEvent(ev);
			return true;
		}
		else
		{
			return super.onTouchEvent(ev);
		}
	}

	protected void updateRestTop()
	{
		mainView = findViewById(R.id.main_layout);
		restTop = height - mainView.getMeasuredHeight();
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	/**
	 * drag state is dragging or settling
	 */
	boolean isDragActive()
	{
		return dragState == 1 || dragState == 2;
	}

	public void setCloseListener(OnCloseListener listener)
	{
		this.closeListener = listener;
	}

	public void setDraggingCloseThreshold(int threshold)
	{
		this.draggingCloseThreshold = threshold;
	}

	class DragCallback extends ViewDragHelper.Callback {
		@Override
		public int clampViewPositionVertical(@NonNull View child, int top, int dy)
		{
			int result;
			// The bounds use restTop as it was before updateRestTop refreshes it, and the
			// refreshed value applies to the next move. With restTop 600 and threshold 50, the top
			// stays within 600..700.
			final int localRestTop = restTop;
			final int bottom = restTop + draggingCloseThreshold + 50;
			updateRestTop();
			result = Math.min(Math.max(top, localRestTop), bottom);
			return result;
		}

		@Override
		public void onViewDragStateChanged(int state)
		{
			if (state == dragState)
				return;

			dragState = state;
		}

		@Override
		public int getViewVerticalDragRange(@NonNull View child)
		{
			// A zero range keeps the helper from capturing vertical drags, so the view can't be
			// dragged without a listener.
			return closeListener != null ? DragConstraintLayout.this.height : 0;
		}

		@Override
		public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy)
		{
			// For example, with restTop 600 and threshold 50, the first move to a top above 650
			// calls onClose.
			dragTop = top;
			if (dragTop > restTop + draggingCloseThreshold
				&& closeListener != null
				&& !closeTriggered)
			{
				closeTriggered = true;
				closeListener.onClose();
			}
		}

		@Override
		public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel)
		{
			float hiddenCloseTop = (float) height;

			// don't need to try to settle...
			if (dragTop == hiddenCloseTop)
				return;

			// A fast downward fling closes regardless of position, unless the drag threshold has
			// already called onClose.
			if (yvel > FLING_VELOCITY_THRESHOLD)
			{
				if (closeListener != null && !closeTriggered)
				{
					closeTriggered = true;
					closeListener.onClose();
				}
				return;
			}
			// Being within 2 px of the bottom counts as fully closed.
			if (dragTop > hiddenCloseTop - 2)
			{
				if (closeListener != null) closeListener.onClose();
				return;
			}

			// snap back to the rest position
			updateRestTop();
			final int newRestTop = restTop;
			// Settles back with left at 0; true means more animation frames are needed.
			if (dragHelper.settleCapturedViewAt(0, newRestTop))
			{
				ViewCompat.postInvalidateOnAnimation(DragConstraintLayout.this);
			}
		}

		@Override
		public boolean tryCaptureView(@NonNull View child, int pointerId)
		{
			// Only the main_layout child can be dragged; other children ignore drags.
			return child.getId() == R.id.main_layout;
		}
	}
}

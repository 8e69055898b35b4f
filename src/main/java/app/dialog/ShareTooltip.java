/*
 * Shows a tooltip, inflated from a layout, inside a container, placed above or below an anchor
 * view with an arrow that points at the anchor. A full-size transparent overlay sits behind it to
 * catch touches outside the tooltip. The constructors inflate both views and add them hidden.
 * show() runs updatePosition() to measure the tooltip, pick a side and set arrowTranslation and
 * tooltipHeight, then scales the tooltip in from that arrow point. hide() scales it back out, then
 * detaches both views and calls onDismissed; subclasses supply onDismissed and may override the
 * layout, close button, touch dismissal and outside-touch handling.
 */
package app.dialog;

import android.animation.Animator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.util.CommonExtensionsKt;
import com.melmetro.app.util.FrameConfigurator;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Tooltip popover attached to an anchor view inside a container, with an arrow pointing at the anchor.
 */

public abstract class ShareTooltip {
	public View tooltipView;
	public View overlayView;
	public int showDuration = 400;
	public int hideDuration = 200;
	public int anchorOffset = 20;
	/**
	 * WeakReference does not override equals, so adding the same view twice stores two entries;
	 * cleared references are skipped by the overlay listener.
	 */
	public HashSet<WeakReference<View>> touchableViews = new HashSet<>();
	/**
	 * Margins are held in pixels; setMargins converts them from dp.
	 */
	public int marginLeft = 0;
	public int marginTop = 0;
	public int marginRight = 0;
	public int marginBelow = 0;
	/**
	 * Measured height of the whole tooltip view, i.e. the text together with the arrow above or below it.
	 */
	public int tooltipHeight = 0;
	public int arrowGravity = Gravity.START;

	/**
	 * Horizontal arrow offset in pixels, also used as the pivot X for the show and hide scaling.
	 */
	public int arrowTranslation = 0;

	/**
	 * Vertical offset of the tooltip inside the container; updatePosition overwrites any change
	 * made by moveVertically.
	 */
	public int translationY = 0;
	// Fixed arrow position in dp; -1 centers the arrow on the anchor.
	public int arrowX = -1;

	/**
	 * Time at which the show animation ended, or -1 while the tooltip is not fully shown yet.
	 */
	public long shownTimeMillis = -1;

	// Whether the tooltip is placed above the anchor.
	public boolean locatedAbove = false;
	public boolean showing = false;

	public boolean showTopArrow = false;
	public Context context;
	/**
	 * updatePosition returns without changes once the container or anchor has been collected.
	 */
	public WeakReference<ViewGroup> containerRef;
	public WeakReference<View> anchorRef;

	/**
	 * Integer.MIN_VALUE is negative, so attachViews appends both views after the existing
	 * children.
	 */
	public ShareTooltip(ViewGroup container, View anchor) {
		context = container.getContext();
		containerRef = new WeakReference<>(container);
		anchorRef = new WeakReference<>(anchor);
		attachViews(container, Integer.MIN_VALUE);
	}

	public ShareTooltip(ViewGroup container, View anchor, int toolTipViewIndex) {
		context = container.getContext();
		containerRef = new WeakReference<>(container);
		anchorRef = new WeakReference<>(anchor);
		attachViews(container, toolTipViewIndex);
	}

	/**
	 * Called only when the hide animation ends, not when it is cancelled.
	 */
	public abstract void onDismissed(ShareTooltip shareTooltip);

	private void onCloseClicked(View view) {
		hide();
	}

	/**
	 * A positive height moves the tooltip up: translationY 300 and byHeight 50 give 250.
	 */
	public void moveVertically(int byHeight) {
		translationY -= byHeight;
		tooltipView.setTranslationY(translationY);
	}

	public final void attachViews(ViewGroup container, int index) {
		// Inflated without attaching so the container supplies layout params; the views are added
		// explicitly below.
		tooltipView = LayoutInflater.from(context).inflate(getLayoutResId(), container, false);
		tooltipView.setVisibility(View.GONE);
		tooltipView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (isDismissibleOnTouch()) hide();
				// Returning true consumes every touch on the tooltip, so none reaches the overlay
				// or the views under it.
				return true;
			}
		});
		View separatorView = tooltipView.findViewById(R.id.separator);
		View closeButtonView = tooltipView.findViewById(R.id.close_button);
		// The separator and close button are optional in the layout, hence the null checks.
		if (!shouldShowCloseButton()) {
			if (separatorView != null) {
				separatorView.setVisibility(View.GONE);
			}
			if (closeButtonView != null) {
				closeButtonView.setVisibility(View.GONE);
			}
		} else {
			if (separatorView != null) {
				separatorView.setVisibility(View.VISIBLE);
			}
			if (closeButtonView != null) {
				closeButtonView.setVisibility(View.VISIBLE);
				closeButtonView.setOnClickListener(v -> onCloseClicked(v));
			}
		}
		overlayView = new View(context);
		overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		overlayView.setVisibility(View.GONE);
		overlayView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A touch inside a registered touchable view hides the tooltip and returns false
				// so that view still receives it; any other touch while showing is left to
				// consumeOutsideTouch.
				if (showing) {
					for (WeakReference<View> viewRef : touchableViews) {
						View touchableView = viewRef.get();
						if (touchableView != null) {
							if (isTouchInside(motionEvent.getRawX(), motionEvent.getRawY(), touchableView)) {
								hide();
								return false;
							}
						}
					}
					return consumeOutsideTouch();
				} else {
					return false;
				}
			}
		});
		// The overlay is inserted at the same index after the tooltip, pushing the tooltip one
		// slot higher so it draws above the overlay. For example, index 2 puts the overlay at 2
		// and the tooltip at 3, and index 10 with four children is clamped to 4.
		if (index >= 0) {
			//Adds at the index provided with boundary check
			index = Math.min(index, container.getChildCount());
			container.addView(tooltipView, index);
			container.addView(overlayView, index);
		} else {
			container.addView(overlayView);
			container.addView(tooltipView);
		}
	}

	public boolean shouldShowCloseButton() {
		return true;
	}

	public boolean isDismissibleOnTouch() {
		return false;
	}

	public void show() {
		if (showing) {
			return;
		}
		showing = true;
		// reset until the show animation ends
		shownTimeMillis = -1;
		updatePosition();
		overlayView.setVisibility(View.VISIBLE);
		tooltipView.setVisibility(View.VISIBLE);
		// Pivot at the arrow, and at the bottom edge when placed above, so the tooltip grows out
		// of the point aimed at the anchor.
		tooltipView.setPivotX(arrowTranslation);
		tooltipView.setPivotY(locatedAbove ? tooltipHeight : 0);
		tooltipView.setScaleX(0.3f);
		tooltipView.setScaleY(0.3f);
		tooltipView.setAlpha(0.3f);
		tooltipView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setInterpolator(new OvershootInterpolator()).setDuration(showDuration).setListener(
				new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Only set on completion, so a cancelled show leaves -1.
						shownTimeMillis = System.currentTimeMillis();
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).start();
	}

	/**
	 * Default true: outside touches are blocked from the views underneath but do not dismiss the
	 * tooltip.
	 */
	public boolean consumeOutsideTouch() {
		return true;
	}

	public void addTouchableView(View v) {
		touchableViews.add(new WeakReference<>(v));
	}

	public void removeViews() {
		touchableViews.clear();
		overlayView.setVisibility(View.GONE);
		ViewGroup container = containerRef.get();
		if (container != null) {
			container.removeView(tooltipView);
			container.removeView(overlayView);
		}
	}

	public void hide() {
		if (!showing) {
			return;
		}
		showing = false;
		tooltipView.clearAnimation();
		tooltipView.setPivotX(arrowTranslation);
		tooltipView.setPivotY(locatedAbove ? tooltipHeight : 0);
		// Uses the same pivot as show(), so the tooltip shrinks back toward the arrow.
		tooltipView.animate().scaleX(0.3f).scaleY(0.3f).alpha(0.3f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(hideDuration)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						removeViews();
						onDismissed(ShareTooltip.this);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						// A cancelled hide still detaches the views but skips onDismissed.
						removeViews();
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).start();
	}

	public View getAnchorView() {
		return anchorRef.get();
	}

	public View getOverlayView() {
		return overlayView;
	}

	public long getShownTime() {
		return shownTimeMillis;
	}

	public int getLayoutResId() {
		return R.layout.tooltip_view;
	}

	public View getTooltipView() {
		return tooltipView;
	}

	/**
	 * Raw touch coordinates are compared with on-screen bounds using strict inequalities. For a
	 * view at (100,200) sized 50x40, a touch at (120,230) is inside, but one at x=100 is not.
	 */
	public final boolean isTouchInside(float rawX, float rawY, View touchableView) {
		int location[] = new int[2];
		touchableView.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		return rawX > x && rawX < x + touchableView.getWidth() && rawY > y && rawY < y + touchableView.getHeight();
	}

	public boolean isShowing() {
		return showing;
	}

	public void setArrowGravity(int arrowGravity) {
		this.arrowGravity = arrowGravity;
	}

	public void setArrowX(int arrowX) {
		this.arrowX = arrowX;
	}

	/**
	 * Takes dp values. The cast needs the container to give the tooltip MarginLayoutParams, and
	 * updatePosition reads marginLeft and marginRight for width and arrow position, so call this
	 * before show().
	 */
	public void setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom) {
		this.marginLeft = FrameConfigurator.dipsToPixels(marginLeft, context);
		this.marginTop = FrameConfigurator.dipsToPixels(marginTop, context);
		this.marginRight = FrameConfigurator.dipsToPixels(marginRight, context);
		this.marginBelow = FrameConfigurator.dipsToPixels(marginBottom, context);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tooltipView.getLayoutParams();
		params.leftMargin = this.marginLeft;
		params.topMargin = this.marginTop;
		params.rightMargin = this.marginRight;
		params.bottomMargin = this.marginBelow;
		tooltipView.setLayoutParams(params);
	}

	public void setShowTopArrow(boolean arrow) {
		this.showTopArrow = arrow;
	}

	/**
	 * Each text setter looks up R.id.tooltip_text on every call.
	 */
	public void setTooltipTextResId(int resId) {
		((TextView) tooltipView.findViewById(R.id.tooltip_text)).setText(resId);
	}

	public void setTooltipText(String text) {
		((TextView) tooltipView.findViewById(R.id.tooltip_text)).setText(text);
	}

	public void setTooltipTextSize(float textSize) {
		((TextView) tooltipView.findViewById(R.id.tooltip_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	/**
	 * Measures the tooltip at exactly the container width minus horizontal margins, with unbounded
	 * height, to get tooltipHeight. A tooltip already above stays above while its height is less
	 * than the anchor's screen top. Otherwise it moves above only when its height is at least the
	 * space below the anchor: for a container at y=100 with height 1000 and an anchor at y=900
	 * with height 100, that space is 100, so a 150 px tooltip goes above.
	 */
	public final void updatePosition() {
		android.view.ViewGroup container = containerRef.get();
		android.view.View anchor = anchorRef.get();
		if (container == null || anchor == null) {
			return;
		}
		tooltipView.findViewById(R.id.arrow_layout_below).setVisibility(View.GONE);
		int location[] = new int[2];
		int anchorLocation[] = new int[2];
		int containerHeight = container.getHeight();
		int anchorHeight = anchor.getHeight();
		int arrowHeight = FrameConfigurator.dipsToPixels(anchorOffset, context);
		container.getLocationOnScreen(location);
		anchor.getLocationOnScreen(anchorLocation);
		int tooltipWidth = Math.max(0, container.getWidth() - marginLeft - marginRight);
		tooltipView.measure(View.MeasureSpec.makeMeasureSpec(tooltipWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tooltipHeight = tooltipView.getMeasuredHeight();
		if (locatedAbove) {
			locatedAbove = tooltipHeight < anchorLocation[1];
		} else {
			locatedAbove = (tooltipHeight >= (location[1] + containerHeight - anchorLocation[1] - anchorHeight));
		}
		// if the arrowX is set, override other alignment modes and use arrowX.
		if (arrowX != -1) {
			// A fixed arrowX is given in dp and converted here.
			this.arrowTranslation = CommonExtensionsKt.dpToPx(arrowX);
		} else {
			//arrow center = anchorX - containerX + anchorWidth/2 - marginLeft - arrowWidth/2
			this.arrowTranslation = anchorLocation[0] - location[0] + (anchor.getWidth() / 2) - marginLeft - (arrowHeight / 2);
		}
		if (locatedAbove) {
			//check if top arrow is showing. If yes, then set the translation on it else on the below arrow
			View cornerUpView = (showTopArrow) ? tooltipView.findViewById(R.id.arrow) : tooltipView.findViewById(R.id.arrow_below);

			// An anchor at screen top 0 gets no computed offset; the arrow sits by arrowGravity
			// within its FrameLayout parent.
			if (anchorLocation[1] == 0) {
				cornerUpView.setTranslationX(0);
				android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) cornerUpView
						.getLayoutParams();
				lp.gravity = arrowGravity;
				cornerUpView.setLayoutParams(lp);
			} else {
				cornerUpView.setTranslationX(arrowTranslation);
			}
			// Exactly one arrow layout is left visible, matching the view chosen above.
			if (showTopArrow) {
				tooltipView.findViewById(R.id.arrow_layout_below).setVisibility(View.GONE);
				tooltipView.findViewById(R.id.arrow_layout).setVisibility(View.VISIBLE);
			} else {
				tooltipView.findViewById(R.id.arrow_layout_below).setVisibility(View.VISIBLE);
				tooltipView.findViewById(R.id.arrow_layout).setVisibility(View.GONE);
			}

		} else {
			if (anchorLocation[1] == 0) {
				android.view.View cornerDownView = tooltipView.findViewById(R.id.arrow);
				cornerDownView.setTranslationX(0);
				android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) cornerDownView
						.getLayoutParams();
				lp.gravity = arrowGravity;
				cornerDownView.setLayoutParams(lp);
			} else {
				tooltipView.findViewById(R.id.arrow).setTranslationX(arrowTranslation);
			}
			// Below the anchor only the top arrow layout is shown.
			tooltipView.findViewById(R.id.arrow_layout_below).setVisibility(View.GONE);
			tooltipView.findViewById(R.id.arrow_layout).setVisibility(View.VISIBLE);
		}

		// Below, the anchor at y=400, the container at y=100 and an anchor height of 60 give 360.
		// Above, a 150 px tooltip gives 400-100-150=150. An anchor at screen top 0 leaves the
		// tooltip at 0.
		if (anchorLocation[1] == 0) {
			translationY = 0;
		} else {
			if (locatedAbove) {
				//Subtracting the tooltip height so it ends at the top of the anchor
				translationY = anchorLocation[1] - location[1] - tooltipHeight;
			} else {
				translationY = anchorLocation[1] - location[1] + anchorHeight;
			}
		}
		tooltipView.setTranslationY(translationY);
	}

	/**
	 * Seeds the side choice: true makes updatePosition keep the tooltip above for as long as it
	 * fits there.
	 */
	public void setLocatedAboveAnchor(boolean locatedAboveAnchor) {
		this.locatedAbove = locatedAboveAnchor;
	}
}

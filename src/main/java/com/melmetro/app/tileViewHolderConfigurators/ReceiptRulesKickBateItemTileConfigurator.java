/*
 * Binds a receipt-scan product tile and, once the tile's scan is completed, lets the user swipe
 * its scan cell sideways to reveal a removal area and remove the tile. onBindViewHolder fills the
 * texts and image, resets any swipe offset and listener left on a recycled view, and installs a
 * SwipeToRemoveOnTouchListener on the scan-cell container. While the finger drags, the listener
 * moves the inner scan cell by setting equal and opposite left and right margins. On release it
 * picks a target offset and starts a SnapTimerTask on a java.util.Timer. The task computes
 * interpolated offsets off the UI thread, posts each margin update to the Activity's UI thread,
 * and at the end of a completing snap calls RemovableTileAdapter.removeTile for the bound tile.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.core.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptRulesKickBateItemTileConfigurator extends ViewHolderConfigurator {
    /**
     * Held weakly so the configurator does not keep the adapter or screen alive; when the adapter
     * is gone, bound tiles get no swipe listener and the swipe hints are hidden.
     */
    private WeakReference<RemovableTileAdapter> adapterRef;
    private WeakReference<AppScreen> appScreenRef;
    private ImageManager manager;


    /**
     * Receives the tile once a swipe has snapped the scan cell fully to the right; SnapTimerTask
     * calls it on the UI thread.
     */
    public interface RemovableTileAdapter {
        public void removeTile(TileInfoV2 tileInfo);
    };

    public ReceiptRulesKickBateItemTileConfigurator(ImageManager mgr, RemovableTileAdapter adapter, AppScreen screen) {
        this.adapterRef = new WeakReference<RemovableTileAdapter>(adapter);
        this.appScreenRef = new WeakReference<AppScreen>(screen);
        manager = mgr;
    }


    @Override
    public int getLayout() {
        return R.layout.receipt_rules_kickbate_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        // Only tiles whose receipt scan is completed get the removal overlay and the swipe
        // gesture.
        boolean scanCompleted = tileInfo.receiptScanCompleted;
        View scanCellContainer = viewHolder.getView(R.id.scan_cell_container);
        TextView numKicks = viewHolder.getTextView(R.id.receipt_num_kicks);
        TextView productSubtitle = viewHolder.getTextView(R.id.product_subtitle);
        TextView productTitle = viewHolder.getTextView(R.id.product_title);
        ImageView productImage = viewHolder.getImageView(R.id.product_image);

	    // set the number of kicks
	    numKicks.setText(String.valueOf(tileInfo.receiptScanKicks));

	    // set the title
        productTitle.setText(tileInfo.title);
        // Expired tiles draw the subtitle in red; the else branch restores gray so a recycled view
        // does not keep the red.
        if(tileInfo.isExpired) {
            productSubtitle.setTextColor(productSubtitle.getContext().getResources().getColor(R.color.red_232_76_61));
        }
        else {
            productSubtitle.setTextColor(productSubtitle.getContext().getResources().getColor(R.color.gray_122_133_141));
        }

	    // set subtitle
	    productSubtitle.setText(tileInfo.subtitle);

	    RelativeLayout scanCell = (RelativeLayout) viewHolder.getView(R.id.scan_cell);
        ViewGroup.LayoutParams scanCellLayoutParams = scanCell.getLayoutParams();
        // A recycled view may still carry a swipe offset in these margins, so they are reset to
        // zero before the tile is shown.
        if (scanCellLayoutParams instanceof ViewGroup.MarginLayoutParams) {
	        ((ViewGroup.MarginLayoutParams) scanCellLayoutParams).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams) scanCellLayoutParams).rightMargin = 0;
        }

        if (tileInfo.mainImageUrl != null){
            setProductImage(productImage, tileInfo.mainImageUrl);
        } else {
            // Clearing the tag makes any callback still pending from an earlier bind fail its
            // identity check, so a late bitmap is not drawn over this tile.
            productImage.setTag(R.id.product_image, null);
            productImage.setImageDrawable(null);
        }

	    // If we end up recycling a view holder that was set up with a swipe-removeable tile,
        // remove the touch listener from the recycled view.
        Object previousListener = scanCellContainer.getTag(R.id.scan_cell_container);
        // The previous listener is kept in the container's tag so its running snap animation can
        // be stopped before the view shows a different tile.
        if (previousListener instanceof SwipeToRemoveOnTouchListener) {
            ((SwipeToRemoveOnTouchListener) previousListener).cancelSnapAnimation();
        }
        scanCellContainer.setOnTouchListener(null);
        FrameLayout swipeToRemoveOverlay = (FrameLayout) viewHolder.getView(R.id.swipe_to_remove_overlay);
        RemovableTileAdapter adapter = adapterRef.get();
        if (scanCompleted) {
            View swipeToRemoveArrow = viewHolder.getView(R.id.swipe_to_remove_arrow);
            View swipeToRemoveText = viewHolder.getView(R.id.swipe_to_remove_text);
            swipeToRemoveOverlay.setVisibility(View.VISIBLE);
            if (adapter != null) {
	            swipeToRemoveArrow.setVisibility(View.VISIBLE);
	            swipeToRemoveText.setVisibility(View.VISIBLE);
	            // make the underlying layer non-clickable
                viewHolder.getView(R.id.scan_cell).setClickable(false);
                // Each bind creates a new listener that holds this tile, so a swipe removes the
                // tile currently shown.
                setupSwipeToRemoveTouchListener(appScreenRef.get().getContext(), adapter, tileInfo, scanCellContainer);
            } else {
	            swipeToRemoveArrow.setVisibility(View.GONE);
	            swipeToRemoveText.setVisibility(View.GONE);
            }
        } else {
	        swipeToRemoveOverlay.setVisibility(View.GONE);
        }
        
    }

    private void setProductImage(ImageView view, String url) {
        // A cache hit is drawn at once; a miss starts a fetch whose callback is stored in the
        // view's tag, so only the newest request for this view can draw.
        Bitmap productImage = manager.findBitmapInCache(url);
        if (productImage != null ) {
            view.setTag(R.id.product_image, null);
            view.setImageBitmap(productImage);
        } else {
            IImageCallBackForView callback = new IImageCallBackForView(view);
            view.setTag(R.id.product_image, callback);
            manager.fetch(url, callback);
        }

    }

    /**
     * Holds a strong reference to the target ImageView. If the holder is rebound before the fetch
     * returns, the bitmap is dropped.
     */
    private class IImageCallBackForView implements IImageCallback {

        ImageView view;

        @Override
        public void receivedResponse(String imageUrl, DataResponse response) {
            // The tag comparison drops responses for a view that has since been rebound or given a
            // cached image.
            if (response.success && response.responseData != null
                    && view.getTag(R.id.product_image) == this) {
                Bitmap imageBm = (Bitmap) response.responseData;
                view.setImageBitmap(imageBm);
            }
        }

        public IImageCallBackForView(ImageView view) {
            this.view = view;
        }
    }


    private void setupSwipeToRemoveTouchListener(Context context, final RemovableTileAdapter adapter, final TileInfoV2 tileInfo, final View outerScanCell) {
        SwipeToRemoveOnTouchListener onTouchListener = new SwipeToRemoveOnTouchListener(context,
                adapter,
                tileInfo,
                appScreenRef);

        // Storing the listener in the tag lets the next bind of this view find it and stop its
        // animation.
        outerScanCell.setTag(R.id.scan_cell_container, onTouchListener);
        outerScanCell.setOnTouchListener(onTouchListener);
    }


    /**
     * Tracks one gesture at a time; marginOffsetPX is the current shift of the scan cell in
     * pixels: 0 when closed, maxMarginOffsetPx when the removal area is open, and never more than
     * the view width.
     */
    private static class SwipeToRemoveOnTouchListener implements View.OnTouchListener {
        private float marginOffsetPX = 0;
        private boolean touchCaptured;
        private boolean clicked = true; // keep track if the gesture was interpreted as a click or went through the various processings of a drag-gesture
        private float lastDownX;
        private float lastDownY;
        private float lastMoveX;
        /**
         * Action of the previous event, used to decide whether a move is measured from the last
         * move or from the down point.
         */
        private int lastAction;
        private VelocityTracker velocityTracker;
        private RelativeLayout scanCell;
        private final float minFlingVelocity;
        private final float minCompleteFlingVelocity;
        private final float maxFlingVelocity;
        private final float touchSlop;
        private final float maxMarginOffsetPx;

        /**
         * Timer of the snap animation running now, or null; cancelling or replacing it is how a
         * newer gesture stops the previous snap.
         */
        private Timer timer;
        private static final float MAX_MARGIN_OFFSET_DP = 75;
        private static final float MAX_SNAP_DURATION_MS = 250;
        private static final float FLING_THRESHOLD = 3;
        private static final float COMPLETE_FLING_VELOCITY_MULTIPLIER = 6;
        private static final float ACCELERATION_FACTOR = 0.75f;
        private static final float DECELERATION_FACTOR = 1.5f;
        private static final float COMPLETE_FLING_DISTANCE_THRESOLD_FRACTION = 0.45f;
        /**
         * About 125 frames per second for the snap animation.
         */
        public static final int FRAME_PERIOD_MS = 8;
        private Context context;
        private RemovableTileAdapter adapter;
        private TileInfoV2 tileInfo;
        private WeakReference<AppScreen> appScreenRef;

        public SwipeToRemoveOnTouchListener(Context context, RemovableTileAdapter adapter,
                                            TileInfoV2 tileInfo, WeakReference<AppScreen> appScreenRef) {
            this.context = context;
            this.adapter = adapter;
            this.tileInfo = tileInfo;
            // With FLING_THRESHOLD 3, a fling needs three times the platform's minimum fling
            // velocity, and a completing fling six times that, so eighteen times the platform
            // minimum.
            this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * FLING_THRESHOLD;
            this.minCompleteFlingVelocity = minFlingVelocity * COMPLETE_FLING_VELOCITY_MULTIPLIER;
            this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            float density = context.getResources().getDisplayMetrics().density;
            // For example, at a density of 2 the open position is 150 pixels.
            this.maxMarginOffsetPx = MAX_MARGIN_OFFSET_DP * density;
            this.appScreenRef = appScreenRef;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Get pointer index from the event object
            int pointerIndex = event.getActionIndex();

            // Get pointer ID
            int pointerId = event.getPointerId(pointerIndex);

            // Get masked (not specific to a pointer) action
            int maskedAction = event.getActionMasked();

            boolean eventHandled;
            switch (maskedAction) {
                // Each gesture starts with a fresh VelocityTracker and stops any snap still
                // running, so the finger takes over from the animation at its current offset.
                case MotionEvent.ACTION_DOWN: {
                    eventHandled = true;
                    this.lastDownX = event.getX();
                    this.lastDownY = event.getY();
                    this.clicked = true;
                    cancelSnapAnimation();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    break;
                }

	            case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    eventHandled = true;
                    releaseTouch(v);
                    // The sign of these differences does not matter because totalDisplacement
                    // squares them.
                    float displacementX = this.lastDownX - event.getX();
                    float displacementY = this.lastDownY - event.getY();
                    float totalDisplacement = totalDisplacement(displacementX,
                            displacementY);
                    // A gesture stays a click only if the finger never left the touch-slop circle
                    // during moves and also ends inside it.
                    this.clicked = this.clicked && totalDisplacement < touchSlop;

                    if (touchCaptured) {
                        releaseTouch(v);
                    }

                    // The non-short-circuit | makes completeSnapMargin run whenever the first two
                    // tests pass, while the whole term stays true. A tap on the exposed area left
                    // of the shifted cell therefore removes the tile and skips the release logic
                    // below. For example, with an offset of 150 pixels, a tap at x 100 removes the
                    // tile and a tap at x 200 goes on.
                    boolean _continue = !(clicked && event.getX() < marginOffsetPX && (completeSnapMargin(v) | true));

                    if (_continue) {
                        float lastVelocityX = 0;
                        // A click contributes no velocity, so only the position decides where it
                        // snaps.
                        if (!this.clicked) {
                            velocityTracker.computeCurrentVelocity(1000);
                            lastVelocityX = VelocityTrackerCompat.getXVelocity(
                                    velocityTracker, pointerId);
                        }
                        // Keeps the removal area open or completes it when the cell is more than
                        // half open and not flung with negative velocity, or when it is flung with
                        // positive velocity, the direction that grows the offset; otherwise the
                        // cell closes to 0.
                        if ((isRemoveMostlyVisible() && !isRightFling(lastVelocityX))
                                || isLeftFling(lastVelocityX)) {

                            // Completes when the finger travelled more than 45 percent of the
                            // width (450 pixels for a 1000 pixel view) or the velocity exceeds the
                            // completing threshold. Otherwise the cell snaps to the open position.
                            // In the tap example at x 200 with a 150 pixel offset and maximum, the
                            // target is 150, so the duration is zero and nothing starts.
                            if (totalDisplacement > (v.getWidth() * COMPLETE_FLING_DISTANCE_THRESOLD_FRACTION)
                                    || lastVelocityX > minCompleteFlingVelocity) {
                                completeSnapMargin(v);
                            } else {
                                snapMargin(v, this.maxMarginOffsetPx);
                            }
                        } else {
                            snapMargin(v, 0);
                        }
                    }

                    // The tracker obtained on ACTION_DOWN is released here.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    eventHandled = true;
                    // Absolute values let the horizontal and vertical distances be compared in the
                    // capture test.
                    float displacementX = Math.abs(this.lastDownX - event.getX());
                    float displacementY = Math.abs(this.lastDownY - event.getY());
                    this.clicked = this.clicked
                            && totalDisplacement(displacementX, displacementY) < touchSlop;
                    velocityTracker.addMovement(event);

                    // The drag is taken over only once it is mostly horizontal and past the touch
                    // slop; until then movement does not shift the cell, so the parent can still
                    // scroll vertically.
                    if (!touchCaptured && (displacementX > displacementY)
                            && displacementX > touchSlop) {
                        captureTouch(v);
                    }

                    // The first move is measured from the down point, so each captured move shifts
                    // the cell by the distance since the previous event, not since the down.
                    float previousX = lastAction == MotionEvent.ACTION_MOVE ? lastMoveX
                            : lastDownX;
                    lastMoveX = event.getX();
                    if (touchCaptured) {
                        float deltaX = event.getX() - previousX;
                        setmarginOffsetPX(v, marginOffsetPX + deltaX);
                    }
                    break;
                }

                // Other actions, such as extra pointers, are not consumed.
                default: {
                    eventHandled = false;
                }
            }

            lastAction = maskedAction;
            return eventHandled;
        }

        private float totalDisplacement(float displacementX, float displacementY) {
            return (float)Math.sqrt(Math.pow(displacementX, 2) + Math.pow(displacementY, 2));
        }

        private boolean isLeftFling(float velocityX) {
            return velocityX >= minFlingVelocity && velocityX <= maxFlingVelocity;
        }

        private boolean isRightFling(float velocityX) {
            return velocityX <= -minFlingVelocity && velocityX >= -maxFlingVelocity;
        }

        private boolean isRemoveMostlyVisible() {
            return marginOffsetPX > (maxMarginOffsetPx / 2);
        }

        public void setmarginOffsetPX(View v, float marginOffsetPX) {
            // Constrain the margin to the interval [0, view.width]
            this.marginOffsetPX = Math.min(Math.max(0, marginOffsetPX), v.getWidth());

            // The scan cell is looked up once and cached for later calls.
            if (scanCell == null) {
                scanCell = (RelativeLayout) v.findViewById(R.id.scan_cell);
            }

            // Setting the right margin to minus the left margin moves the cell right by the offset
            // while keeping its width; for a 1000 pixel view, a requested 1200 lands at 1000.
            ViewGroup.LayoutParams lp = scanCell.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).leftMargin = Math.round(this.marginOffsetPX);
                ((ViewGroup.MarginLayoutParams) lp).rightMargin = Math.round(-this.marginOffsetPX);
            }

            // Margin changes take effect only after a layout pass.
            v.requestLayout();
        }

        /**
         * Duration scales with distance relative to the open position: with a 150 pixel maximum,
         * closing from 150 takes 250 ms and closing from 75 takes 125 ms; offsets dragged past the
         * open position take longer than 250 ms.
         */
        private void snapMargin(View v, float endMarginOffsetPX) {
            cancelSnapAnimation();
            float duration = MAX_SNAP_DURATION_MS
                    * (Math.abs(endMarginOffsetPX - marginOffsetPX) / maxMarginOffsetPx);

            // A zero duration means the cell is already at the target; skipping it also keeps
            // phaseDuration from being zero in the task's division.
            if (duration != 0) {
                Interpolator interpolator = new DecelerateInterpolator(DECELERATION_FACTOR);
                SnapTimerTask timerTask = new SnapTimerTask(this.adapter, this.context, v, this, marginOffsetPX,
                        endMarginOffsetPX, duration, interpolator, false, tileInfo);
                timer = new Timer();
                // The task must know its timer before its first run, because the UI-thread update
                // compares that timer with the listener's current one and the last frame cancels
                // it.
                timerTask.timer = timer;
                timer.schedule(timerTask, 0, FRAME_PERIOD_MS);
            }
        }

        /**
         * Snaps to the full width with an accelerating curve and removes the tile at the end; for
         * a 1000 pixel view at offset 150 this takes 212.5 ms. Returns false and starts nothing
         * when the offset already equals the width.
         */
        private boolean completeSnapMargin(View v) {
            cancelSnapAnimation();
            float duration = MAX_SNAP_DURATION_MS
                    * (Math.abs(v.getWidth() - marginOffsetPX) / v.getWidth());

            if (duration != 0) {
                Interpolator interpolator = new AccelerateInterpolator(ACCELERATION_FACTOR);
                SnapTimerTask timerTask = new SnapTimerTask(this.adapter, this.context, v, this, marginOffsetPX,
                        v.getWidth(), duration, interpolator, true, tileInfo);
                timer = new Timer();
                timerTask.timer = timer;
                timer.schedule(timerTask, 0, 8);
                return true;
            }

            return false;
        }

        private void cancelSnapAnimation() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Runs on the Timer's background thread once per frame period. It only computes offsets
         * there and posts view changes to the UI thread, which requires the context to be an
         * Activity.
         */
        private static class SnapTimerTask extends TimerTask {
            /**
             * Weak references let the view and listener be collected while the timer is still
             * running; the task then cancels itself.
             */
            private final WeakReference<View> viewRef;
            private final WeakReference<SwipeToRemoveOnTouchListener> listenerRef;
            private final Context context;
            private Interpolator interpolator;
            private final float startMarginOffsetPX;
            private final float endMarginOffsetPX;
            private float phaseDuration;
            private long startTime;
            private final boolean removeAfterSnap;
            private final RemovableTileAdapter adapter;
            private final TileInfoV2 tileInfo;
            private Timer timer;

            protected SnapTimerTask(RemovableTileAdapter adapter, Context context, View v, SwipeToRemoveOnTouchListener swipeToRemoveOnTouchListener,
                                    float startMarginOffsetPX, float endMarginOffsetPX, float phaseDuration,
                                    Interpolator interpolator, boolean removeAfterSnap, TileInfoV2 tileInfo) {
                this.adapter = adapter;
                this.context = context;
                this.tileInfo = tileInfo;
                this.viewRef = new WeakReference<View>(v);
                this.listenerRef = new WeakReference<SwipeToRemoveOnTouchListener>(
                        swipeToRemoveOnTouchListener);
                this.interpolator = interpolator;
                this.startMarginOffsetPX = startMarginOffsetPX;
                this.endMarginOffsetPX = endMarginOffsetPX;
                this.phaseDuration = phaseDuration;
                this.startTime = System.currentTimeMillis();
                this.removeAfterSnap = removeAfterSnap;
            }

            public void run() {
                final View view = viewRef.get();
                final SwipeToRemoveOnTouchListener listener = listenerRef.get();
                if (view == null || listener == null) {
                    cancel();
                    return;
                }

                // Time is clamped to 1 so the last frame lands exactly on the end offset; both
                // interpolators used here map 1 to 1.
                float timeFraction = interpolator.getInterpolation(Math.min(1,
                        (System.currentTimeMillis() - startTime) / phaseDuration));
                final float newMarginOffsetPX = startMarginOffsetPX
                        + (endMarginOffsetPX - startMarginOffsetPX) * timeFraction;
                // A frame other than the last is skipped if this execution ran late by a full
                // period or more. That avoids posting a burst of stale margin updates.
                if (timeFraction == 1
                        || (System.currentTimeMillis() - scheduledExecutionTime()) < FRAME_PERIOD_MS) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A posted update can arrive after its snap was cancelled or replaced;
                            // comparing timers drops it, so it cannot move the cell under a newer
                            // gesture or animation.
                            if (listener.timer == timer) {
                                listener.setmarginOffsetPX(view, newMarginOffsetPX);
                            }
                        }
                    });
                }
                // On the final frame the tile is removed only for a completing snap, and both the
                // task and its timer are stopped so the timer thread ends.
                if (timeFraction == 1) {
                    if (removeAfterSnap) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.removeTile(tileInfo);
                            }
                        });
                    }
                    cancel();
                    timer.cancel();
                }
            }
        }

        /**
         * Stops ancestors such as the list from intercepting the rest of the gesture; the cast
         * requires the listener to be attached to a FrameLayout.
         */
        private void captureTouch(View v) {
            ((FrameLayout) v).requestDisallowInterceptTouchEvent(true);
            touchCaptured = true;
        }

        private void releaseTouch(View v) {
            ((FrameLayout) v).requestDisallowInterceptTouchEvent(false);
            touchCaptured = false;
        }

    }

}

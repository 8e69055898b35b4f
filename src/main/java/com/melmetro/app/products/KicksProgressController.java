/*
 * Shows trip kicks progress. updateFromEventArgs loads counts from an event map, resets the bars
 * and the adapter's spacing, and shows the remaining kicks as text. startAnimation then runs a
 * KicksEarnedTimer once on that data. startAnimation does nothing until updateFromEventArgs has
 * supplied non-null totalTripKicks and kicksEarned, and after it runs it clears those fields, so
 * each update animates at most once.
 */
package com.melmetro.app.products;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;

import java.util.HashMap;

import app.feed.decoration.SpacingItemDecoration;
import com.melmetro.app.animation.KicksEarnedTimer;

/**
 * Controls the kicks progress indicators.
 */
public class KicksProgressController {

    /**
     * Boxed so a missing event value stays null; startAnimation needs both this and kicksEarned.
     */
    public Integer totalTripKicks;
    public Integer kicksEarned;
    public Integer availableReceiptKicks;
    public boolean available;
    public boolean receiptScanAvailable;
    public boolean animationStarted;

    public FrameLayout totalTripKicksBar;
    public FrameLayout receiptKicksBar;

    public static final int KICKS_PER_STEP = 50;
    public static final int RECEIPT_KICKS_PER_STEP = 50;
    public static final int TOTAL_ANIMATION_DURATION_MS = 1500;
    public static final int MAX_ANIMATION_DURATION_MS = 7000;
    public static final int RECEIPT_ANIMATION_DURATION_MS = 1000;

    public FeedRecyclerViewAdapter feedAdapter;

    public KicksProgressController(View mainView, FeedRecyclerViewAdapter feedAdapter) {
        this.feedAdapter = feedAdapter;

        // Both bars are looked up in mainView, which must contain these ids for the later
        // visibility and text calls.
        this.totalTripKicksBar = ((FrameLayout)mainView.findViewById(R.id.total_trip_kicks_bar));
        this.receiptKicksBar = ((FrameLayout)mainView.findViewById(R.id.receipt_kicks_bar));
    }

    public void startAnimation() {
        if (this.animationStarted)
            return;

        if (this.totalTripKicks != null && this.kicksEarned != null) {
            final TextView totalTripNumKicks = (TextView)totalTripKicksBar.findViewById(R.id.total_trip_num_kicks);
            // Duration is kicksEarned * 50 ms capped at 1500: 10 kicks gives 500 ms, while 40
            // kicks gives 2000, which is capped to 1500.
            new KicksEarnedTimer(Math.min(TOTAL_ANIMATION_DURATION_MS, this.kicksEarned * KICKS_PER_STEP), KICKS_PER_STEP,
                    totalTripNumKicks, this.kicksEarned, this.totalTripKicks).start();

            this.animationStarted = true;

            this.availableReceiptKicks = null;
            this.totalTripKicks = null;
            this.kicksEarned = null;
        }
    }

    public void updateFromEventArgs(HashMap<String, Object> eventArgs) {
        // Each value must be an Integer or absent, or the cast throws ClassCastException.
        this.totalTripKicks = (Integer)eventArgs.get("totalTripKicks");
        this.kicksEarned = (Integer)eventArgs.get("kicksEarned");
        this.availableReceiptKicks = (Integer)eventArgs.get("availableReceiptKicks");
        this.receiptScanAvailable = (Boolean)eventArgs.get("receiptScanAvailable");

        // Cleared so the newly loaded counts can be animated by the next startAnimation.
        this.animationStarted = false;

        this.receiptKicksBar.setVisibility(View.GONE);
        this.totalTripKicksBar.setVisibility(View.VISIBLE);

        // Null counts are treated as zero; for example, a total of 120 and 30 earned shows 90.
        int total = totalTripKicks != null ? totalTripKicks : 0;
        int earned = kicksEarned != null ? kicksEarned : 0;

        ((TextView)totalTripKicksBar.findViewById(R.id.total_trip_num_kicks)).setText(String.valueOf(total - earned));

        // Reset the spacing rules and add one for the last item.
        SpacingItemDecoration decoration = feedAdapter.getItemDecoration();
        decoration.clearRules();
        decoration.addRule(
                new SpacingItemDecoration.DividerRule(feedAdapter.getItemCount() - 1, KICKS_PER_STEP));
    }

    public void setAvailability(boolean availability) {
        this.available = availability;
    }

}

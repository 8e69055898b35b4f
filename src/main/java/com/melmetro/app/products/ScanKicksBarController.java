/*
 * Shows a kicks bar at the bottom of a feed after a successful scan, in one of two modes. In
 * receipt mode a receipt bar slides in, counts, then slides out; otherwise a trip-total bar counts
 * up in place. prepareBlueToast stores the event values and sets up the views, and
 * maybeStartBlueToast later runs the animation. Both branch on the mode flag from
 * setReceiptScanAvailableForAnyItem, so that flag has to be set before either call. Once a count
 * starts, the event fields are cleared and isCountingAnimationDone is set, so a start after that
 * does nothing until the next prepareBlueToast.
 */
package com.melmetro.app.products;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.animation.KicksEarnedTimer;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import app.feed.decoration.SpacingItemDecoration;

import java.util.HashMap;

public class ScanKicksBarController {
    private static final int BLUE_TOAST_SLIDE_ANIMATION_TIME_MS = 1000;
    private static final int BLUE_TOAST_REMAIN_TIME_MS = 7000;

    /**
     * The count duration is min(MAX_TEXT_ANIMATION_TIME_MS, kicksEarned * this): 10 kicks give 500
     * ms, while 40 kicks give 2000 ms, which is capped to 1500 ms.
     */
    private static final int TEXT_ANIMATION_INTERVAL_MS = 50;
    private static final int MAX_TEXT_ANIMATION_TIME_MS = 1500;
    /**
     * Spacing given to the feed's last item through a divider rule in trip-total mode.
     */
    private static final int BLUE_TOAST_HEIGHT = 50;

    private FrameLayout receiptKicksBar;
    private FrameLayout totalTripKicksBar;
    /**
     * Mode flag set by the owning screen; true selects the receipt bar, false the trip-total bar.
     */
    private boolean isReceiptScanAvailableForAnyItem;
    private FeedRecyclerViewAdapter feedRecyclerViewAdapter;
    /**
     * These four hold one scan event's values from prepareBlueToast; three of them are reset to
     * null once counting starts.
     */
    private Integer totalTripKicks;
    private Integer kicksEarned;
    private Integer availableReceiptKicks;
    private Boolean isReceiptScanAvailable;
    private boolean isCountingAnimationDone;

    public ScanKicksBarController(View mainView, FeedRecyclerViewAdapter adapter) {
        feedRecyclerViewAdapter = adapter;
        totalTripKicksBar = (FrameLayout) mainView.findViewById(R.id.total_trip_kicks_bar);
        receiptKicksBar = (FrameLayout) mainView.findViewById(R.id.receipt_kicks_bar);
    }

    public void setReceiptScanAvailableForAnyItem(boolean availability) {
        isReceiptScanAvailableForAnyItem = availability;
    }

    /**
     * Each map value is cast to its boxed type, so a missing key leaves that field null.
     */
    public void prepareBlueToast(HashMap<String, Object> eventArgs) {
        totalTripKicks = (Integer) eventArgs.get("totalTripKicks");
        kicksEarned = (Integer) eventArgs.get("kicksEarned");
        availableReceiptKicks = (Integer) eventArgs.get("availableReceiptKicks");
        isReceiptScanAvailable = (Boolean) eventArgs.get("receiptScanAvailable");
        isCountingAnimationDone = false;

        if (isReceiptScanAvailableForAnyItem) {
            // In receipt mode both bars are hidden and the receipt count reset to "0";
            // slideInBlueToast shows the bar once its animation starts.
            if (isReceiptScanAvailable && availableReceiptKicks > 0) {
                receiptKicksBar.setVisibility(View.GONE);
                totalTripKicksBar.setVisibility(View.GONE);

                TextView receiptKicksTextView = (TextView) receiptKicksBar.findViewById(R.id.total_receipt_kicks);
                receiptKicksTextView.setText("0");
            }
        } else {
            receiptKicksBar.setVisibility(View.GONE);

            totalTripKicksBar.setVisibility(View.VISIBLE);
            // Missing values count as 0, so the bar shows the total before this scan: a total of
            // 120 with 20 just earned shows 100.
            int scanKicksEarnedTotal = 0;
            int numKicksEarned = 0;
            if (totalTripKicks != null) {
                scanKicksEarnedTotal = totalTripKicks;
            }
            if (kicksEarned != null) {
                numKicksEarned = kicksEarned;
            }
            TextView kicksTextView = (TextView) totalTripKicksBar.findViewById(R.id.total_trip_num_kicks);
            kicksTextView.setText(String.valueOf(scanKicksEarnedTotal - numKicksEarned));

            SpacingItemDecoration dividerItemDecoration = feedRecyclerViewAdapter.getItemDecoration();
            // Drops any earlier rules, so only the last item position (item count minus one) gets
            // the extra spacing.
            dividerItemDecoration.clearRules();
            dividerItemDecoration.addRule(new SpacingItemDecoration.DividerRule(feedRecyclerViewAdapter.getItemCount() - 1, BLUE_TOAST_HEIGHT));
        }
    }

    public void maybeStartBlueToast() {
        if (isReceiptScanAvailableForAnyItem) {
            slideInBlueToast();
        } else {
            maybeAnimateTotalTripKicks();
        }
    }

    /**
     * Runs only for a prepared, not yet counted event whose scan allows a receipt and has a
     * receipt kick amount.
     */
    private void slideInBlueToast() {
        if (!isCountingAnimationDone &&
                isReceiptScanAvailable != null &&
                isReceiptScanAvailable &&
                availableReceiptKicks != null) {
            Animation inFromBottomAnim = AnimationUtils.loadAnimation(receiptKicksBar.getContext(), R.anim.slide_in_bottom);
            inFromBottomAnim.setDuration(BLUE_TOAST_SLIDE_ANIMATION_TIME_MS);
            inFromBottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The bar becomes visible only when the slide begins, so it is not seen before
                    // the animation starts.
                    receiptKicksBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The count starts as soon as the bar is fully in, and the slide-out is queued
                    // at the same moment.
                    maybeAnimateTotalTripKicks();
                    slideOutBlueToast();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            receiptKicksBar.startAnimation(inFromBottomAnim);
        }
    }

    private void slideOutBlueToast() {
        Animation outToBottomAnim = AnimationUtils.loadAnimation(receiptKicksBar.getContext(), R.anim.slide_out_bottom);
        outToBottomAnim.setDuration(BLUE_TOAST_SLIDE_ANIMATION_TIME_MS);
        // The slide-out waits 7000 ms and then takes 1000 ms, so the bar stays up about eight
        // seconds after arriving.
        outToBottomAnim.setStartOffset(BLUE_TOAST_REMAIN_TIME_MS);
        outToBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the bar at the end keeps it gone once the slide-out animation is no
                // longer applied.
                receiptKicksBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        receiptKicksBar.startAnimation(outToBottomAnim);
    }

    private void maybeAnimateTotalTripKicks() {
        // Receipt mode needs a receipt-enabled event with a receipt kick amount; trip mode needs
        // both the trip total and the kicks just earned.
        if (!isCountingAnimationDone &&
                (isReceiptScanAvailableForAnyItem || (totalTripKicks != null && kicksEarned != null)) &&
                (!isReceiptScanAvailableForAnyItem || (isReceiptScanAvailable && availableReceiptKicks != null))) {
            KicksEarnedTimer kicksEarnedTimer;
            long duration = Math.min(MAX_TEXT_ANIMATION_TIME_MS, kicksEarned * TEXT_ANIMATION_INTERVAL_MS);
            if (isReceiptScanAvailableForAnyItem) {
                TextView tv = (TextView) receiptKicksBar.findViewById(R.id.total_receipt_kicks);
                // In receipt mode the timer gets availableReceiptKicks for both of its last two
                // arguments.
                kicksEarnedTimer = new KicksEarnedTimer(duration, TEXT_ANIMATION_INTERVAL_MS, tv, availableReceiptKicks, availableReceiptKicks);
            } else {
                TextView tv = (TextView) totalTripKicksBar.findViewById(R.id.total_trip_num_kicks);
                kicksEarnedTimer = new KicksEarnedTimer(duration, TEXT_ANIMATION_INTERVAL_MS, tv, kicksEarned, totalTripKicks);
            }
            kicksEarnedTimer.start();
            // Clearing the values and setting the done flag makes the count one-shot per prepared
            // event.
            availableReceiptKicks = null;
            totalTripKicks = null;
            kicksEarned = null;
            isCountingAnimationDone = true;
        }
    }
}

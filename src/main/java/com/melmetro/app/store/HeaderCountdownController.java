/*
 * Drives one countdown to a shared expiry time across any number of header views, showing the
 * days, hours, minutes and seconds left. setExpiryTime must come before startTimer, which starts a
 * one-second ExpiryCountdownTimer whose ticks call updateAll to redraw every live view. When the
 * countdown finishes, resetViews zeroes the views and drops them all. Views are held weakly and
 * de-duplicated by identity, and a view added mid-countdown is drawn at once from the last tick's
 * remainingMillis. The timer also holds the controller weakly and cancels itself once the
 * controller is gone.
 */
package com.melmetro.app.store;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A HeaderCountdownController drives a countdown timer on header views.
 * The HeaderCountdownController handles a collection of headers that will all have the same timer.
 */

public class HeaderCountdownController {
    /**
     * Absolute end time in epoch millis; null means no countdown is set, and startTimer then does
     * nothing.
     */
    public Long expiryTime;
    public ExpiryCountdownTimer timer;

    /**
     * Weak so views dropped by their owners can be collected; cleared entries are skipped when
     * drawing but are removed only by clear or resetViews.
     */
    public ArrayList<WeakReference<View>> headerViews = new ArrayList<>();
    /**
     * Value from the last tick, used to draw views added between ticks; 0 before the first tick.
     */
    public long remainingMillis;

    public HeaderCountdownController() {
    }

    public void clear() {
        // Cancelling first keeps a pending tick from redrawing after the list is emptied;
        // remainingMillis keeps its last value.
        cancelTimer();
        headerViews.clear();
        expiryTime = null;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void startTimer() {
        // only start if we haven't yet and we have a time
        if (expiryTime != null && timer == null) {
            // An expiry already in the past gives length 0, so the timer finishes without counting
            // and resets the views.
            long timerLength = expiryTime - System.currentTimeMillis();
            if (timerLength < 0) {
                timerLength = 0;
            }
            // While this timer exists, later startTimer calls do nothing, so a new expiry only
            // takes effect after cancelTimer.
            timer = new ExpiryCountdownTimer(timerLength, 1000, this);
            timer.start();
        }
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void addHeaderView(View headerView) {
        // Compared by identity, so a view already held is neither redrawn nor added twice.
        for (WeakReference<View> viewRef : headerViews) {
            if (viewRef.get() == headerView) {
                return;
            }
        }
        updateView(headerView, remainingMillis);
        headerViews.add(new WeakReference<>(headerView));
    }

    public void removeHeaderView(View headerView) {
        // Only the first matching entry is removed; a view that isn't held is ignored.
        int removeIndex = -1;
        for (int index = 0; index < headerViews.size(); index++) {
            WeakReference<View> viewRef = headerViews.get(index);
            if (viewRef.get() == headerView) {
                removeIndex = index;
                break;
            }
        }
        if (removeIndex != -1) {
            headerViews.remove(removeIndex);
        }
    }

    public final void updateAll(long millis) {
        remainingMillis = millis;
        for (WeakReference<View> viewRef : headerViews) {
            View headerView = viewRef.get();
            if (headerView != null) {
                updateView(headerView, millis);
            }
        }
    }

    public final void updateView(View headerView, long millis) {
        // Each unit is the whole count minus the larger units already taken: 90061000 ms gives 1
        // day, 1 hour, 1 minute, 1 second, and 3725000 ms gives 0 days, so the day views are
        // hidden and the rest read 01, 02, 05.
        long day = TimeUnit.MILLISECONDS.toDays(millis);
        long hour = TimeUnit.MILLISECONDS.toHours(millis)
                - TimeUnit.DAYS.toHours(day);
        long min = TimeUnit.MILLISECONDS.toMinutes(millis)
                - TimeUnit.DAYS.toMinutes(day)
                - TimeUnit.HOURS.toMinutes(hour);
        long sec = TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.DAYS.toSeconds(day)
                - TimeUnit.HOURS.toSeconds(hour)
                - TimeUnit.MINUTES.toSeconds(min);

        // The tag caches a ViewBinder built on first use, so later calls reuse it; the cast
        // requires any existing tag to be a ViewBinder.
        ViewBinder viewBinder = (ViewBinder) headerView.getTag();
        if (viewBinder == null) {
            viewBinder = new ViewBinder();
            viewBinder.setRootView(headerView);
            headerView.setTag(viewBinder);
        }
        TextView dayView = viewBinder.getTextView(R.id.countdown_day);
        View dayLabel = viewBinder.getTextView(R.id.countdown_label_day);
        View dayColon = viewBinder.findView(R.id.countdown_colon_day);
        TextView hourView = viewBinder.getTextView(R.id.countdown_hour);
        TextView minView = viewBinder.getTextView(R.id.countdown_min);
        TextView secView = viewBinder.getTextView(R.id.countdown_sec);

        if (day < 1) {
            dayView.setVisibility(View.GONE);
            dayLabel.setVisibility(View.GONE);
            dayColon.setVisibility(View.GONE);
        } else {
            dayView.setVisibility(View.VISIBLE);
            dayLabel.setVisibility(View.VISIBLE);
            dayColon.setVisibility(View.VISIBLE);
            dayView.setText(String.format(Locale.getDefault(), "%d", day));
        }
        // Days are unpadded, while hours, minutes and seconds always show two digits.
        hourView.setText(String.format(Locale.getDefault(), "%02d", hour));
        minView.setText(String.format(Locale.getDefault(), "%02d", min));
        secView.setText(String.format(Locale.getDefault(), "%02d", sec));
    }

    /**
     * Runs when the countdown ends: each live view shows 00 for hours, minutes and seconds with
     * the day views hidden, then all views are dropped and the timer cleared so startTimer can run
     * again.
     */
    public final void resetViews() {
        for (WeakReference<View> viewRef : headerViews) {
            View headerView = viewRef.get();
            if (headerView != null) {
                ViewBinder viewBinder = (ViewBinder) headerView.getTag();
                if (viewBinder == null) {
                    viewBinder = new ViewBinder();
                    viewBinder.setRootView(headerView);
                    headerView.setTag(viewBinder);
                }
                TextView dayView = viewBinder.getTextView(R.id.countdown_day);
                View dayLabel = viewBinder.getTextView(R.id.countdown_label_day);
                View dayColon = viewBinder.findView(R.id.countdown_colon_day);
                TextView hourView = viewBinder.getTextView(R.id.countdown_hour);
                TextView minView = viewBinder.getTextView(R.id.countdown_min);
                TextView secView = viewBinder.getTextView(R.id.countdown_sec);

                dayView.setVisibility(View.GONE);
                dayLabel.setVisibility(View.GONE);
                dayColon.setVisibility(View.GONE);
                hourView.setText(String.format(Locale.getDefault(), "%02d", 0));
                minView.setText(String.format(Locale.getDefault(), "%02d", 0));
                secView.setText(String.format(Locale.getDefault(), "%02d", 0));
            }
        }
        headerViews.clear();
        timer = null;
    }

    public static void onTimerTick(HeaderCountdownController timerController, long millisUntilFinished) {
        timerController.updateAll(millisUntilFinished);
    }

    public static void onTimerFinished(HeaderCountdownController timerController) {
        timerController.resetViews();
    }

    public static class ExpiryCountdownTimer extends CountDownTimer {
        /**
         * Weak so a running timer does not keep the controller alive.
         */
        public WeakReference<HeaderCountdownController> controllerRef;
        public ExpiryCountdownTimer(long millisInFuture, long countDownInterval, HeaderCountdownController controller) {
            super(millisInFuture, countDownInterval);
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            HeaderCountdownController controller = controllerRef.get();
            if (controller != null) {
                HeaderCountdownController.onTimerTick(controller, millisUntilFinished);
            } else {
                // The controller has been collected, so ticking stops.
                cancel();
            }
        }

        /**
         * If the controller is already gone, no reset happens.
         */
        @Override public void onFinish() {
            HeaderCountdownController controller = controllerRef.get();
            if (controller != null) {
                HeaderCountdownController.onTimerFinished(controller);
            }
        }
    }
}

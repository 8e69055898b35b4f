/*
 * Drives one shared countdown toward an expiry time and mirrors it into every registered header
 * view, so all copies show the same days, hours, minutes and seconds. The caller sets expiryTs,
 * calls start, and registers or unregisters views as they appear. Each second the private timer
 * calls onTick, which stores the remaining time and redraws every live view; onFinish zeroes the
 * views and drops all registrations. Views and the controller are held through weak references, so
 * neither the list nor the timer keeps them alive.
 */
package com.melmetro.app.store;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Controller class to keep all registered countdown views consistent.
 */
public class PromoTileTimerController {

    /**
     * Boxed so that null means no expiry is set; start does nothing while it is null, and clear
     * resets it to null.
     */
    Long expiryTs;
    private ArrayList<WeakReference<View>> headerViews = new ArrayList<>();
    /**
     * The last value seen by onTick, used to draw a newly registered view at once. It stays 0
     * until the first tick, so early views show 00:00:00 with the day fields hidden.
     */
    long lastMillisUntilFinished;

    private PromoTileTimer timer;

    public PromoTileTimerController() {

    }

    /**
     * Registration is by identity: a view already in the list is ignored, so each view is drawn
     * and stored once.
     */
    public void registerView(View headerView) {
        for (WeakReference<View> headerViewRef : headerViews) {
            if (headerViewRef.get() == headerView) {
                // Timer described by this view already registered
                return;
            }
        }

        // Ensure the view has the timer set correctly from the beginning.
        updateTimer(headerView, lastMillisUntilFinished);

        headerViews.add(new WeakReference<>(headerView));
    }

    /**
     * Removes only the first entry whose referent is this view. Entries whose view was collected
     * stay in the list and are skipped when drawing.
     */
    public void unregisterView(View headerView) {
        for (int i = 0; i < headerViews.size(); i++) {
            WeakReference<View> headerViewRef = headerViews.get(i);
            if (headerViewRef.get() == headerView) {
                headerViews.remove(i);
                break;
            }
        }
    }

    public void setExpiryTs(long expiryTs) {
        this.expiryTs = expiryTs;
    }

    /**
     * Only one timer runs at a time, so a second call while one is running is ignored. A past
     * expiry is clamped to 0 so that the timer finishes at once rather than getting a negative
     * duration; ticks come every 1000 ms.
     */
    public void start() {
        if (expiryTs != null && timer == null) {
            long timeLeft = expiryTs - System.currentTimeMillis();
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            timer = new PromoTileTimer(timeLeft, 1000, this);
            timer.start();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stops the timer and forgets all views and the expiry, so start will not run again until
     * setExpiryTs is called.
     */
    public void clear() {
        stop();
        headerViews.clear();
        expiryTs = null;
    }

    private void onTick(long millisUntilFinished) {
        lastMillisUntilFinished = millisUntilFinished;
        for (WeakReference<View> headerViewRef : headerViews) {
            View headerView = headerViewRef.get();
            if (headerView != null) {
                updateTimer(headerView, millisUntilFinished);
            }
        }
    }

    /**
     * Splits the remaining time into units by subtracting the larger units already counted. For
     * example, 90,061,000 ms gives 1 day, 25 − 24 = 1 hour, 1501 − 1440 − 60 = 1 minute, and
     * 90,061 − 86,400 − 3,600 − 60 = 1 second.
     */
    private void updateTimer(View headerView, long millisUntilFinished) {
        long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(days);
        long mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.DAYS.toMinutes(days) - TimeUnit.HOURS.toMinutes(hours);
        long secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(mins);

        // The ViewHolder is cached in the view's tag so the child lookups happen once per view;
        // the first draw creates and stores it.
        ViewHolder headerViewHolder = (ViewHolder) headerView.getTag();
        if (headerViewHolder == null) {
            headerViewHolder = new ViewHolder();
            headerViewHolder.populate(headerView);
            headerView.setTag(headerViewHolder);
        }

        TextView countDownDay = headerViewHolder.getTextView(R.id.countdown_day);
        TextView countDownLabelDay = headerViewHolder.getTextView(R.id.countdown_label_day);
        View countDownColonDay = headerViewHolder.getView(R.id.countdown_colon_day);
        TextView countDownHour = headerViewHolder.getTextView(R.id.countdown_hour);
        TextView countDownMin = headerViewHolder.getTextView(R.id.countdown_min);
        TextView countDownSec = headerViewHolder.getTextView(R.id.countdown_sec);

        // Under a full day, the day number, its label and its colon are hidden, leaving hh:mm:ss.
        // Otherwise the day count is shown unpadded, while the other fields are always zero-padded
        // to two digits.
        if (days < 1) {
            countDownDay.setVisibility(View.GONE);
            countDownLabelDay.setVisibility(View.GONE);
            countDownColonDay.setVisibility(View.GONE);
        } else {
            countDownDay.setVisibility(View.VISIBLE);
            countDownLabelDay.setVisibility(View.VISIBLE);
            countDownColonDay.setVisibility(View.VISIBLE);
            countDownDay.setText(String.format("%d", days));
        }
        countDownHour.setText(String.format("%02d", hours));
        countDownMin.setText(String.format("%02d", mins));
        countDownSec.setText(String.format("%02d", secs));
    }

    /**
     * Draws the finished state (day fields hidden, all other fields 00) on every live view, then
     * drops every registration and the timer so that start can run again.
     */
    private void onFinish() {
        for (WeakReference<View> headerViewRef : headerViews) {
            View headerView = headerViewRef.get();
            if (headerView != null) {
                ViewHolder headerViewHolder = (ViewHolder) headerView.getTag();
                if (headerViewHolder == null) {
                    headerViewHolder = new ViewHolder();
                    headerViewHolder.populate(headerView);
                    headerView.setTag(headerViewHolder);
                }

                TextView countDownDay = headerViewHolder.getTextView(R.id.countdown_day);
                TextView countDownLabelDay = headerViewHolder.getTextView(R.id.countdown_label_day);
                View countDownColonDay = headerViewHolder.getView(R.id.countdown_colon_day);
                TextView countDownHour = headerViewHolder.getTextView(R.id.countdown_hour);
                TextView countDownMin = headerViewHolder.getTextView(R.id.countdown_min);
                TextView countDownSec = headerViewHolder.getTextView(R.id.countdown_sec);

                countDownDay.setVisibility(View.GONE);
                countDownLabelDay.setVisibility(View.GONE);
                countDownColonDay.setVisibility(View.GONE);
                countDownHour.setText(String.format("%02d", 0));
                countDownMin.setText(String.format("%02d", 0));
                countDownSec.setText(String.format("%02d", 0));
            }
        }

        headerViews.clear();
        timer = null;

    }

    /**
     * Static, with a weak reference, so a pending timer does not keep the controller alive; if the
     * controller has been collected, the next tick cancels the timer.
     */
    private static class PromoTileTimer extends CountDownTimer {

        private WeakReference<PromoTileTimerController> timerControllerRef;

        public PromoTileTimer(long millisInFuture, long countDownInterval, PromoTileTimerController timerController) {
            super(millisInFuture, countDownInterval);
            this.timerControllerRef = new WeakReference<>(timerController);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timerControllerRef.get() != null) {
                timerControllerRef.get().onTick(millisUntilFinished);
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            if (timerControllerRef.get() != null) {
                timerControllerRef.get().onFinish();
            }
        }
    }
}

/*
 * Counts down to expiryTs and writes the remaining days, hours, minutes and seconds into every
 * registered header view once a second. setExpiryTs must be called before start, and views can be
 * registered at any time; they are held weakly. stop cancels the timer but keeps the views, and
 * clear resets everything. When the countdown ends the view list is emptied, so views must be
 * registered again for a later run.
 */
package com.melmetro.app.newUserBonusFlow;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Controller for countdown timer for new user scan bonus
 * 
 */
public class NewUserScanBonusHeaderTimerController {

	/**
	 * Absolute time in milliseconds, compared with System.currentTimeMillis; while it is null,
	 * start does nothing.
	 */
	Long expiryTs;
	
	private NewUserScanBonusHeaderTimer timer;
	
	private ArrayList<WeakReference<View>> headerViews = new ArrayList<WeakReference<View>>();
	
	/**
	 * Registering the same view twice is ignored (compared by identity); cleared references are
	 * not removed here.
	 */
	public void registerView(View headerView) {
		for (WeakReference<View> headerViewRef : headerViews) {
			if (headerViewRef.get() == headerView) {
				return;
			}
		}
		
		headerViews.add(new WeakReference<View>(headerView));
	}
	
	public void setExpiryTs(long expiryTs) {
		this.expiryTs = expiryTs;
	}
	
	/**
	 * Does nothing if no expiry is set or a timer is already running. An expiry in the past is
	 * clamped to 0 left, and ticks come every 1000 ms.
	 */
	public void start() {
		if (expiryTs != null && timer == null) {
			long timeLeft = expiryTs.longValue() - System.currentTimeMillis();
			if (timeLeft < 0) {
				timeLeft = 0;
			}
			
			timer = new NewUserScanBonusHeaderTimer(timeLeft, 1000, this);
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
	 * After clear, start does nothing until setExpiryTs is called again.
	 */
	public void clear() {
		stop();
		headerViews.clear();
		expiryTs = null;
	}
	
	public void onTick(long millisUntilFinished) {
		// loop through headers
		for (WeakReference<View> headerViewRef : headerViews) {
			View headerView = headerViewRef.get();
			if (headerView != null) {
				// Each unit subtracts the larger ones. For example, 93,784,000 ms gives 1 day,
				// 26−24 = 2 hours, 1563−1440−120 = 3 minutes and 93784−86400−7200−180 = 4 seconds.
				long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
				long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(days);
				long mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.DAYS.toMinutes(days) - TimeUnit.HOURS.toMinutes(hours);
				long secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.DAYS.toSeconds(days) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(mins);
				
				// The ViewHolder is kept in the view's tag, so each view is populated only on its
				// first update.
				ViewHolder headerViewHolder = (ViewHolder) headerView.getTag();
				if (headerViewHolder == null) {
					headerViewHolder = new ViewHolder();
					headerViewHolder.populate(headerView);
					headerView.setTag(headerViewHolder);
				}
				TextView countDownDay = headerViewHolder.getTextView(R.id.countdown_day);
				TextView countDownLabelDay = headerViewHolder.getTextView(R.id.countdown_label_day);
				TextView countDownColonDay = headerViewHolder.getTextView(R.id.countdown_colon_day);
				TextView countDownHour = headerViewHolder.getTextView(R.id.countdown_hour);
				TextView countDownMin = headerViewHolder.getTextView(R.id.countdown_min);
				TextView countDownSec = headerViewHolder.getTextView(R.id.countdown_sec);
				// if 0 days, don't show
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
		}
	}
	
	/**
	 * Hides the day fields and shows 00 for the rest. It then drops every view and the timer
	 * reference, so a later start can create a new timer.
	 */
	public void onFinish() {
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
				TextView countDownColonDay = headerViewHolder.getTextView(R.id.countdown_colon_day);
				TextView countDownHour = headerViewHolder.getTextView(R.id.countdown_hour);
				TextView countDownMin = headerViewHolder.getTextView(R.id.countdown_min);
				TextView countDownSec = headerViewHolder.getTextView(R.id.countdown_sec);
				// to 0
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
	 * Static and holding the controller weakly, so a running timer does not keep the controller in
	 * memory. If the controller is gone, the next tick cancels the timer.
	 */
	private static class NewUserScanBonusHeaderTimer extends CountDownTimer {

		private WeakReference<NewUserScanBonusHeaderTimerController> timerControllerRef;
		
		public NewUserScanBonusHeaderTimer(long millisInFuture,
				long countDownInterval,
				NewUserScanBonusHeaderTimerController timerController) {
			super(millisInFuture, countDownInterval);
			timerControllerRef = new WeakReference<NewUserScanBonusHeaderTimerController>(timerController);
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
			// If the controller has been collected, finishing does nothing.
			if (timerControllerRef.get() != null) {
				timerControllerRef.get().onFinish();
			}
		}
		
	}
}

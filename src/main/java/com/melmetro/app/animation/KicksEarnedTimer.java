/*
 * Counts a TextView up to a final kick total while the timer runs. Each tick shows the total minus
 * the share of coinsEarned not yet animated, and onFinish shows the exact total. The view is held
 * weakly so the timer does not keep it alive; once it is gone, the timer cancels itself and drops
 * the reference.
 */
package com.melmetro.app.animation;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class KicksEarnedTimer extends CountDownTimer {

	private int coinsEarned;
	private WeakReference<TextView> textViewWeakReference;
	private int totalKicks;
	private long animationDuration;
	
	
	public KicksEarnedTimer(long millisInFuture, long countDownInterval,
			TextView textView, int coinsEarned, int totalKicks) {
		super(millisInFuture, countDownInterval);
		
		textViewWeakReference = new WeakReference<TextView>(textView);
		this.coinsEarned = coinsEarned;
		this.totalKicks = totalKicks;
		this.animationDuration = millisInFuture;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (textViewWeakReference == null || textViewWeakReference.get() == null){
			this.cancel();
			textViewWeakReference = null;
		} else {
			TextView textView = textViewWeakReference.get();
		
			// Example: totalKicks 100, coinsEarned 20 and a 1000 ms run; with 250 ms left the
			// fraction is 0.25, so 5 coins remain and the text shows 95.
			float timePercentage = (float) millisUntilFinished /  (float) animationDuration;
			float coinsAnimatedLeft = coinsEarned * timePercentage;
			
			textView.setText(String.valueOf((int) (totalKicks - coinsAnimatedLeft)));
		}

	}

	@Override
	public void onFinish() {
		if (textViewWeakReference != null && textViewWeakReference.get() != null) {
			TextView textView = textViewWeakReference.get();
			textView.setText(String.valueOf(totalKicks));
		}

		textViewWeakReference = null;
	}

}

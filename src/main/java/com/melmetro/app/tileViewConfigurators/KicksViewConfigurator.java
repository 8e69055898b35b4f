/*
 * Builds one summary row and keeps it for reuse; the row shows walk-in, scan and buy-and-collect
 * kick states plus a kicks-earned-today number. setData stores counts, flags and deep links, and
 * both setData and getFeedRow run populateView, which gives each kind a state with kicksEarnedType
 * and styles it through populateKicksView. A walk-in animation takes two calls in order:
 * prepareForWalkinAnimation hides the walk-in icon and check and blanks the number, then
 * animateCheckAndKicksEarnedNumber grows the check and counts the number up with KicksEarnedTimer.
 * Taps go through KicksViewClickListener to kicksViewTapped, which logs an event and dispatches
 * the section's link.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;

import java.lang.ref.WeakReference;

public class KicksViewConfigurator extends TileConfigurator {
	
	private static final int CHECK_GROW_DURATION = 200;
	/**
	 * The check mark grows from 85% to full size, scaled about its centre.
	 */
	public static final float CHECK_GROW_INITIAL_SCALE = 0.85f;
	
	/**
	 * The count-up runs 10 ms per kick earned, capped at 1500 ms; for example, 50 kicks take 500
	 * ms and 400 kicks take 1500 ms.
	 */
	private static final int MAX_TEXT_ANIMATION_TIME_MS = 1500;
	private static final int TEXT_ANIMATION_INTERVAL_MS = 10;

	/**
	 * Margins in dips for the kicks-earned label; the right one is later widened by the measured
	 * width of the number.
	 */
	private static final int KICKS_EARNED_LABEL_TOP_MARGIN = 14;
	private static final int KICKS_EARNED_LABEL_BASE_RIGHT_MARGIN = 40;

	
	private FrameConfigurator frameConfigurator;
	
	/**
	 * The single summary view, inflated on the first getFeedRow call and returned by every later
	 * call; while it is null, the methods that touch views skip that work.
	 */
	private FrameLayout kickSummaryView;
	
	/**
	 * Values from setData. Until it is called they are all zero or false, which gives walk-in,
	 * scan and buy-and-collect the gray default state.
	 */
	private int walkinKicksAvailable = 0;
	private int walkinKicksTotal = 0;
	private boolean walkedInToday = false;
	private int scanKicksAvailable = 0;
	private int scanKicksTotal = 0;
	private boolean scannedToday = false;
	private boolean hasBNC = false;
	private int kicksEarnedToday = 0;
	
	private String walkinLink;
	private String scanLink;
	private String bncLink;
		
	/**
	 * Held weakly so this configurator does not keep the dispatcher alive; once it is collected, a
	 * tap only logs.
	 */
	private WeakReference<URLDispatcher> urlDispatcherRef;

	private UserAccount userAccount;

	/**
	 * True from prepareForWalkinAnimation until animateCheckAndKicksEarnedNumber, so any
	 * repopulation in between keeps the walk-in check hidden and the number blank.
	 */
	private boolean isInWalkinAnimation;

	
	public KicksViewConfigurator(Context context, UserEventLogger userEventLogger, 
								 UserEventListViewCoordinator userEventListViewCoordinator,
								 FrameConfigurator frameConfigurator, URLDispatcher urlDispatcher,
								 UserAccount userAccount) {
		super(context, userEventLogger, userEventListViewCoordinator);
		this.frameConfigurator = frameConfigurator;
		urlDispatcherRef = new WeakReference<URLDispatcher>(urlDispatcher);
		this.userAccount = userAccount;
	}
	
	
	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int rowIndex, int sectionIndex, int rowIndexInSection, View rowView, ViewGroup parent) {
		// rowView is ignored: the same view instance is returned on every call and is restyled
		// from the stored fields each time.
		if (this.kickSummaryView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this.context);
			
			FrameLayout kickSummaryView = (FrameLayout)layoutInflater.inflate(R.layout.store_details_kicks_view, parent, false);
			
			// The ViewHolder stored as the tag is how every other method looks up child views.
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.populate(kickSummaryView);
			kickSummaryView.setTag(viewHolder);
			this.kickSummaryView = kickSummaryView;
			
			// buy-and-collect kicks are only shown for country id 1
			if (userAccount.getCountry().intValue() != 1) {
				kickSummaryView.findViewById(R.id.kicks_summary_bnc_view).setVisibility(View.GONE);
			}
		}
		
		populateView();
		
		return this.kickSummaryView;
	}
	
	/**
	 * Stores every field, then repopulates at once if the view exists; otherwise the values wait
	 * for the first getFeedRow.
	 */
	public void setData(int walkinKicksAvailable, int walkinKicksTotal, boolean walkedInToday,
						int scanKicksAvailable, int scanKicksTotal, boolean scannedToday,
						boolean hasBNC,
						int kicksEarnedToday,
						String walkinLink, String scanLink, String bncLink) {
		this.walkinKicksAvailable = walkinKicksAvailable;
		this.walkinKicksTotal = walkinKicksTotal;
		this.walkedInToday = walkedInToday;
		
		this.scanKicksAvailable = scanKicksAvailable;
		this.scanKicksTotal = scanKicksTotal;
		this.scannedToday = scannedToday;
		
		this.hasBNC = hasBNC;
		
		this.kicksEarnedToday = kicksEarnedToday;
		
		this.walkinLink = walkinLink;
		this.scanLink = scanLink;
		this.bncLink = bncLink;
		
		populateView();
	}
	
	/**
	 * Returns the walk-in check frame's x and y in window coordinates, or null when no view has
	 * been inflated yet.
	 */
	public int[] walkinCheckmarkLocationInWindow() {
		int[] locationInWindow = new int[2];
		
		if (this.kickSummaryView == null) {
			locationInWindow = null;
		} else {
			ViewHolder viewHolder = (ViewHolder)kickSummaryView.getTag();		
			FrameLayout walkinCheckFrameLayout = viewHolder.getFrameLayout(R.id.kick_summary_walkin_check);
			walkinCheckFrameLayout.getLocationInWindow(locationInWindow);
		}
		
		return locationInWindow;
	}
	
	/**
	 * Width and height in pixels of the walk-in check frame, or null before inflation; both are 0
	 * until the frame has been laid out.
	 */
	public int[] walkinCheckmarkDimensions() {
		int[] dimensions = new int[2];
		
		if (this.kickSummaryView == null) {
			dimensions = null;
		} else {
			ViewHolder viewHolder = (ViewHolder)kickSummaryView.getTag();		
			FrameLayout walkinCheckFrameLayout = viewHolder.getFrameLayout(R.id.kick_summary_walkin_check);
			dimensions[0] = walkinCheckFrameLayout.getWidth();
			dimensions[1] = walkinCheckFrameLayout.getHeight();
		}
		
		return dimensions;
	}

	/**
	 * First step of the walk-in animation. The new kicksEarnedToday is stored without
	 * repopulating, so the number stays blank until the timer writes it. If the view does not
	 * exist yet, the flag makes the first populateView apply the same reset.
	 */
	public void prepareForWalkinAnimation(int kicksEarnedToday) {
		isInWalkinAnimation = true;
		
		if (this.kickSummaryView != null) {
			configureViewForAnimation();
		}
		this.kicksEarnedToday = kicksEarnedToday;
	}

	public void animateCheckAndKicksEarnedNumber(int kicksEarned) {
		// Clearing the flag first means a later populateView restores normal walk-in styling.
		isInWalkinAnimation = false;

		if (this.kickSummaryView != null) {
			ViewHolder viewHolder = (ViewHolder)kickSummaryView.getTag();
			TextView kickAmountLabel = viewHolder.getTextView(R.id.kicks_earned_amount);
			FrameLayout walkinKicksTotalCheck = viewHolder.getFrameLayout(R.id.kick_summary_walkin_check);
			
			// animate walkin check mark
			ScaleAnimation checkGrowAnimation = new ScaleAnimation(CHECK_GROW_INITIAL_SCALE, 1.0f,
					   											   CHECK_GROW_INITIAL_SCALE, 1.0f,
					                                               Animation.RELATIVE_TO_SELF, 0.5f,
					                                               Animation.RELATIVE_TO_SELF, 0.5f);
			checkGrowAnimation.setDuration(CHECK_GROW_DURATION);
			checkGrowAnimation.setInterpolator(new AccelerateInterpolator());
			// Keeps the final full-size scale after the 200 ms run ends.
			checkGrowAnimation.setFillAfter(true);
			
			walkinKicksTotalCheck.startAnimation(checkGrowAnimation);
			walkinKicksTotalCheck.setVisibility(View.VISIBLE);
			
			int kicksEarnedType = kicksEarnedType(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
			// State 3 means the walk-in total and available counts are both above zero and a
			// walk-in happened today. The more label is shown here because populateKicksView held
			// it back during the animation.
			if (kicksEarnedType == 3) {
				TextView moreWalkinLabel = viewHolder.getTextView(R.id.walkin_more_label);
				moreWalkinLabel.setVisibility(View.VISIBLE);
			}
			
			// animate kicks earned today number
			kickAmountLabel.setText(String.valueOf(kicksEarnedToday - kicksEarned));
			
			// The label starts at kicksEarnedToday - kicksEarned and the timer counts up to
			// kicksEarnedToday; with 120 today and 20 earned, it starts at 100 and runs for 200
			// ms.
			long numberAnimationTime = Math.min(MAX_TEXT_ANIMATION_TIME_MS, kicksEarned * TEXT_ANIMATION_INTERVAL_MS);
			KicksEarnedTimer kicksEarnedTimer = new KicksEarnedTimer(numberAnimationTime, TEXT_ANIMATION_INTERVAL_MS, kickAmountLabel, kicksEarned);
			kicksEarnedTimer.start();
		}
	}
	
	/**
	 * Puts the walk-in section into its pre-animation look. The number is blank, the earned view
	 * is visible and the icon is removed. The check frame is made invisible so it keeps its space
	 * for the grow animation, and the more label is removed.
	 */
	private void configureViewForAnimation() {
		ViewHolder viewHolder = (ViewHolder)kickSummaryView.getTag();
		ImageView walkinIcon = viewHolder.getImageView(R.id.kick_summary_walkin_icon);
		FrameLayout walkinKicksTotalCheck = viewHolder.getFrameLayout(R.id.kick_summary_walkin_check);
		View kicksEarnedView = viewHolder.getView(R.id.kicks_earned_view);
		TextView kickAmountLabel = viewHolder.getTextView(R.id.kicks_earned_amount);
		TextView moreWalkinLabel = viewHolder.getTextView(R.id.walkin_more_label);
		
		// reset kicks earned number
		kickAmountLabel.setText("");
		
		// configure walkin check mark
		kicksEarnedView.setVisibility(View.VISIBLE);
		walkinIcon.setVisibility(View.GONE);
		walkinKicksTotalCheck.setVisibility(View.INVISIBLE);
		moreWalkinLabel.setVisibility(View.GONE);
	}
	
	private void populateView() {
		
		if (this.kickSummaryView != null) {
			ViewHolder viewHolder = (ViewHolder)kickSummaryView.getTag();
			
			FrameLayout walkinFrameLayout = viewHolder.getFrameLayout(R.id.kicks_summary_walkin_view);
			TextView walkinKickAmountLabel = viewHolder.getTextView(R.id.kick_summary_walkin_kick_amount);
			TextView walkinKicksLabel = viewHolder.getTextView(R.id.kick_summary_walkin_kicks_label);
			TextView walkinTypeLabel = viewHolder.getTextView(R.id.kick_summary_walkins_label);
			ImageView walkinIcon = viewHolder.getImageView(R.id.kick_summary_walkin_icon);
			FrameLayout walkinKicksTotalCheck = viewHolder.getFrameLayout(R.id.kick_summary_walkin_check);
			TextView moreWalkinLabel = viewHolder.getTextView(R.id.walkin_more_label);
			// The total count is passed first, then the available count, so a total of 0 gives
			// state 1 whatever is available.
			int walkinKicksEarnedType = kicksEarnedType(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
			
			// 112, 113 and 114 are passed as the logged element for walk-in, scan and
			// buy-and-collect taps.
			populateKicksView(walkinFrameLayout, walkinKickAmountLabel, walkinKicksLabel, walkinTypeLabel, walkinIcon, walkinKicksTotalCheck, moreWalkinLabel,
							  walkinKicksAvailable, walkinKicksEarnedType,
							  R.drawable.walkin_gray, R.drawable.walkin_blue, 
							  112, walkinLink);


			FrameLayout scanFrameLayout = viewHolder.getFrameLayout(R.id.kicks_summary_scan_view);
			TextView scanKickAmountLabel = viewHolder.getTextView(R.id.kick_summary_scan_kick_amount);
			TextView scanKicksLabel = viewHolder.getTextView(R.id.kick_summary_scan_kicks_label);
			TextView scanTypeLabel = viewHolder.getTextView(R.id.kick_summary_scans_label);
			ImageView scanIcon = viewHolder.getImageView(R.id.kick_summary_scan_icon);
			FrameLayout scanKicksTotalCheck = viewHolder.getFrameLayout(R.id.kick_summary_scan_check);
			TextView moreScanLabel = viewHolder.getTextView(R.id.scan_more_label);
			int scanKicksEarnedType = kicksEarnedType(scanKicksTotal, scanKicksAvailable, scannedToday);
			
			populateKicksView(scanFrameLayout, scanKickAmountLabel, scanKicksLabel, scanTypeLabel, scanIcon, scanKicksTotalCheck, moreScanLabel, 
							  scanKicksAvailable, scanKicksEarnedType,
							  R.drawable.scan_gray, R.drawable.scan_blue,
							  113, scanLink);


			FrameLayout bncFrameLayout = viewHolder.getFrameLayout(R.id.kicks_summary_bnc_view);
			// Buy-and-collect has no amount label or more label, so both are null and
			// populateKicksView skips them. Its state is only 2 or 1, taken from hasBNC.
			TextView bncKickAmountLabel = null;
			TextView bncKicksLabel = viewHolder.getTextView(R.id.kick_summary_bnc_kicks_label);
			TextView bncTypeLabel =  viewHolder.getTextView(R.id.kick_summary_bnc_label);
			ImageView bncIcon = viewHolder.getImageView(R.id.kick_summary_bnc_icon);
			FrameLayout bncKicksTotalCheck = viewHolder.getFrameLayout(R.id.kick_summary_bnc_check);
			TextView moreBNCLabel = null;
			int bncKicksEarnedType = this.hasBNC ? 2 : 1;
			
			populateKicksView(bncFrameLayout, bncKickAmountLabel, bncKicksLabel, bncTypeLabel, bncIcon, bncKicksTotalCheck, moreBNCLabel,
							  0, bncKicksEarnedType,
							  R.drawable.purchase_gray, R.drawable.purchase_blue,
							  114, bncLink);
			
			View kicksEarnedView = viewHolder.getView(R.id.kicks_earned_view);
			TextView kicksEarnedAmountLabel = viewHolder.getTextView(R.id.kicks_earned_amount);
			
			// The label's right margin leaves room for the number beside it: the measured text
			// width plus 40 dips, with a 14-dip top margin. At 0 or below, the whole earned view
			// is hidden and the amount is reset to 0.
			if (kicksEarnedToday > 0) {
				TextView kicksEarnedLabel = viewHolder.getTextView(R.id.kicks_earned_label);			
				float textWidth = getTextWidth(kicksEarnedLabel, String.valueOf(kicksEarnedToday));
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)kicksEarnedLabel.getLayoutParams();				
				layoutParams.setMargins(0,
						FrameConfigurator.dipsToPixels(KICKS_EARNED_LABEL_TOP_MARGIN, context),
						(int)textWidth + FrameConfigurator.dipsToPixels(KICKS_EARNED_LABEL_BASE_RIGHT_MARGIN, context),
						0);
				kicksEarnedLabel.setLayoutParams(layoutParams);
				kicksEarnedAmountLabel.setText(String.valueOf(kicksEarnedToday));
				kicksEarnedView.setVisibility(View.VISIBLE);
			} else {
				kicksEarnedAmountLabel.setText("0");
				kicksEarnedView.setVisibility(View.GONE);
			}
			
			// This runs after the sections are styled because populateKicksView would otherwise
			// show the walk-in icon or check again in the middle of an animation.
			if (isInWalkinAnimation) {
				configureViewForAnimation();
			}
		}
	}
	
	/**
	 * Styles one section by state. States 2 and 5 are blue with the enabled icon, state 3 is blue
	 * with the check and more label, state 4 is gray with the check, and any other value is fully
	 * gray with the disabled icon. Every case installs a new click listener carrying the state, so
	 * taps log it.
	 */
	private void populateKicksView(
			FrameLayout kicksSummaryFrameLayout,
			TextView kickAmountLabel, 
			TextView kicksLabel, 
			TextView typeLabel, 
			ImageView typeIcon, 
			FrameLayout typeCheck, 
			TextView moreLabel, 
			int kickAmount, 
			int kicksEarnedType,
			int disabledIconResource, 
			int enabledIconResource,
			int action,
			String deepLink
			) {
		
		switch (kicksEarnedType) {
		case 2:
		case 5:
			if (kickAmountLabel != null) {
				kickAmountLabel.setText(String.valueOf(kickAmount));
				kickAmountLabel.setTextColor(context.getResources().getColor(R.color.blue_0_152_214));
			}
			kicksLabel.setTextColor(context.getResources().getColor(R.color.blue_0_152_214));
			typeLabel.setTextColor(context.getResources().getColor(R.color.gray_122_133_141));
			typeIcon.setImageResource(enabledIconResource);
			typeIcon.setVisibility(View.VISIBLE);
			typeCheck.setVisibility(View.GONE);
			kicksSummaryFrameLayout.setOnClickListener(new KicksViewClickListener(this, action, kicksEarnedType, deepLink));
			if (moreLabel != null) {
				moreLabel.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (kickAmountLabel != null) {
				kickAmountLabel.setText(String.valueOf(kickAmount));
				kickAmountLabel.setTextColor(context.getResources().getColor(R.color.blue_0_152_214));
			}
			kicksLabel.setTextColor(context.getResources().getColor(R.color.blue_0_152_214));
			typeLabel.setTextColor(context.getResources().getColor(R.color.gray_122_133_141));
			typeIcon.setVisibility(View.GONE);
			typeCheck.setVisibility(View.VISIBLE);
			kicksSummaryFrameLayout.setOnClickListener(new KicksViewClickListener(this, action, kicksEarnedType, deepLink));
			if (moreLabel != null) {
				// During a walk-in animation the walk-in more label stays hidden until
				// animateCheckAndKicksEarnedNumber shows it; the scan section (113) is not
				// affected.
				if (!isInWalkinAnimation || action != 112) {
					moreLabel.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 4:
			if (kickAmountLabel != null) {
				kickAmountLabel.setText(String.valueOf(kickAmount));
				kickAmountLabel.setTextColor(context.getResources().getColor(R.color.gray_181_186_195));
			}
			kicksLabel.setTextColor(context.getResources().getColor(R.color.gray_181_186_195));
			typeLabel.setTextColor(context.getResources().getColor(R.color.gray_122_133_141));
			typeIcon.setVisibility(View.GONE);
			typeCheck.setVisibility(View.VISIBLE);
			kicksSummaryFrameLayout.setOnClickListener(new KicksViewClickListener(this, action, kicksEarnedType, deepLink));
			if (moreLabel != null) {
				moreLabel.setVisibility(View.GONE);
			}
			break;
		default:
			if (kickAmountLabel != null) {
				kickAmountLabel.setText(String.valueOf(kickAmount));
				kickAmountLabel.setTextColor(context.getResources().getColor(R.color.gray_181_186_195));
			}
			kicksLabel.setTextColor(context.getResources().getColor(R.color.gray_181_186_195));
			typeLabel.setTextColor(context.getResources().getColor(R.color.gray_181_186_195));
			typeIcon.setImageResource(disabledIconResource);
			typeIcon.setVisibility(View.VISIBLE);
			typeCheck.setVisibility(View.GONE);
			kicksSummaryFrameLayout.setOnClickListener(new KicksViewClickListener(this, action, kicksEarnedType, deepLink));
			if (moreLabel != null) {
				moreLabel.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Static and holding a weak reference, so a listener held by the view does not keep the
	 * configurator alive; once the configurator is collected, taps do nothing.
	 */
	private static class KicksViewClickListener implements View.OnClickListener {
		private WeakReference<KicksViewConfigurator> configuratorRef;
		private int element;
		private int kicksEarnedState;
		private String sklink;
		
		public KicksViewClickListener(KicksViewConfigurator kicksViewConfigurator, int action, int kicksEarnedState, String sklink) {
			configuratorRef = new WeakReference<KicksViewConfigurator>(kicksViewConfigurator);
			this.element = action;
			this.kicksEarnedState = kicksEarnedState;
			this.sklink = sklink;
		}
		
		@Override
		public void onClick(View v) {
			KicksViewConfigurator configurator = configuratorRef.get();
			if (configurator != null) {
				configurator.kicksViewTapped(this.element, this.kicksEarnedState, this.sklink);
			}
		}
	}
	
	/**
	 * Pixel width of the text drawn with the TextView's current paint; 0 for null text.
	 */
	private float getTextWidth(TextView textView, String text) {
		float width = 0;
		
		if (text != null) {
			Paint paint = textView.getPaint();
			width = paint.measureText(text);
		}
		
		return width;
	}
	
	/**
	 * Maps counts to a state: 1 when the total is 0 or less. Otherwise it is 3 or 2 when the
	 * unredeemed count is above 0 (earned today or not), and 4 or 5 when it is not. Example: total
	 * 3, unredeemed 0, earned today gives 4.
	 */
	private int kicksEarnedType(int totalKicksAvailable, int totalKicksUnredeemed, boolean earnedToday) {
		if (totalKicksAvailable > 0) {
			if (totalKicksUnredeemed > 0) {
				return earnedToday ? 3 : 2;
			} else {
				return earnedToday ? 4 : 5;
			}
		} else {
			return 1;
		}
	}
	
	/**
	 * True unless the walk-in and scan totals are both 0 or less and hasBNC is false; the
	 * available counts and the today flags never change the result.
	 */
	public boolean hasAvailableKicks() {
		int walkinKicksEarnedType = kicksEarnedType(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
		int scanKicksEarnedType = kicksEarnedType(scanKicksTotal, scanKicksAvailable, scannedToday);
		int bncKicksEarnedType = this.hasBNC ? 2 : 1;
		
		return (walkinKicksEarnedType != 1 ||
				scanKicksEarnedType != 1 ||
				bncKicksEarnedType != 1);
	}
	
	/**
	 * Logs the tap with action 4, the section's element and its state before dispatching, so the
	 * event is logged even when there is no link or dispatcher.
	 */
	private void kicksViewTapped(int element, int kicksEarnedState, String sklink) {
		SKAPI.ClientLogRecord clientLog = new SKAPI.ClientLogRecord();
		clientLog.element = element;
		clientLog.action = 4;
		clientLog.kicksEarnedState = kicksEarnedState;
		this.userEventLogger.detectedEvent(clientLog);
		
		URLDispatcher urlDispatcher = urlDispatcherRef.get();
		if (urlDispatcher != null) {
			if (sklink != null) {
				urlDispatcher.dispatchURL(sklink);
			}
		}
	}
	
	/**
	 * An inner, non-static class, so every tick reads the configurator's current kicksEarnedToday
	 * field.
	 */
	public class KicksEarnedTimer extends CountDownTimer {
		private WeakReference<TextView> textViewWeakReference;
		private int coinsEarned;
		private long animationDuration;
		
		public KicksEarnedTimer(long millisInFuture, long countDownInterval,
				TextView textView, int coinsEarned) {
			super(millisInFuture, countDownInterval);
			this.textViewWeakReference = new WeakReference<TextView>(textView);
			this.coinsEarned = coinsEarned;
			this.animationDuration = millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// If the label has been collected, the countdown stops and the reference is dropped,
			// so onFinish writes nothing.
			if (this.textViewWeakReference == null || this.textViewWeakReference.get() == null) {
				this.cancel();
				this.textViewWeakReference = null;
			} else {
				TextView textView = this.textViewWeakReference.get();
				// Shows the total minus the share of coinsEarned still to go, truncated to int;
				// with 120 today, 20 earned and 100 of 200 ms left, this gives 120 - 20 * 0.5 =
				// 110.
				textView.setText(String.valueOf((int) (kicksEarnedToday - coinsEarned * ((float)millisUntilFinished / animationDuration))));
			}
		}

		@Override
		public void onFinish() {
			// Writes the exact final value, since the last tick may not land on zero time
			// remaining.
			if (this.textViewWeakReference != null && this.textViewWeakReference.get() != null) {
				TextView textView = this.textViewWeakReference.get();
				textView.setText(String.valueOf(kicksEarnedToday));
			}
			this.textViewWeakReference = null;
		}
	}
}

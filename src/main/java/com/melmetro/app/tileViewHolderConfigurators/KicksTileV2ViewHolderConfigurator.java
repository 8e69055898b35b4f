/*
 * Builds a store-details kicks summary tile in a recycler view from values pushed in through
 * setData: walk-in, scan, purchases and receipt rows plus a "kicks earned" counter.
 * onBindViewHolder turns each row's numbers or flags into a state code, then populateKicksView
 * styles that row's icon, amount, check and "more" label, attaches event logging, and sets a click
 * listener that sends the row's link through the URLDispatcher. The bound holder is kept so later
 * calls can reach the views. A walk-in runs prepareForWalkinAnimation first, which blanks the
 * walk-in views and sets isInWalkinAnimation; then animateCheckAndKicksEarnedNumber or
 * configureCellForFailedWalkin clears the flag. The scan pulse glow restarts from onAnimationEnd
 * until stopScanPulseAnimation nulls pulseAnimation.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.animation.KicksEarnedTimer;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class KicksTileV2ViewHolderConfigurator extends ViewHolderConfigurator implements Animation.AnimationListener {
	
	/**
	 * The walk-in check grows from 0.85 to full scale in this many milliseconds.
	 */
	private static final int CHECK_GROW_DURATION = 200;
	/**
	 * The earned-count animation lasts min(1500, coinsEarned * 10) ms, so 50 coins take 500 ms and
	 * 200 coins are capped at 1500 ms.
	 */
	private static final int MAX_TEXT_ANIMATION_TIME_MS = 1500;
	private static final int TEXT_ANIMATION_INTERVAL_MS = 10;
	public static final float CHECK_GROW_INITIAL_SCALE = 0.85F;
	
	private static final float PULSE_GLOW_MIN_OPACITY = 0.0F;
	private static final float PULSE_GLOW_MAX_OPACITY = 0.7F;
	private static final float PULSE_GLOW_MIN_SCALE = 1.0F;
	private static final float PULSE_GLOW_MAX_SCALE = 1.4F;
	/**
	 * These base timings are divided by speedCoefficient, so at the 0.5 used for the scan pulse
	 * the grow delay becomes 200 ms and the grow and fade each become 800 ms.
	 */
	private static final int PULSE_GLOW_GROW_DURATION = 400;
	private static final int PULSE_GLOW_FADE_DURATION = 400;
	private static final int PULSE_GLOW_BUFFER_INTERVAL = 1;
	private static final int PULSE_GLOW_GROW_DELAY = 100;
	private static final float PULSE_ANCHOR_RELATIVE_POS = 0.5F;
	private static final int PULSE_GLOW_START_OFFSET = 1500;
	/**
	 * Applied in dp to the scan "more" label only when the device locale equals Locale.GERMANY.
	 */
	private static final int SCAN_MORE_LABEL_TEXT_SIZE_DE = 8;
	
	// For the "Kicks Earned" display
	private static final int KICKS_EARNED_LABEL_TOP_MARGIN = 14; // dp
	/**
	 * Added, after conversion to pixels, to the measured width of the earned number so the label
	 * sits left of it.
	 */
	private static final int KICKS_EARNED_LABEL_BASE_RIGHT_MARGIN = 40; // dp
	
	/**
	 * Held weakly so the tile does not keep the dispatcher alive; a tap after it is collected is
	 * dropped.
	 */
	private WeakReference<URLDispatcher> urlDispatcherRef;
	private ClientFlagsManager clientFlagsManager;
	private Context context;
	private UserAccount userAccount;
	
	/**
	 * A negative walk-in available count shows no amount text, while a negative scan count is
	 * still printed.
	 */
	private int walkinKicksAvailable = 0;
	private int walkinKicksTotal = 0;
	private boolean walkedInToday = false;
	private int scanKicksAvailable = 0;
	private int scanKicksTotal = 0;
	private boolean scannedToday = false;
	private boolean hasBNC = false;
	private boolean isVisaOnly = false;
	private boolean hasReceiptKicks = false;
	/**
	 * The purchase and receipt amounts are shown exactly as given; a receipt amount of exactly "0"
	 * forces the receipt row into state 1.
	 */
	private String purchasesKicksAvailable;
	private String receiptKicksAvailable;
	private boolean hasExpiredReceiptKicks;
	private boolean receiptScanLimitReached;
	/**
	 * Null is turned into 0 in prepareForWalkinAnimation; the count is unboxed in onBindViewHolder
	 * and animateCheckAndKicksEarnedNumber.
	 */
	private Integer kicksEarnedToday = 0;
	
	/**
	 * Null until the first bind with non-null tile info; every public view method except
	 * onAnimationEnd checks it before touching views.
	 */
	private RecyclerViewHolder viewHolder;
	/**
	 * The running pulse set; onAnimationEnd restarts the glow only when the ended animation is
	 * this same object.
	 */
	private AnimationSet pulseAnimation;
	
	private String walkinLink;
	private String scanLink;
	private String bncLink;
	private String receiptLink;
	
	/**
	 * True from prepareForWalkinAnimation until the check animation runs or the walk-in fails;
	 * while set, a rebind re-blanks the walk-in views.
	 */
	private boolean isInWalkinAnimation;
	
	public KicksTileV2ViewHolderConfigurator(Context context, URLDispatcher urlDispatcher, UserAccount userAccount, ClientFlagsManager clientFlagsManager) {
		this.context = context;
		this.urlDispatcherRef = new WeakReference<URLDispatcher>(urlDispatcher);
		this.userAccount = userAccount;
		this.clientFlagsManager = clientFlagsManager;
	}
	
	/**
	 * Only stores the values; nothing on screen changes until the next onBindViewHolder.
	 */
	public void setData(int walkinKicksAvailable, int walkinKicksTotal,
			boolean walkedInToday, int scanKicksAvailable, int scanKicksTotal,
			boolean scannedToday, boolean hasBNC, String purchasesKicksAvailable, boolean isVisaOnly, boolean hasReceiptKicks, 
			boolean hasExpiredReceiptKicks, String receiptKicksAvailable, int kicksEarnedToday, String walkinLink, String scanLink,
			String bncLink, String receiptLink, boolean receiptScanLimitReached) {
		this.walkinKicksAvailable = walkinKicksAvailable;
		this.walkinKicksTotal = walkinKicksTotal;
		this.walkedInToday = walkedInToday;
		this.scanKicksAvailable = scanKicksAvailable;
		this.scanKicksTotal = scanKicksTotal;
		this.scannedToday = scannedToday;
		this.hasBNC = hasBNC;
		this.isVisaOnly = isVisaOnly;
		this.purchasesKicksAvailable = purchasesKicksAvailable;
		this.hasReceiptKicks = hasReceiptKicks;
		this.receiptKicksAvailable = receiptKicksAvailable;
		this.kicksEarnedToday = kicksEarnedToday;
		this.walkinLink = walkinLink;
		this.scanLink = scanLink;
		this.bncLink = bncLink;
		this.receiptLink = receiptLink;
		this.receiptScanLimitReached = receiptScanLimitReached;
		this.hasExpiredReceiptKicks = hasExpiredReceiptKicks;
	}
	
	/**
	 * Changes whether maybeStartScanPulseAnimation starts the glow, and what the scan row shows on
	 * the next bind.
	 */
	public void setScanKicksAvailable(int scanKicksAvailable) {
		this.scanKicksAvailable = scanKicksAvailable;
	}
	
	@Override
	public int getLayout() {
		return R.layout.store_details_kicks_view_v2;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
		// fillRow runs before the null check, so it happens even when content is delayed.
		fillRow(holder);

		// Returning here skips storing the holder, so later calls still see the previous holder,
		// or null.
		boolean delayContent = tileInfo == null;
		if(delayContent) {
			return;
		}
		
		viewHolder = holder;
		
		UserEventRelativeLayout kicksViewWalkin = (UserEventRelativeLayout)viewHolder.getView(R.id.kicks_summary_walkin_view);
		SKTextView coinAmountWalkinLabel = (SKTextView) viewHolder.getTextView(R.id.kick_summary_walkin_kick_amount);
		coinAmountWalkinLabel.applyTypeface(4);
		TextView kicksStatusWalkinLabel = viewHolder.getTextView(R.id.kick_summary_walkin_label);
		ImageView statusWalkinIcon = viewHolder.getImageView(R.id.kick_summary_walkin_icon);
		ImageView kickAmountWalkinCheck = viewHolder.getImageView(R.id.kick_summary_walkin_check);
		TextView moreLabel = viewHolder.getTextView(R.id.walkin_more_label);
		int kicksEarnedType = 0;
		String scanKicksAvailableString = null;
		
		// populate the walkin view
		kicksEarnedType = kicksEarnedType(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
		// Negative available counts become null, which leaves the amount label with no text.
		if (walkinKicksAvailable < 0) {
			scanKicksAvailableString = null;
		} else {
			scanKicksAvailableString = String.valueOf(walkinKicksAvailable);
		}
		// Element 112 is also what populateKicksView tests to keep the walk-in "more" label hidden
		// during the animation.
		populateKicksView(kicksViewWalkin, coinAmountWalkinLabel, kicksStatusWalkinLabel,
				statusWalkinIcon, kickAmountWalkinCheck, moreLabel,
				scanKicksAvailableString, kicksEarnedType,
				R.drawable.walkin_gray_v2, R.drawable.walkin_blue_v2, 112, walkinLink);
		
		// populate the scan view
		UserEventRelativeLayout kicksViewScan = (UserEventRelativeLayout)viewHolder.getView(R.id.kicks_summary_scan_view);
		// The scan row reuses the walk-in locals; each one is reassigned before use.
		coinAmountWalkinLabel = (SKTextView) viewHolder.getTextView(R.id.kick_summary_scan_kick_amount);
		coinAmountWalkinLabel.applyTypeface(4);
		kicksStatusWalkinLabel = viewHolder.getTextView(R.id.kick_summary_scan_label);
		statusWalkinIcon = viewHolder.getImageView(R.id.kick_summary_scan_icon);
		kickAmountWalkinCheck = viewHolder.getImageView(R.id.kick_summary_scan_check);
		moreLabel = viewHolder.getTextView(R.id.scan_more_label);
		kicksEarnedType = kicksEarnedType(scanKicksTotal, scanKicksAvailable, scannedToday);
		// Locale.equals matches only language plus country, so other German-speaking regions keep
		// the layout's size.
		if (context.getResources().getConfiguration().locale.equals(Locale.GERMANY)) {
			moreLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SCAN_MORE_LABEL_TEXT_SIZE_DE);
		}
		
		populateKicksView(kicksViewScan, coinAmountWalkinLabel, kicksStatusWalkinLabel,
				statusWalkinIcon, kickAmountWalkinCheck, moreLabel,
				String.valueOf(scanKicksAvailable), kicksEarnedType,
				R.drawable.scan_gray_v2, R.drawable.scan_blue_v2, 113, scanLink);
		
		// When the country is anything other than 1, the purchases row is hidden entirely.
		if (userAccount.getCountry().intValue() == 1) {
			// populate the purchases view	
			UserEventRelativeLayout kicksViewBuyAndCheckout = (UserEventRelativeLayout)viewHolder.getView(R.id.kicks_summary_bnc_view);
			coinAmountWalkinLabel = (SKTextView) viewHolder.getTextView(R.id.kick_summary_bnc_kick_amount);
			coinAmountWalkinLabel.applyTypeface(4);
			kicksStatusWalkinLabel = viewHolder.getTextView(R.id.kick_summary_bnc_label);
			statusWalkinIcon = viewHolder.getImageView(R.id.kick_summary_bnc_icon);
			kickAmountWalkinCheck = viewHolder.getImageView(R.id.kick_summary_bnc_check);
			moreLabel = null;
			// The purchases state is only ever 2 or 1, so this row never shows a check; state 2
			// uses the visa drawable when isVisaOnly is set.
			if (hasBNC) {
				kicksEarnedType = 2;
			} else {
				kicksEarnedType = 1;
			}
			populateKicksView(kicksViewBuyAndCheckout, coinAmountWalkinLabel, kicksStatusWalkinLabel,
					statusWalkinIcon, kickAmountWalkinCheck, moreLabel,
					purchasesKicksAvailable, kicksEarnedType,
					R.drawable.purchase_gray_v2, isVisaOnly ? R.drawable.purchase_visa : R.drawable.purchase_blue_v2, 114, bncLink);
		} else {
			viewHolder.getView(R.id.kicks_summary_bnc_view).setVisibility(View.GONE);
		}
		
		if (clientFlagsManager.clientFlags.hideStoreDetailsReceiptKicksSummary) {
			viewHolder.getView(R.id.kicks_summary_receipt_view).setVisibility(View.GONE);
		} else {
		// populate the receipt scan view
		UserEventRelativeLayout kicksViewReceiptScan = (UserEventRelativeLayout)viewHolder.getView(R.id.kicks_summary_receipt_view);
		SKTextView kicksReceiptScansAmountLabel = (SKTextView) viewHolder.getTextView(R.id.kick_summary_receipt_kick_amount);
		kicksReceiptScansAmountLabel.applyTypeface(4);
		TextView kicksReceiptScansTextLabel = viewHolder.getTextView(R.id.kick_summary_receipt_label);
		ImageView kicksReceiptScansIcon = viewHolder.getImageView(R.id.kick_summary_receipt_icon);
		ImageView kicksReceiptScansCheck = viewHolder.getImageView(R.id.kick_summary_receipt_check);
		moreLabel = null;
			// Later checks override earlier ones. For example, hasReceiptKicks with the limit
			// reached and an amount of "0" gives state 2, then 4, then finally 1.
			if (hasReceiptKicks) {
				kicksEarnedType = 2;
			} else {
				kicksEarnedType = 1;
			}
			if (receiptScanLimitReached) {
				kicksEarnedType = 4;
			}
			if (receiptKicksAvailable != null && receiptKicksAvailable.equals("0")) {
				kicksEarnedType = 1;
			}

			populateKicksView(kicksViewReceiptScan, kicksReceiptScansAmountLabel, kicksReceiptScansTextLabel,
					kicksReceiptScansIcon, kicksReceiptScansCheck, moreLabel,
					receiptKicksAvailable, kicksEarnedType,
					R.drawable.receipt_gray, R.drawable.receipt_blue, 183, receiptLink);

			// Runs after populateKicksView, so the darker color and icon replace whatever that
			// state set, unless the flag hides expired items.
			if (hasExpiredReceiptKicks && !SKFlags.getInstance().isFlagEnabled("HIDE_EXPIRED_KICKBATE_ITEMS")) {
				kicksReceiptScansAmountLabel.setTextColor(context.getResources().getColor(R.color.gray_122_133_141));
				kicksReceiptScansIcon.setImageResource(R.drawable.receipt_dark_gray);
			}
		}
		
		// Kicks Earned view
		View kicksEarnedView = viewHolder.getView(R.id.kicks_earned_view);
		TextView kicksEarnedAmount = viewHolder.getTextView(R.id.kicks_earned_amount);
		if (kicksEarnedToday > 0) {
			TextView kicksEarnedLabel = viewHolder.getTextView(R.id.kicks_earned_label);
			// The number's width is measured with the label's paint, not the amount view's.
			float kicksEarnedAmountWidth = getTextWidth(kicksEarnedLabel, String.valueOf(kicksEarnedToday));
			
			// Shift "Kicks Earned:" label to the left of the inserted number
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) kicksEarnedLabel.getLayoutParams();
			// For 25 kicks the right margin is 40 dp in pixels plus the width of "25" in the label
			// font.
			int rightMargin = FrameConfigurator.pixelDimension(KICKS_EARNED_LABEL_BASE_RIGHT_MARGIN, kicksEarnedLabel) + (int) kicksEarnedAmountWidth;
			int topMargin = FrameConfigurator.pixelDimension(KICKS_EARNED_LABEL_TOP_MARGIN, kicksEarnedLabel);
			margins.setMargins(0, topMargin, rightMargin, 0);
			kicksEarnedLabel.setLayoutParams(margins);
			
			kicksEarnedAmount.setText(String.valueOf(kicksEarnedToday));
			kicksEarnedView.setVisibility(View.VISIBLE);
		} else {
			// Zero or negative counts hide the whole earned section.
			kicksEarnedAmount.setText("0");
			kicksEarnedView.setVisibility(View.GONE);
		}
		
		// The steps above restore the icon, check and counter, so a rebind during a walk-in must
		// blank them again.
		if (isInWalkinAnimation) {
			configureViewForAnimation();
		}
	}
	
	/**
	 * The check is made INVISIBLE rather than GONE so it keeps its layout space and can scale in
	 * place later; the icon and "more" label are removed from layout.
	 */
	private void configureViewForAnimation() {
		ImageView walkinIcon = viewHolder.getImageView(R.id.kick_summary_walkin_icon);
		ImageView walkinCheck = viewHolder.getImageView(R.id.kick_summary_walkin_check);
		TextView kicksEarnedAmount = viewHolder.getTextView(R.id.kicks_earned_amount);
		TextView moreLabel = viewHolder.getTextView(R.id.walkin_more_label);
		
		// Blank text so we can animate it
		kicksEarnedAmount.setText("");
		
		// Set icon and check visibility to align with animation start
		walkinIcon.setVisibility(View.GONE);
		walkinCheck.setVisibility(View.INVISIBLE);
		moreLabel.setVisibility(View.GONE);
	}
	
	/**
	 * State 2 or 5 shows the history icon with a blue amount, 4 shows a gray amount with the
	 * check, 3 shows a blue amount with the check and the "more" label, and any other state shows
	 * the failure icon with gray text.
	 */
	private void populateKicksView(UserEventRelativeLayout kicksView, TextView coinAmountLabel, TextView kicksEarnedLabel,
									ImageView statusIcon, ImageView kicksEarnedCheck, TextView moreLabel, String numberToDisplay, int state, 
									int drawableIdFailure, int drawableIdHistory, int element, String sklink) {
		
		switch (state) {
		case 2:
		case 5:
			if (coinAmountLabel != null) {
				coinAmountLabel.setText(numberToDisplay);
				coinAmountLabel.setTextColor(context.getResources().getColor(R.color.blue_0_152_214));
			}
			kicksEarnedLabel.setTextColor(context.getResources().getColor(R.color.gray_80_80_90));
			statusIcon.setImageResource(drawableIdHistory);
			statusIcon.setVisibility(View.VISIBLE);
			kicksEarnedCheck.setVisibility(View.GONE);
			if (moreLabel != null) {
				moreLabel.setVisibility(View.GONE);
			}
			break;
		case 4:
			if (coinAmountLabel != null) {
				coinAmountLabel.setText(numberToDisplay);
				coinAmountLabel.setTextColor(context.getResources().getColor(R.color.gray_239_239_239));
			}
			kicksEarnedLabel.setTextColor(context.getResources().getColor(R.color.gray_80_80_90));
			statusIcon.setVisibility(View.GONE);
			kicksEarnedCheck.setVisibility(View.VISIBLE);
			if (moreLabel != null) {
				moreLabel.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (coinAmountLabel != null) {
				coinAmountLabel.setText(numberToDisplay);
				coinAmountLabel.setTextColor(context.getResources().getColor(R.color.blue_0_152_214));
			}
			kicksEarnedLabel.setTextColor(context.getResources().getColor(R.color.gray_80_80_90));
			statusIcon.setVisibility(View.GONE);
			kicksEarnedCheck.setVisibility(View.VISIBLE);
			// Keeps the walk-in "more" label hidden while the animation is pending;
			// animateCheckAndKicksEarnedNumber shows it when the walk-in state becomes 3.
			if (moreLabel != null && !(isInWalkinAnimation && element == 112)) {
				moreLabel.setVisibility(View.VISIBLE);
			}
			break;
		default: // no kicks at all and any other number
			if (coinAmountLabel != null) {
				coinAmountLabel.setText(numberToDisplay);
				coinAmountLabel.setTextColor(context.getResources().getColor(R.color.gray_239_239_239));
			}
			kicksEarnedLabel.setTextColor(context.getResources().getColor(R.color.gray_239_239_239));
			statusIcon.setImageResource(drawableIdFailure);
			statusIcon.setVisibility(View.VISIBLE);
			kicksEarnedCheck.setVisibility(View.GONE);
			if (moreLabel != null) {
				moreLabel.setVisibility(View.GONE);
			}
			break;
		}
		
		// The log record carries the row's element and its state code, and impressions are
		// suppressed for this view.
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.element = element;
		clientLogRecord.action = 4;
		clientLogRecord.kicksEarnedState = state;
		IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
		
		setOptionalSetupParamsCoordinators(optionalParams);
		optionalParams.suppressImpressions = true;
		// Uses the stored holder's position, which is the holder just bound, since viewHolder was
		// assigned before any row was populated.
		optionalParams.verticalListDisplayPos = viewHolder.getLayoutPosition();
		kicksView.setupEventLog(clientLogRecord, eventLogger, optionalParams);
		
		// click listener 
		kicksView.setOnClickListener(new KicksTileV2ViewClickListener(this, sklink, element));
	}
	
	/**
	 * Returns null before the first bind; otherwise it returns the walk-in container's window
	 * coordinates.
	 */
	public int[] walkinCheckmarkLocationInWindow() {
		int[] location = new int[2];
		if (viewHolder == null) {
			location = null;
		} else {
			FrameLayout frame = viewHolder.getFrameLayout(R.id.kick_summary_walkin_container);
			frame.getLocationInWindow(location);
		}
		return location;
	}
	
	/**
	 * Returns null before the first bind; a container that has not been laid out yet reports 0 for
	 * both sizes.
	 */
	public int[] walkinCheckmarkDimensions() {
		int[] dimensions = new int[2];
		if (viewHolder == null) {
			dimensions = null;
		} else {
			FrameLayout frame = viewHolder.getFrameLayout(R.id.kick_summary_walkin_container);
			dimensions[0] = frame.getWidth();
			dimensions[1] = frame.getHeight();
		}
		return dimensions;
	}
	
	/**
	 * Order matters: the flag is set first, so a bind that happens before a holder exists still
	 * blanks the views. The count should already include the coins about to be animated.
	 */
	public void prepareForWalkinAnimation(Integer kicksEarnedToday) {
		isInWalkinAnimation = true;
		if (viewHolder != null) {
			configureViewForAnimation();
		}
		this.kicksEarnedToday = kicksEarnedToday != null ? kicksEarnedToday : 0;
	}
	
	/**
	 * The flag is cleared even when there is no holder, and in that case the walk-in data is left
	 * unchanged.
	 */
	public void animateCheckAndKicksEarnedNumber(int coinsEarned) {
		isInWalkinAnimation = false;
		if (viewHolder != null) {
			TextView kicksEarnedAmount = viewHolder.getTextView(R.id.kicks_earned_amount);
			View kicksEarnedView = viewHolder.getView(R.id.kicks_earned_view);
			ImageView kickAmountWalkinCheck = viewHolder.getImageView(R.id.kick_summary_walkin_check);
			
			// Update walk-in data
			walkinKicksAvailable = Math.max(walkinKicksAvailable - coinsEarned, 0);
			walkedInToday = true;
			
			// Animate check
			ScaleAnimation anim = new ScaleAnimation(CHECK_GROW_INITIAL_SCALE, 1, CHECK_GROW_INITIAL_SCALE, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(CHECK_GROW_DURATION);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.setFillAfter(true);
			kickAmountWalkinCheck.startAnimation(anim);
			kickAmountWalkinCheck.setVisibility(View.VISIBLE);
			kicksEarnedView.setVisibility(View.VISIBLE);
			
			// Adjust status label after animation if necessary
			int kicksEarnedType = kicksEarnedType(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
			if (kicksEarnedType == 3) {
				TextView moreLabel = viewHolder.getTextView(R.id.walkin_more_label);
				moreLabel.setVisibility(View.VISIBLE);
			}
			
			// Animate kicks earned number
			kicksEarnedAmount.setText(String.valueOf(kicksEarnedToday - coinsEarned));
			long animationDuration = Math.min(MAX_TEXT_ANIMATION_TIME_MS, coinsEarned * TEXT_ANIMATION_INTERVAL_MS);
			KicksEarnedTimer timer = new KicksEarnedTimer(animationDuration, TEXT_ANIMATION_INTERVAL_MS, kicksEarnedAmount, coinsEarned, kicksEarnedToday);
			timer.start();
		}
	}
	
	/**
	 * Only zeroes the walk-in count when a holder exists; the views stay as they are until the
	 * next bind.
	 */
	public void configureCellForFailedWalkin() {
		isInWalkinAnimation = false;
		if (viewHolder != null) {
			walkinKicksAvailable = 0;
		}
	}
	
	/**
	 * Starts only when scan kicks remain and a holder exists, at half speed after a 1500 ms
	 * offset.
	 */
	public void maybeStartScanPulseAnimation() {
		if (scanKicksAvailable > 0 && viewHolder != null) {
			pulseAnimation = animatePulseGlowOnView(viewHolder.getView(R.id.pulse_scan_glow), PULSE_GLOW_START_OFFSET, 0.5, this);
		}
	}
	
	/**
	 * pulseAnimation is nulled before clearing, so any end callback from the cleared set no longer
	 * matches and the loop does not restart.
	 */
	public void stopScanPulseAnimation() {
		if (viewHolder != null) {
			pulseAnimation = null;
			viewHolder.getView(R.id.pulse_scan_glow).clearAnimation();
		}
	}
	
	/**
	 * With startOffset 1500 and speed 0.5: alpha jumps to 0.7 at 1700 ms over 1 ms, fades to 0
	 * from 1701 ms over 800 ms, and scale grows from 1 to 1.4 about the center from 1700 ms over
	 * 800 ms. The 1 ms fade-in is not scaled.
	 */
	public static AnimationSet animatePulseGlowOnView(View view, int startOffset, double speedCoefficient, Animation.AnimationListener listener) {
		long growDelay = (long) (PULSE_GLOW_GROW_DELAY / speedCoefficient);
		long growDuration = (long) (PULSE_GLOW_GROW_DURATION / speedCoefficient);
		long fadeDuration = (long) (PULSE_GLOW_FADE_DURATION / speedCoefficient);
		
		// Passing true makes the children share the set's interpolator.
		AnimationSet animation = new AnimationSet(true);
		
		// Fade in
		AlphaAnimation pulseFadeIn = new AlphaAnimation(PULSE_GLOW_MIN_OPACITY, PULSE_GLOW_MAX_OPACITY);
		pulseFadeIn.setDuration(PULSE_GLOW_BUFFER_INTERVAL);
		pulseFadeIn.setStartOffset(startOffset + growDelay);
		animation.addAnimation(pulseFadeIn);
		
		// Fade out
		AlphaAnimation pulseFadeOut = new AlphaAnimation(PULSE_GLOW_MAX_OPACITY, PULSE_GLOW_MIN_OPACITY);
		pulseFadeOut.setDuration(fadeDuration);
		pulseFadeOut.setStartOffset(startOffset + PULSE_GLOW_BUFFER_INTERVAL + growDelay);
		animation.addAnimation(pulseFadeOut);
		
		// Grow
		ScaleAnimation pulseGrowOut = new ScaleAnimation(PULSE_GLOW_MIN_SCALE, PULSE_GLOW_MAX_SCALE, PULSE_GLOW_MIN_SCALE, PULSE_GLOW_MAX_SCALE, Animation.RELATIVE_TO_SELF, PULSE_ANCHOR_RELATIVE_POS, Animation.RELATIVE_TO_SELF, PULSE_ANCHOR_RELATIVE_POS);
		pulseGrowOut.setDuration(growDuration);
		pulseGrowOut.setStartOffset(startOffset + growDelay);
		animation.addAnimation(pulseGrowOut);
		// Fill-after keeps the view transparent and enlarged after the pulse ends, until the next
		// pulse starts.
		animation.setFillAfter(true);
		
		// Set the listener
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		
		// Set the view visible so the animation is actually seen
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
		
		return animation;
	}

	/**
	 * Null text measures as 0; otherwise the width comes from the label's paint.
	 */
	private float getTextWidth(TextView kicksEarnedLabel, String text) {
		float widthValue = 0;
		if (text == null) {
			widthValue = 0;
		} else {
			Paint kicksEarnedLabelPaint = kicksEarnedLabel.getPaint();
			widthValue =  kicksEarnedLabelPaint.measureText(text);
		}
		
		return widthValue;
	}
	
	// 1: no kicks offered, 2: kicks available, 3: kicks still available after earning today,
	// 4: none left after earning today, 5: none left
	private int kicksEarnedType(int couponsPoolDollarAmount, int inventoryDollarAmount, boolean purchaseToday) {
		int kicksEarnedType = 0;
		
		if (couponsPoolDollarAmount > 0) {
			if (inventoryDollarAmount > 0) {
				if (!purchaseToday) {
					kicksEarnedType = 2;
				} else {
					kicksEarnedType = 3;
				}
				
			} else {
				if (purchaseToday) {
					kicksEarnedType = 4;
				} else {
					kicksEarnedType = 5;
				}
			}
		} else {
			kicksEarnedType = 1;
		}
		
		return kicksEarnedType;
	}
	
	/**
	 * False only when walk-in, scan and purchases are all in state 1, such as both totals 0 and
	 * hasBNC false; the receipt row is not considered.
	 */
	public boolean hasAvailableKicks() {		
		int walkinKicksEarnedType = kicksEarnedType(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
		
		int scanKicksEarnedType = kicksEarnedType(scanKicksTotal, scanKicksAvailable, scannedToday);
		
		int purchasesKicksEarnedType = 1;
		if (hasBNC) {
			purchasesKicksEarnedType = 2;
		} else {
			purchasesKicksEarnedType = 1;
		}
		
		return !(walkinKicksEarnedType == 1 && 
			scanKicksEarnedType == 1 &&
			purchasesKicksEarnedType == 1);
	}
	
	/**
	 * Dispatches only when the dispatcher is still alive and the link is non-null, passing the
	 * element as "origin_element".
	 */
	public void kicksViewTapped(String sklink, int element) {
		URLDispatcher dispatcher = urlDispatcherRef.get();
		if (dispatcher != null) {
			if (sklink == null) {
				return;
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("origin_element", String.valueOf(element));
			
			dispatcher.dispatchURL(sklink,
					params);
		}
	}

	/**
	 * Holds the configurator weakly, so row views do not keep it alive after it is released.
	 */
	public static class KicksTileV2ViewClickListener implements View.OnClickListener {
		private WeakReference<KicksTileV2ViewHolderConfigurator> configuratorRef;
		private int element;
		private String sklink;
		
		public KicksTileV2ViewClickListener(KicksTileV2ViewHolderConfigurator configurator, String sklink, int element) {
			configuratorRef = new WeakReference<KicksTileV2ViewHolderConfigurator>(configurator);
			this.element = element;
			this.sklink = sklink;
		}

		@Override
		public void onClick(View view) {
			KicksTileV2ViewHolderConfigurator configurator = configuratorRef.get();
			if (configurator != null) {
				configurator.kicksViewTapped(sklink, element);
			}
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) { }

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the current pulse restarts; each restart stores the new set, so the loop continues
		// until pulseAnimation is replaced or nulled.
		if (pulseAnimation == animation) {
			pulseAnimation = animatePulseGlowOnView(viewHolder.getView(R.id.pulse_scan_glow), PULSE_GLOW_START_OFFSET, 0.5, this);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }
}

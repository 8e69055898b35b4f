/*
 * Binds a full-width scan-screen tile that shows a product image, a title and kicks counters for
 * barcode and receipt scans, and lets the user report the product as unavailable. bindViewHolder
 * sets each counter from the tile's completion flags, wires the report button to handleReportClick
 * and calls bindZoomAndLogging. handleReportClick detaches itself and calls showReportedState,
 * which logs the report and animates the reported icon and hint. showReportTooltip fades in the
 * not-reported tooltip after a delay and counts each display in AppPreferences; tapping that
 * tooltip runs fadeOutTooltip. The context, account, notification center and preferences passed to
 * the constructor serve every holder this configurator binds.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.ScanClickUtils;
import com.melmetro.app.util.TileUtils;

import analytics.EventData;
import app.feed.decoration.TileViewHolder;

public class ScanScreenConfigurator extends TileViewHolderConfigurator {
    public ScanScreenConfigurator(Context context, UserAccount userAccount, NotificationCenter notificationCenter,
	    AppPreferences appPreferences) {
	super();
	this.context = context;
	this.userAccount = userAccount;
	this.notificationCenter = notificationCenter;
	this.appPreferences = appPreferences;
    }

    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
	// Only the product image is cleared on recycle; the texts and icons are reset by the next
	// bindViewHolder.
	clearImage(viewHolder, R.id.product_image);
    }

    @Override
    public int getLayoutId() {
	return R.layout.scan_screen_tile;
    }

    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tile){
	if (tile == null)
	    return;

	ImageView previewImage = viewHolder.findImageView(R.id.product_image);

	// dontAnimate disables Glide's transition, so a recycled holder switches to the new image
	// without a fade.
	GlideApp.with(viewHolder.itemView)
	.load(tile.mainImageUrl)
	.dontAnimate()

	.into(previewImage);
    }

    @Override
    public void bindViewHolder(TileViewHolder vh, final TileInfoV2 tile) {
	setFullSpan(vh);
	TextView title = vh.findTextView(R.id.product_title);
	title.setText(tile.title);

	// Counters that can still earn kicks use the blue color; completed ones use the gray.
	int alternateFontColor = context.getResources().getColor(R.color.blue_0_152_214);
	int disabledColor = context.getResources().getColor(R.color.gray_2_of_7);

	boolean hasReceiptKicks = TileUtils.hasPendingReceiptKicks(tile);
	boolean hasScanKicks = TileUtils.hasPendingBarcodeKicks(tile);

	// Scan kicks are shown with toString and no formatting, falling back to "0" when absent.
	// Receipt kicks go through NumberFormatter, but only when pending receipt kicks exist. For
	// example, a kickAmount of 25 shows "25".
	String scanKicks = tile.kickAmount != null ? tile.kickAmount.toString() : "0";
	String receiptKicks = hasReceiptKicks ? NumberFormatter.formatWholeNumber(tile.receiptScanKicks) : "0";

	// The separator shows only when both counters are visible; INVISIBLE rather than GONE keeps
	// its space in the layout.
	vh.findView(R.id.separator).setVisibility((hasReceiptKicks && hasScanKicks) ? View.VISIBLE : View.INVISIBLE);

	TextView numScanKicks = vh.findTextView(R.id.num_scan_kicks);
	ImageView scanIcon = vh.findImageView(R.id.scan_icon);
	ImageView scanCheckIcon = vh.findImageView(R.id.check_icon);
	// The receipt check icon is looked up here but only changed in the receipt block below.
	ImageView receiptScanRightCheckIcon = vh.findImageView(R.id.check_icon_receipt);
	// Each counter has three states. Pending and not done shows blue text and the action icon.
	// Pending and done shows gray text and the check icon. No kicks hides the counter and both of
	// its icons.
	if (hasScanKicks) {
	    numScanKicks.setText(scanKicks);
	    if (!tile.scanCompleted) {
		numScanKicks.setTextColor(alternateFontColor);
		scanIcon.setVisibility(View.VISIBLE);
		scanCheckIcon.setVisibility(View.INVISIBLE);
	    } else {
		numScanKicks.setTextColor(disabledColor);
		scanIcon.setVisibility(View.INVISIBLE);
		scanCheckIcon.setVisibility(View.VISIBLE);
	    }
	    numScanKicks.setVisibility(View.VISIBLE);
	} else {
	    numScanKicks.setVisibility(View.GONE);
	    scanIcon.setVisibility(View.GONE);
	    scanCheckIcon.setVisibility(View.GONE);
	}

	TextView numReceiptKicks = vh.findTextView(R.id.num_receipt_kicks);
	ImageView receiptIcon = vh.findImageView(R.id.receipt_icon);
	if (hasReceiptKicks) {
	    numReceiptKicks.setText(receiptKicks);
	    if (tile.receiptScanCompleted) {
		numReceiptKicks.setTextColor(disabledColor);
		receiptIcon.setVisibility(View.INVISIBLE);
		receiptScanRightCheckIcon.setVisibility(View.VISIBLE);
	    } else{
		numReceiptKicks.setTextColor(alternateFontColor);
		receiptIcon.setVisibility(View.VISIBLE);
		receiptScanRightCheckIcon.setVisibility(View.INVISIBLE);
	    }
	    numReceiptKicks.setVisibility(View.VISIBLE);
	} else {
	    numReceiptKicks.setVisibility(View.GONE);
	    receiptIcon.setVisibility(View.GONE);
	    receiptScanRightCheckIcon.setVisibility(View.GONE);
	}
	final ImageView reportButton = vh.findImageView(R.id.report_button);
	final View tooltip = vh.findFrameLayout(R.id.product_unavailability_report_reported_tooltip);
	final View alertTooltip = vh.findFrameLayout(R.id.product_unavailability_report_not_reported_tooltip);
	// The lambda captures this bind's tile and views, so rebinding the holder replaces it with a
	// listener for the new tile.
	reportButton.setOnClickListener(v-> handleReportClick(reportButton, tooltip, alertTooltip, tile, v));
	bindZoomAndLogging(vh.itemView, tile);
    }

    /**
     * shows not reported tool tip
     */
    public void showReportTooltip(View vh) {
	FrameLayout tooltip = (FrameLayout)vh.findViewById(R.id.product_unavailability_report_not_reported_tooltip);
	tooltip.setVisibility(View.VISIBLE);
	// The tooltip starts 10 px to the left and transparent. After a 2000 ms delay it slides into
	// place and fades in over 500 ms.
	tooltip.setTranslationX(-10);
	tooltip.setAlpha(0f);
	tooltip.animate().setStartDelay(2000L).translationX(0).alpha(1f)
	.setDuration(500L)
	.setListener(new AnimatorListenerAdapter(){
	    @Override
	    public void onAnimationEnd(Animator animator) {
		super.onAnimationEnd(animator);
		// The count is read and written back when the fade-in ends, so each display raises it by
		// one; for example, 2 becomes 3.
		int count = getAppPreferences(ScanScreenConfigurator.this).getProductUnavailableReportTooltipDisplayCount();
		getAppPreferences(ScanScreenConfigurator.this).setProductUnavailableReportTooltipDisplayCount(count + 1);
	    }
	}).start();

	// fadeOutTooltip removes this listener, so repeated taps during or after the fade do nothing.
	tooltip.setOnClickListener(v -> fadeOutTooltip(tooltip, v));
    }

    private void handleReportClick(
	    final ImageView reportButton,
	    final View tooltip,
	    final View alertTooltip,
	    final TileInfoV2 tileInfo,
	    View v) {
	// Removing the listener before reporting means a second tap on the same binding cannot send
	// another report; bindViewHolder sets the listener again on the next bind.
	v.setOnClickListener(null);
	showReportedState(reportButton, tooltip, alertTooltip,
		tileInfo.productFamilyId,
		tileInfo.chainId, tileInfo.locationId);
    }

    /**
     * when alert tool tip is clicked.
     */
    public static void fadeOutTooltip(final FrameLayout tooltip, final View v) {
	tooltip.setOnClickListener(null);
	tooltip.animate()
	.setStartDelay(0L)
	.alpha(0f)
	.setDuration(500L)
	.setListener(null)
	.start();
    }

    /**
     * Reports the product as unavailable and shows the reported tool tip.
     */
    public final void showReportedState(final ImageView reportedButton, final View actionHintImage, final View notReportedTooltip,
	    final String productFamilyId, final String chainId, final String locationId) {

	// The report is logged and the product is marked unavailable before any view changes; every
	// later step here only animates views.
	TileUtils.logAndMarkUnavailable(context, userAccount, notificationCenter, eventLogger, productFamilyId, chainId, locationId);
	// The not-reported tooltip loses its click handler and fades out with the same 500 ms fade
	// that fadeOutTooltip uses.
	notReportedTooltip.setOnClickListener(null);
	notReportedTooltip.animate()
	.setStartDelay(0L)
	.alpha(0f)
	.setDuration(500L)
	.setListener(null)
	.start();

	reportedButton.setImageResource(R.drawable.product_unavailable_reported);
	reportedButton.setVisibility(View.VISIBLE);
	// Scale starts at 0, so the reported icon grows to full size over 300 ms on an accelerating
	// curve.
	reportedButton.setScaleX(0);
	reportedButton.setScaleY(0);
	reportedButton.animate()
	.scaleX(1f)
	.scaleY(1f)
	.setInterpolator(new AccelerateInterpolator())
	.setDuration(300L)
	.start();

	actionHintImage.setVisibility(View.VISIBLE);
	actionHintImage.setTranslationX(-10);
	actionHintImage.setAlpha(0f);
	// The hint slides and fades in over 500 ms, then the end listener fades it out after a 3000 ms
	// hold. A view's animator keeps its listener across animate() calls, so setListener(null) on
	// the second animation stops the end callback from firing again.
	actionHintImage.animate().setStartDelay(0L).translationX(0).alpha(1f)
	.setDuration(500L)
	.setListener(new AnimatorListenerAdapter() {
	    @Override
	    public void onAnimationEnd(Animator animator) {
		super.onAnimationEnd(animator);
		actionHintImage.animate()
		.setStartDelay(3000L)
		.alpha(0f)
		.setListener(null)
		.start();
	    }
	}).start();
    }

    public final void bindZoomAndLogging(View headerView, TileInfoV2 tileInfo){
	headerView.setClickable(true);
	// The whole tile becomes clickable and hands taps to a ScanClickUtils.ZoomClickListener built
	// for this tile.
	headerView.setOnClickListener(new ScanClickUtils.ZoomClickListener(tileInfo, context, eventLogger));

	// The event uses element 146 and action 4 and is keyed by product family id. Its log params
	// are marked repeatable.
	EventData eventData = new EventData(Integer.valueOf(146), Integer.valueOf(4));
	eventData.setProductFamilyId(tileInfo.productFamilyId);
	ViewLoggable.LogElementParams elementLogParams = new ViewLoggable.LogElementParams();
	applyEventCoordinators(elementLogParams);
	elementLogParams.repeatable = true;

	// Logging is bound only when the root view implements ViewLoggable; otherwise only the click
	// handler is set.
	if (headerView instanceof ViewLoggable) {
	    ViewLoggable productImageViewLogger = (ViewLoggable) headerView;
	    productImageViewLogger.bindElement(eventData,   eventLogger, elementLogParams);
	}

    }

    /**
     * Static accessor used by the anonymous animator listener in showReportTooltip to reach the
     * preferences.
     */
    public static AppPreferences getAppPreferences(ScanScreenConfigurator configurator) {
	return configurator.appPreferences;
    }

    public Context context;
    public UserAccount userAccount;
    public NotificationCenter notificationCenter;
    public AppPreferences appPreferences;
}

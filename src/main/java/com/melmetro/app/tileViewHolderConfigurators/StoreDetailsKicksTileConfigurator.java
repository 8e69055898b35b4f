/*
 * Binds a store details tile with walk-in, scan, purchases and receipt kick rows, a receipt-unlock
 * progress strip and a counter for kicks earned today. It also routes taps on those rows to deep
 * links and analytics events. setKicksSummary stores the values first, and bindViewHolder later
 * reads them back through the configure methods. Those methods feed bindKickRow, which draws each
 * row for a state computed by getKickState. An earn is played out in two steps: onKicksEarned
 * marks it pending and blanks the walk-in icons, then animateCoinsEarned plays the check and
 * count-up. Glow pulses restart themselves from onAnimationEnd until a stop method nulls the
 * matching field.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsTracker;
import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.ftue.FtueSentenceAnimator;
import com.melmetro.app.ftue.FtueStateManager;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.more.ReportWalkinProblemScreen;
import com.melmetro.app.queue.LocationApiRequestWrapper;
import com.melmetro.app.store.CountdownBonusStore;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.DeepLinkUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.IntUtil;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventRelativeLayout;
import analytics.EventData;
import app.overlay6.OverlaysManager;
import app.sdk.SdkHolder;
import app.overlay9.ServiceLocator;
import com.melmetro.app.animation.KicksEarnedTimer;
import app.tutorial.CountdownBonusTutorialScreen;
import app.telrito.ReceiptLockOverlay;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import androidx.core.content.PermissionChecker;

/**
 * The configurator is also the AnimationListener passed to its own glow pulses, so their end
 * callbacks come back here and restart the loop.
 */
public class StoreDetailsKicksTileConfigurator extends TileViewHolderConfigurator implements Animation.AnimationListener {

  /**
   * Scale pivots sit at half the view's width and height, so the check mark and the glow grow from
   * their centre.
   */
  public static final float PIVOT_FRACTION = 0.5f;
  /**
   * Upper bound for the count-up, so a large earn still finishes in 1.5 s instead of 10 ms per
   * kick.
   */
  public static final int MAX_COUNTER_DURATION_MS = 1500;
  public static final int COUNTER_STEP_MS = 10;
  /**
   * Passed to addEdgeSegment to choose which side of the progress strip gets the inner margin and
   * the mirroring.
   */
  public static final int EDGE_START = 0;
  public static final int EDGE_END = 1;
  public static final float PROGRESS_MARGIN_DP = 4.0f;
  public static final int LABEL_TOP_MARGIN_DP = 14;
  public static final int LABEL_END_MARGIN_DP = 40;
  public static final int DEFAULT_PADDING_DP = 8;
  public static final float PRESS_SCALE_START = 0.85f;
  /**
   * Compared with chainId to swap the purchases row's label and icon; the value itself is treated
   * as an opaque id.
   */
  public static final String PURCHASES_CHAIN_ID = "40560331";
  public static final int PRESS_ANIM_DURATION_MS = 200;
  public static final int PULSE_DELAY_MS = 500;
  public static final int GLOW_FADE_DURATION_MS = 400;
  public static final int GLOW_SCALE_DURATION_MS = 400;
  public static final int GLOW_START_OFFSET_MS = 100;
  public static final int GLOW_INITIAL_FADE_MS = 1;
  public static final float GLOW_PEAK_ALPHA = 0.7f;
  public static final float GLOW_MIN_ALPHA = 0.0f;
  public static final float GLOW_MAX_SCALE = 1.4f;
  public static final float FULL_SCALE = 1.0f;
  /**
   * Used for resources, drawables, system services and permission checks throughout binding and
   * logging.
   */
  public Context context;
  /**
   * Held weakly, so each navigation path reads it with get() and quietly does nothing once the
   * router has been collected.
   */
  public WeakReference<DeepLinkRouter> dispatcherRef;
  public UserAccount userAccount;
  public AwardsManager awardsManager;
  public UnlockReceiptManager unlockReceiptManager;
  public FtueStateManager ftueStateManager;
  public int walkinKicksAvailable = 0; // -1 for unknown, 0 for none, >0 for positive amount
  public int walkinKicksTotal = 0; // -1 for unknown, 0 none, >0 for positive amount
  public boolean walkedInToday = false;
  public int daysUntilNextWalkin = 0;

  public int scanKicksAvailable = 0; // -1 for unknown, 0 for none, >0 for positive amount
  public int scanKicksTotal = 0; // -1 for unknown, 0 none, >0 for positive amount
  public boolean scannedToday = false;
  public boolean hasBNC = false;
  public boolean isVisaOnly = false;
  public boolean linkedCardPriceHighlight = false;

  /**
   * Set together with receiptKicksAvailable by setKicksSummary; an empty count string is stored as
   * "0" so the "0" checks below treat it as none.
   */
  public boolean hasReceiptKicks = false;
  public String receiptKicksAvailable;

  /**
   * Boxed, but setKicksSummary takes an int and onKicksEarned maps null to 0, so the comparisons
   * and arithmetic below unbox a value.
   */
  public Integer kicksEarnedToday = 0;
  /**
   * True between onKicksEarned and animateCoinsEarned or clearWalkinKicks; while set, a rebind
   * blanks the walk-in icons so the earn animation can reveal them.
   */
  public boolean kicksEarnedPending;

  public String scanLink;
  public String walkinLink;
  public String bncLink;
  public String receiptLink;

  public String purchasesKicksAvailable;
  public String linkedCardStrikePrice;
  public String chainId;
  public String locationId;
  public String locationName;
  public String address;

  /**
   * Null until the first bindViewHolder; the public view methods below check it before touching
   * any view.
   */
  public TileViewHolder viewHolder;
  /**
   * Holds the running receipt glow set so onAnimationEnd can tell which pulse ended;
   * stopReceiptGlow sets it to null to end the loop.
   */
  public AnimationSet receiptGlowAnimation;
  public AnimationSet scanGlowAnimation;
  public boolean bonusWalkinKicksAvailable;
  public boolean receiptScanLimitReached;
  /**
   * Assigned only in bindUnlockReceiptScans; the segment methods add to and colour its children,
   * so they must run after that assignment.
   */
  public LinearLayout scanProgressBar;

  public StoreDetailsKicksTileConfigurator(Context context, DeepLinkRouter router, UserAccount userAccount,
                                           AwardsManager awardsManager, FtueStateManager ftueStateManager,
                                           UnlockReceiptManager unlockReceiptManager) {
    // Only stores the collaborators; every kick value keeps its default until setKicksSummary
    // runs.
    super();
    this.context = context;
    dispatcherRef = new WeakReference<>(router);
    this.userAccount = userAccount;
    this.awardsManager = awardsManager;
    this.ftueStateManager = ftueStateManager;
    this.unlockReceiptManager = unlockReceiptManager;
  }

  // States: 1 no kicks, 2 kicks to earn, 3 earned today with more to earn,
  // 4 earned today with nothing more to earn, 5 limit reached without earning today
  public static int getKickState(int totalKicks, int kicksAvailable, boolean walkedInToday) {
    // Any totalKicks of zero or less, including -1 for unknown, stays in state 1 whatever the
    // other two arguments are. Example: total 10, available 3, not walked in gives 2; total 10,
    // available -1, walked in gives 4.
    int state = 1; // Default / truly zero kicks

    if (totalKicks > 0) { // Kicks earn-able by user
      if (kicksAvailable > 0) { // Kicks available to be won
        if (walkedInToday) {
          // Have kicks AND walked in today
          state = 3;
        } else {
          state = 2;
        }
      } else { // No kicks available to be won
        if (walkedInToday) {
          // Walked in
          state = 4;
        } else {
          // Haven't walked in yet, but no more kicks to be won
          state = 5;
        }
      }
    }

    return state;
  }

  private void openWalkinProblemReport(View view) {
    // The router is weakly held; if it is gone, neither the report screen opens nor the check-in
    // event is logged.
    DeepLinkRouter dispatcher = dispatcherRef.get();
    if (dispatcher == null) {
      return;
    }

    HashMap<String, String> metaDataMap = new HashMap<>();
    metaDataMap.put("chain_id", chainId);
    metaDataMap.put("location_id", locationId);
    // Only the first line of a multi-line address is sent to the report screen.
    metaDataMap.put("location_address", address.split("\n")[0]);

    String sklink = new ScreenLink(DetailsActivity.class, ReportWalkinProblemScreen.class,
      metaDataMap).toUriString();
    // The check-in diagnostics are logged after the report screen has been requested.
    dispatcher.handleUrl(sklink);
    logWalkinCheckIn();
  }

  private void onUnlockScansClicked(View view) {
    // Action 7 is the same value unlockClickListener logs for a tap on the unlock strip.
    logUserAction(7);
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public int getLayoutId() {
    return R.layout.store_details_kicks_tile;
  }

  @Override
  public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
    // Full span is applied before the null check, so the tile keeps its full width even when there
    // is no data to bind.
    setFullSpan(holder);
    if (tileInfo == null) {
      return;
    }
    // Stored for later calls such as animateCoinsEarned, the glow methods and
    // resetKicksSummaryViews, which run outside binding.
    viewHolder = holder;
    // Runs first because it hides the receipt lock icon, which the unlock branch below may show
    // again.
    configureWalkinKicksSummary();
    // The scan row always returns its amount view; a later row that is actually shown replaces it,
    // so the receipt amount wins over purchases, and purchases over scan.
    SKTextView lastKickAmountView = configureScanKicksSummary();
    SKTextView bncKickAmountView = configureBnCKicksSummary();
    if (bncKickAmountView != null) {
      lastKickAmountView = bncKickAmountView;
    }
    SKTextView receiptKickAmountView = configureReceiptKicksSummary();
    if (receiptKickAmountView != null) {
      lastKickAmountView = receiptKickAmountView;
    }
    // While receipt scans are locked, only the amount of the last visible row is greyed and the
    // lock icon next to it is made tappable.
    if (unlockReceiptManager.isUnlockAvailable()) {
      // Greys out the last bound kick amount while receipt scans are locked
      lastKickAmountView.setTextColorResource(R.color.gray_5_of_7);
      ImageView kickSummaryReceiptLock = viewHolder.findImageView(R.id.kick_summary_receipt_lock);
      kickSummaryReceiptLock.setVisibility(View.VISIBLE);
      kickSummaryReceiptLock.setOnClickListener(unlockClickListener);
      logUserAction(3);
    }
    // The unlock strip is bound after the rows, and the earned counter after that; a pending earn
    // then blanks the walk-in icons last so this bind cannot undo that.
    bindUnlockReceiptScans();
    configureKicksEarnedView();
    if (kicksEarnedPending) {
      resetKicksSummaryViews();
    }
  }

  private void configureWalkinKicksSummary() {
    UserEventRelativeLayout walkinContainer = (UserEventRelativeLayout) viewHolder.findView(R.id.kicks_summary_walkin_view);
    SKTextView kickAmountView = (SKTextView) viewHolder.findTextView(R.id.kick_summary_walkin_kick_amount);
    // Typeface 4 is applied to each row's amount text before it is filled in.
    kickAmountView.applyTypeface(4);
    TextView kicksLabel = viewHolder.findTextView(R.id.kick_summary_walkin_label);
    ImageView icon = viewHolder.findImageView(R.id.kick_summary_walkin_icon);
    ImageView iconCheck = viewHolder.findImageView(R.id.kick_summary_walkin_check);
    TextView walkInMore = viewHolder.findTextView(R.id.walkin_more_label);
    ImageView kickSummaryReceiptLock = viewHolder.findImageView(R.id.kick_summary_receipt_lock);
    // Hidden on every bind, so the lock only appears when bindViewHolder turns it on again for a
    // locked state.
    kickSummaryReceiptLock.setVisibility(View.GONE);
    int kickState = getKickState(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
    // An unknown count of -1 gives a null amount text instead of a formatted number.
    String kickAmount = walkinKicksAvailable < 0 ? null : NumberFormatter.formatDigitGroups(walkinKicksAvailable);
    int walkinTextResource;
    // With an active countdown bonus the bonus amount is appended, e.g. 50 available and a bonus
    // of 25 shows "50+25" in purple; the >0 check keeps the amount text from being null here.
    if (CountdownBonusStore.instance.isWalkinBonusActive() && walkinKicksAvailable > 0) {
      kickAmount = kickAmount + "+" + CountdownBonusStore.instance.getWalkinKickAmount();
      walkinTextResource = R.color.purple;
    } else {
      walkinTextResource = R.color.blue_0_152_214;
    }
    bindKickRow(walkinContainer, kickAmountView, kicksLabel,
      icon, R.drawable.walkin_gray_v2, -1, iconCheck, walkInMore,
      kickAmount, kickState, walkinTextResource, 112, walkinLink
    );
    // bonusWalkinKicksAvailable adds a trailing "+" after whatever bindKickRow wrote, e.g. "50"
    // becomes "50+".
    kickAmountView.setText(kickAmountView.getText() + (bonusWalkinKicksAvailable ? "+" : ""));
    // State 5 already means not walked in today; with a known wait in days the amount is replaced
    // by a pluralised limit text and the report button is hidden.
    if (kickState == 5 && daysUntilNextWalkin > 0 && !walkedInToday) {
      kickAmountView.setVisibility(View.GONE);
      TextView limitReached = viewHolder.findTextView(R.id.kick_summary_walkin_limit);
      limitReached.setText(context.getResources().getQuantityString(R.plurals.store_details_screen_limit_reached_details_text, daysUntilNextWalkin,
        daysUntilNextWalkin));
      viewHolder.findTextView(R.id.kick_summary_walkin_limit).setVisibility(View.VISIBLE);
      viewHolder.findView(R.id.walkin_limit_label).setVisibility(View.VISIBLE);
      viewHolder.findButton(R.id.russell_button).setVisibility(View.GONE);

    } else {
      kickAmountView.setVisibility(View.VISIBLE);
      viewHolder.findTextView(R.id.kick_summary_walkin_limit).setVisibility(View.GONE);
      viewHolder.findView(R.id.walkin_limit_label).setVisibility(View.GONE);
      // The report button is only reconsidered when the limit text is not showing.
      bindWalkinButton();
    }
  }

  public final void bindWalkinButton() {
    // With the flag off the button's visibility is left as the layout or an earlier bind set it.
    if (FeatureFlagHelper.isRussellButtonStoreDetailsEnabled()) {
      SKButton russellButton = viewHolder.findButton(R.id.russell_button);
      // No report button when there are no walk-in kicks, including the unknown value -1.
      if (walkinKicksAvailable <= 0) {
        russellButton.setVisibility(View.GONE);
      } else {
        russellButton.setVisibility(View.VISIBLE);
        russellButton.setOnClickListener(this::openWalkinProblemReport);
        EventData walkinProblemReporterData = new EventData(279, 3);
        walkinProblemReporterData.setLocationId(locationId);
        walkinProblemReporterData.setChainId(chainId);
        walkinProblemReporterData.setWalkinIssueAddress(address.split("\n")[0]);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        // The element id is the tile's adapter position, so logged impressions tell tiles apart.
        params.elementId = viewHolder.getLayoutPosition();
        russellButton.bindElement(walkinProblemReporterData, eventLogger, params);
      }
    }
  }

  public void bindUnlockReceiptScans() {
    // Does nothing before the first bind, so it can be called again later to refresh the strip.
    if (!NullUtils.isNull(viewHolder)) {
      LinearLayout unlockReceiptScansTileContainer =
        (LinearLayout) viewHolder.findView(R.id.unlock_receipt_scans_tile_container);
      if (!unlockReceiptManager.isUnlockAvailable()) {
        unlockReceiptScansTileContainer.setVisibility(View.GONE);
        return;
      }
      unlockReceiptScansTileContainer.setOnClickListener(this::onUnlockScansClicked);
      TextView necessaryScansText = viewHolder.findTextView(R.id.necessary_scans_text);
      TextView additionalScanInfoText = viewHolder.findTextView(R.id.additional_scan_info_text);
      scanProgressBar = (LinearLayout) viewHolder.findView(R.id.scan_progress_bar_layout);
      // A full scan count shows the unlocked texts; otherwise the limit is highlighted in the
      // sentence and the remaining count picks the plural form.
      if (unlockReceiptManager.getScanCount() == unlockReceiptManager.getScanLimit()) {
        necessaryScansText.setText(context.getString(R.string.receipt_unlocked_text));
        additionalScanInfoText.setText(context.getString(R.string.receipt_additional_kicks_available));
      } else {
        String text = context.getString(R.string.necessary_scans_to_unlock_receipts,
          unlockReceiptManager.getScanLimit());
        necessaryScansText
          .setText(FtueSentenceAnimator.highlightSentence(text, context, true));
        additionalScanInfoText.setText(context.getResources().getQuantityString(R.plurals.remaining_scans_to_unlock_receipts,
          unlockReceiptManager.getRemainingScans(), unlockReceiptManager.getRemainingScans()));
      }
      // Old segments are removed first; without this each rebind would append another full strip.
      scanProgressBar.removeAllViews();
      // The strip is rebuilt with one child per required scan and then the first getScanCount()
      // children are coloured.
      addScanSegments(unlockReceiptManager.getScanLimit());
      colorScanSegments(unlockReceiptManager.getScanCount());
      logUserAction(3);
      // Set after the progress strip is rebuilt; this listener is the one that handles taps on the
      // container.
      unlockReceiptScansTileContainer.setOnClickListener(unlockClickListener);
      unlockReceiptScansTileContainer.setVisibility(View.VISIBLE);
    }
  }

  public View.OnClickListener unlockClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The lock overlay is queued only when the tap indicator is off or the kicks lesson is
      // running; the tap is logged in every case.
      if (!getFtueStateManager().isTapIndicatorEnabled() || getFtueStateManager().isKicksLessonInProgress()) {
        OverlaySpec spec = new OverlaySpec();
        // The overlay type is the name the service locator has registered for the lock overlay
        // class.
        spec.overlayType = ServiceLocator.getInstance().getNameForClass(ReceiptLockOverlay.class);
        OverlaysManager.getInstance().enqueue(spec);
        openOverlayScreen();
      }
      logUserAction(7);
    }
  };

  private SKTextView configureScanKicksSummary() {
    UserEventRelativeLayout scanContainer = (UserEventRelativeLayout) viewHolder.findView(R.id.kicks_summary_scan_view);
    SKTextView kickAmountView = (SKTextView) viewHolder.findTextView(R.id.kick_summary_scan_kick_amount);
    kickAmountView.applyTypeface(4);
    TextView kicksLabel = viewHolder.findTextView(R.id.kick_summary_scan_label);
    ImageView icon = viewHolder.findImageView(R.id.kick_summary_scan_icon);
    ImageView iconCheck = viewHolder.findImageView(R.id.kick_summary_scan_check);
    TextView scanMore = viewHolder.findTextView(R.id.scan_more_label);

    int kickState = getKickState(scanKicksTotal, scanKicksAvailable, scannedToday);
    // The bonus multiplier badge is hidden first and only shown again when scan kicks are
    // available and the scan bonus is active.
    TextView multiplierTextView = (TextView) scanContainer.findViewById(R.id.scan_bonus_multiplier);
    multiplierTextView.setVisibility(View.GONE);
    int textColorRes;
    if (scanKicksAvailable > 0 && CountdownBonusStore.instance.isScanBonusActive()) {
      multiplierTextView.setText(CountdownBonusStore.instance.formatMultiplier(
        CountdownBonusStore.instance.getScanBonusMultiplier()));
      multiplierTextView.setVisibility(View.VISIBLE);
      textColorRes = R.color.purple;
    } else {
      textColorRes = R.color.blue_0_152_214;
    }
    // As for walk-in, -1 available gives a null amount text; 113 is the id that trackKicksTapped
    // matches for this row.
    bindKickRow(scanContainer, kickAmountView, kicksLabel,
      icon, R.drawable.scan_gray_v2, -1, iconCheck, scanMore,
      scanKicksAvailable < 0 ? null : NumberFormatter.formatDigitGroups(scanKicksAvailable),
      kickState, textColorRes, 113, scanLink
    );
    return kickAmountView;
  }

  private SKTextView configureBnCKicksSummary() {
    // A null country falls through and shows the row; only a known country other than 1 hides it.
    Integer country = userAccount.getCountry();
    if (country != null && country.intValue() != 1) {
      viewHolder.findView(R.id.kicks_summary_bnc_view).setVisibility(View.GONE);
      return null;
    }

    UserEventRelativeLayout bncContainer = (UserEventRelativeLayout) viewHolder.findView(R.id.kicks_summary_bnc_view);
    SKTextView kickAmountView = (SKTextView) viewHolder.findTextView(R.id.kick_summary_bnc_kick_amount);
    kickAmountView.applyTypeface(4);
    TextView kicksLabel = viewHolder.findTextView(R.id.kick_summary_bnc_label);
    ImageView bnCIcon = viewHolder.findImageView(R.id.kick_summary_bnc_icon);
    // For the matching chain the label is replaced and the icon's kicks_type layer is set to the
    // purchases drawable before bindKickRow sets it again.
    if (!StringUtils.isEmpty(chainId) && chainId.equals(PURCHASES_CHAIN_ID)) {
      kicksLabel.setText((R.string.common_caps_purchases_label));
      LayerDrawable layerDrawable = (LayerDrawable) bnCIcon.getDrawable();
      layerDrawable.setDrawableByLayerId(R.id.kicks_type, context.getDrawable(R.drawable.ic_purchases_grey));
      bnCIcon.setImageDrawable(layerDrawable);
    }
    bnCIcon = viewHolder.findImageView(R.id.kick_summary_bnc_icon);
    ImageView bnCCheck = viewHolder.findImageView(R.id.kick_summary_bnc_check);
    // This row has only two states: 2 when hasBNC is set, otherwise 1, which bindKickRow draws
    // grey.
    int kickState = hasBNC ? 2 : 1;
    int color = R.color.blue_0_152_214;
    EventData eventData = new EventData(114, 3);
    eventData.setLinkedCardCurrentPrice(purchasesKicksAvailable);
    // The highlight colour and strike price are used only when both the feature flag and the
    // stored highlight are true.
    if (FeatureFlagHelper.isHighlightElevatedK4pKicksEnabled() && linkedCardPriceHighlight) {
      eventData.setLinkedCardPriceHighlight(true);
      eventData.setLinkedCardStrikePrice(linkedCardStrikePrice);
      color = R.color.strikethrough_pricing_default_highlight_color;
    }
    // Logged directly on each bind, apart from the repeatable element logging that bindKickRow
    // adds.
    eventLogger.logEvent(eventData);
    bindKickRow(bncContainer, kickAmountView, kicksLabel,
      bnCIcon, (StringUtils.isEmpty(chainId) || !chainId.equals(PURCHASES_CHAIN_ID)) ?
        R.drawable.purchase_gray_v2 : R.drawable.ic_purchases_grey, isVisaOnly ?
        R.drawable.ic_visacutcircle_blueandwhite : -1, bnCCheck, null,
      purchasesKicksAvailable, kickState, color, 114, bncLink
    );
    return kickAmountView;
  }

  private SKTextView configureReceiptKicksSummary() {
    // A config switch hides the receipt row; bindViewHolder then keeps the purchases or scan
    // amount as the last visible one.
    if (AppConfig.getInstance().hideStoreDetailsReceiptKicksSummary) {
      viewHolder.findView(R.id.kicks_summary_receipt_view).setVisibility(View.GONE);
      return null;
    }

    UserEventRelativeLayout bncContainer = (UserEventRelativeLayout) viewHolder.findView(R.id.kicks_summary_receipt_view);
    SKTextView kickAmountView = (SKTextView) viewHolder.findTextView(R.id.kick_summary_receipt_kick_amount);
    kickAmountView.applyTypeface(4);
    TextView kicksLabel = viewHolder.findTextView(R.id.kick_summary_receipt_label);
    ImageView icon = viewHolder.findImageView(R.id.kick_summary_receipt_icon);
    ImageView iconCheck = viewHolder.findImageView(R.id.kick_summary_receipt_check);
    // Later rules override earlier ones: receipts give 2, a reached scan limit gives 4, and a
    // count of "0" forces 1. Example: receipts on, limit reached, count "0" gives 1.
    int kickState = !hasReceiptKicks ? 1 : 2;
    kickState = !receiptScanLimitReached ? kickState : 4;
    kickState = (receiptKicksAvailable != null && receiptKicksAvailable.equals("0")) ? 1
      : kickState;
    // Integer counts get digit grouping; any other non-null string is shown as it is.
    bindKickRow(bncContainer, kickAmountView, kicksLabel,
      icon, R.drawable.receipt_gray, -1, iconCheck, null,
      IntUtil.isInteger(receiptKicksAvailable) ?
        NumberFormatter.formatDigitGroups(Integer.parseInt(receiptKicksAvailable)) : receiptKicksAvailable,
      kickState, R.color.blue_0_152_214, 183, receiptLink
    );
    return kickAmountView;
  }

  public final void bindKickRow(UserEventRelativeLayout kicksTypeLayout, TextView kicksNumberTextView, TextView kickTypeTextView,
                                ImageView kicksTypeIcon, int kickTypeDrawable,
                                int partnerLogo, ImageView iconCheck, TextView walkinInStoreAlreadyTextView,
                                String kicksText, int kickType, int kickTextColor, int eventId, String skLink
  ) {
    // The icon must be a LayerDrawable with kicks_type and partner_logo layers; the kicks_type
    // layer is replaced with this row's drawable.
    LayerDrawable layerDrawable = (LayerDrawable) kicksTypeIcon.getDrawable();
    layerDrawable.setDrawableByLayerId(R.id.kicks_type, context.getResources()
      .getDrawable(kickTypeDrawable, context.getTheme()));
    Drawable bgKickType = layerDrawable.findDrawableByLayerId(R.id.kicks_type);
    Drawable smallLogo = layerDrawable.findDrawableByLayerId(R.id.partner_logo);

    // State 1, state 5 and any other value fall into the default branch; the default ends with
    // break, so the case 2 written after it is reached only for 2.
    switch (kickType) {
      case 3: // Earned today, more to earn
        if (kicksNumberTextView != null) {
          kicksNumberTextView.setText(kicksText);
          kicksNumberTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, kickTextColor));
        }
        kickTypeTextView.setTextColor(context.getResources().getColor(R.color.gray_6_of_7));
        // Earned states hide the whole layered icon and show the check mark in its place.
        layerDrawable.setAlpha(0);
        iconCheck.setVisibility(View.VISIBLE);
        // The walk-in row, which passes 112, keeps its "more" label hidden while an earn is
        // pending so animateCoinsEarned can show it later.
        if (walkinInStoreAlreadyTextView != null && !(kickType == 3 && kicksEarnedPending && eventId == 112)) {
          walkinInStoreAlreadyTextView.setVisibility(View.VISIBLE);
        }
        break;
      case 4: // Earned today, nothing more to earn
        if (kicksNumberTextView != null) {
          kicksNumberTextView.setText(kicksText);
          kicksNumberTextView.setTextColor(context.getResources().getColor(R.color.gray_2_of_7));
        }
        kickTypeTextView.setTextColor(context.getResources().getColor(R.color.gray_6_of_7));
        layerDrawable.setAlpha(0);
        iconCheck.setVisibility(View.VISIBLE);
        if (walkinInStoreAlreadyTextView != null) {
          walkinInStoreAlreadyTextView.setVisibility(View.GONE);
        }
        break;
      default: // No kicks or limit reached
        // Not-earnable rows keep the base icon opaque, hide the partner logo and tint everything
        // grey.
        bgKickType.setAlpha(255);
        smallLogo.setAlpha(0);
        kickTypeTextView.setTextColor(context.getResources().getColor(R.color.gray_2_of_7));
        androidx.core.graphics.drawable.DrawableCompat.setTint(bgKickType, androidx.core.content.ContextCompat.getColor(context, R.color.gray_2_of_7));
        if (kicksNumberTextView != null) {
          kicksNumberTextView.setText(kicksText);
          kicksNumberTextView.setTextColor(context.getResources().getColor(R.color.gray_2_of_7));
        }
        kicksTypeIcon.setVisibility(View.VISIBLE);
        iconCheck.setVisibility(View.GONE);
        if (walkinInStoreAlreadyTextView != null) {
          walkinInStoreAlreadyTextView.setVisibility(View.GONE);
        }
        break;
      case 2: // Kicks to earn
        kickTypeTextView.setTextColor(context.getResources().getColor(R.color.gray_6_of_7));
        bgKickType.setAlpha(255);
        androidx.core.graphics.drawable.DrawableCompat.setTint(bgKickType, androidx.core.content.ContextCompat.getColor(context, kickTextColor));
        if (kicksNumberTextView != null) {
          kicksNumberTextView.setText(kicksText);
          kicksNumberTextView.setTextColor(androidx.core.content.ContextCompat.getColor(context, kickTextColor));
        }
        // Re-read after a possible replacement because setDrawableByLayerId puts a new drawable in
        // the layer and the old reference would no longer be drawn.
        smallLogo = layerDrawable.findDrawableByLayerId(R.id.partner_logo);
        // -1 means no partner logo; any other value is drawn at full opacity in the partner_logo
        // layer.
        if (partnerLogo == -1) {
          smallLogo.setAlpha(0);
        } else {
          layerDrawable.setDrawableByLayerId(R.id.partner_logo, context.getResources()
            .getDrawable(partnerLogo, context.getTheme()));
          smallLogo = layerDrawable.findDrawableByLayerId(R.id.partner_logo);
          smallLogo.setAlpha(255);
        }
        kicksTypeIcon.setVisibility(View.VISIBLE);
        iconCheck.setVisibility(View.GONE);
        if (walkinInStoreAlreadyTextView != null) {
          walkinInStoreAlreadyTextView.setVisibility(View.GONE);
        }
        break;
    }
    // The current state goes into the impression event; repeatable lets the same row be logged
    // again on later binds.
    EventData eventData = new EventData(eventId, 4);
    eventData.setKicksEarnedState(kickType);
    ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
    applyEventCoordinators(params);
    params.repeatable = true;
    params.elementId = viewHolder.getLayoutPosition();
    kicksTypeLayout.bindElement(eventData, eventLogger, params);
    // The listener holds the configurator weakly and passes on this row's link and event id.
    kicksTypeLayout.setOnClickListener(new SkLinkClickListener(this, skLink, eventId));
  }

  /**
   * False only when walk-in, scan and purchases are all in state 1 and there are no receipt kicks;
   * states 4 and 5 still count as something to show.
   */
  public boolean hasAnyKicksToShow() {
    int walkinKickState = getKickState(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
    int scanKickState = getKickState(scanKicksTotal, scanKicksAvailable, scannedToday);
    int bncKickState;
    if (hasBNC) {
      bncKickState = 2;
    } else {
      bncKickState = 1;
    }

    return !(walkinKickState == 1 &&
      scanKickState == 1 &&
      bncKickState == 1 &&
      !hasReceiptKicks);
  }

  /**
   * Only walk-in kicks are considered here; true for any state except 1.
   */
  public boolean hasKicksAvailable() {
    int kickState = getKickState(walkinKicksTotal, walkinKicksAvailable, walkedInToday);
    return kickState != 1;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Comparing by identity tells which pulse ended; a stop method has already set its field to
    // null, so a stopped pulse matches neither branch and is not restarted.
    if (scanGlowAnimation == animation) {
      // Restarts with the same 500 ms delay, so the glow repeats roughly every 1.1 s while the
      // scan row is pulsing.
      scanGlowAnimation = startGlowPulse(viewHolder.findView(R.id.pulse_scan_glow), PULSE_DELAY_MS, FULL_SCALE, this);
    } else if (receiptGlowAnimation == animation) {
      receiptGlowAnimation = startGlowPulse(viewHolder.findView(R.id.pulse_receipt_glow), PULSE_DELAY_MS, FULL_SCALE, this);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  public final void trackKicksTapped(int clickTarget) {
    HashMap<String, Object> eventMap = new HashMap<>();
    eventMap.put("screenName", "Store Details");
    eventMap.put("chain_id", chainId);
    eventMap.put("location_id", locationId);
    eventMap.put("location_name", locationName);
    eventMap.put("chain_name", locationName);
    // Only 112, 113 and 183 produce an event; the purchases row's 114 and any other id log nothing
    // here.
    switch (clickTarget) {
      case 112:
        AnalyticsTracker.INSTANCE.logTapEvent("Walk-In Tapped", eventMap);
        break;
      case 113:
        AnalyticsTracker.INSTANCE.logTapEvent("Scan Tapped", eventMap);
        break;
      case 183:
        // The receipt count is sent as a number converted by TypeUtils.toInt.
        eventMap.put("kicks_amount", TypeUtils.toInt(receiptKicksAvailable));
        AnalyticsTracker.INSTANCE.logTapEvent("Receipts Tapped", eventMap);
        break;
    }
  }

  public static class SkLinkClickListener implements View.OnClickListener {

    /**
     * Weak, so a listener left on a recycled view does not keep the configurator alive; taps after
     * collection are ignored.
     */
    public WeakReference<StoreDetailsKicksTileConfigurator> configuratorRef;
    public int element;
    public String sklink;

    public SkLinkClickListener(StoreDetailsKicksTileConfigurator configurator, String sklink, int element) {

      configuratorRef = new WeakReference<>(configurator);
      this.element = element;
      this.sklink = sklink;
    }

    @Override
    public void onClick(View v) {
      StoreDetailsKicksTileConfigurator configurator = configuratorRef.get();
      if (configurator != null) {
        // Links to the scans screen log an extra "Scans Tapped" event with all of the link's query
        // parameters before the normal tap handling runs.
        if (!TextUtils.isEmpty(sklink) && sklink.contains("scans_for_location_screen_v2")) {
          Map<String, String> decodedQueryParams = DeepLinkUtils.parseQueryParams(sklink);
          HashMap<String, Object> metaDataMap = new HashMap<>();
          metaDataMap.putAll(decodedQueryParams);
          metaDataMap.put("chain_id", decodedQueryParams.get("chain_id"));
          metaDataMap.put("location_id", decodedQueryParams.get("location_id"));
          AnalyticsTracker.INSTANCE.logTapEvent("Scans Tapped", metaDataMap);
        }

        configurator.onSkLinkClicked(sklink, element);
      }
    }
  }

  public void onSkLinkClicked(String sKlink, int element) {
    DeepLinkRouter dispatcher = dispatcherRef.get();
    // With no router or no link nothing happens, not even the tap event.
    if (dispatcher == null || sKlink == null) {
      return;
    }
    // The tap is tracked before the lock check, so a tap on the locked receipt row is still logged
    // but does not navigate.
    trackKicksTapped(element);
    if (unlockReceiptManager.isUnlockAvailable() && sKlink.equals(receiptLink)) {
      return;
    }
    HashMap<String, String> metaDataMap = new HashMap<>();
    metaDataMap.put("origin_element", String.valueOf(element));
    metaDataMap.put("chain_id", chainId);
    metaDataMap.put("location_id", locationId);
    metaDataMap.put("chain_name", locationName);
    metaDataMap.put("location_name", locationName);

    // The link is handed to the router with the origin element and store identifiers as metadata.
    dispatcher.dispatch(sKlink, metaDataMap);
  }

  public void setScanKicksAvailable(int scanKicksAvailable) {
    this.scanKicksAvailable = scanKicksAvailable;
  }

  /**
   * Must run before bindViewHolder, which only reads these fields; calling it after a bind changes
   * nothing on screen until the next bind.
   */
  public void setKicksSummary(int walkinKicksAvailable, int walkinKicksTotal, boolean walkedInToday,
                              int daysUntilNextWalkin, int scanKicksAvailable, int scanKicksTotal, boolean scannedToday,
                              boolean hasBNC, String purchasesKicksAvailable, Boolean linkedCardPriceHighlight,
                              String linkedCardStrikePrice, boolean isVisaOnly,
                              boolean hasReceiptKicks, String receiptKicksAvailable, int kicksEarnedToday,
                              String walkinLink, String scanLink, String bnCLink, String receiptLink, boolean receiptScanLimitReached,
                              String chainId, String locationId, String locationName, String address, boolean bonusWalkinKicksAvailable) {
    this.walkinKicksAvailable = walkinKicksAvailable;
    this.walkinKicksTotal = walkinKicksTotal;
    this.walkedInToday = walkedInToday;
    this.daysUntilNextWalkin = daysUntilNextWalkin;
    this.scanKicksAvailable = scanKicksAvailable;
    this.scanKicksTotal = scanKicksTotal;
    this.scannedToday = scannedToday;
    this.hasBNC = hasBNC;
    this.isVisaOnly = isVisaOnly;
    this.purchasesKicksAvailable = purchasesKicksAvailable;
    // A null Boolean becomes false here instead of being unboxed.
    this.linkedCardPriceHighlight = TypeUtils.isTrue(linkedCardPriceHighlight);
    this.linkedCardStrikePrice = linkedCardStrikePrice;
    this.hasReceiptKicks = hasReceiptKicks;
    this.receiptKicksAvailable = receiptKicksAvailable;
    // An empty receipt count is stored as "0" so the "0" checks mark receipts as none and the glow
    // methods skip them.
    if (receiptKicksAvailable != null && receiptKicksAvailable.equals("")) {
      this.receiptKicksAvailable = "0";
    }
    this.kicksEarnedToday = kicksEarnedToday;
    this.scanLink = scanLink;
    this.bncLink= bnCLink;
    this.receiptLink = receiptLink;
    this.receiptScanLimitReached = receiptScanLimitReached;
    this.chainId = chainId;
    this.locationId = locationId;
    this.locationName = locationName;
    this.address = address;
    this.bonusWalkinKicksAvailable = bonusWalkinKicksAvailable;
    // Goes through resolveWalkinLink instead of a plain assignment so a feature flag can replace
    // the link.
    resolveWalkinLink(walkinLink);
  }

  public final void resolveWalkinLink(String walkinLink) {
    // With the countdown flag on, the walk-in row opens the bonus tutorial screen and the given
    // link is not used.
    if(FeatureFlagHelper.isWalkinBonusCountdownEnabled()) {
      this.walkinLink = new ScreenLink(DetailsActivity.class, CountdownBonusTutorialScreen.class, null).toUriString();
    } else {
      this.walkinLink = walkinLink;
    }
  }

  public void onKicksEarned(Integer kicksEarnedToday) {
    // The flag is set before any view change so a bind that happens before animateCoinsEarned also
    // blanks the walk-in icons.
    kicksEarnedPending = true;
    if (viewHolder != null) {
      resetKicksSummaryViews();
    }
    // A null count is stored as 0, so configureKicksEarnedView and animateCoinsEarned can do
    // arithmetic on it.
    this.kicksEarnedToday = kicksEarnedToday == null ? 0 : kicksEarnedToday;
  }

  /**
   * Needs a bound viewHolder; callers check it or call it right after binding.
   */
  public final void resetKicksSummaryViews() {
    ImageView walkInIcon = viewHolder.findImageView(R.id.kick_summary_walkin_icon);
    ImageView iconCheck = viewHolder.findImageView(R.id.kick_summary_walkin_check);
    TextView kicksEarnedAmount = viewHolder.findTextView(R.id.kicks_earned_amount);
    View walkInMore = viewHolder.findTextView(R.id.walkin_more_label);
    kicksEarnedAmount.setText("");
    walkInIcon.setVisibility(View.GONE);
    // INVISIBLE instead of GONE keeps the check's space in the layout so the scale-in later
    // appears in place.
    iconCheck.setVisibility(View.INVISIBLE);
    walkInMore.setVisibility(View.GONE);
  }

  public void clearWalkinKicks() {
    // The pending flag is cleared even when nothing is bound; the stored walk-in count is zeroed
    // only for a bound tile.
    kicksEarnedPending = false;
    if (viewHolder == null) {
      return;
    }
    walkinKicksAvailable = 0;
  }

  /**
   * Measures with the view's own paint, so the result matches that view's font and size; a null
   * text measures as 0.
   */
  public final float measureTextWidth(TextView textView, String text) {
    if (text != null) {
      Paint textPaint = textView.getPaint();
      return textPaint.measureText(text);
    }
    return 0;
  }

  public void animateCoinsEarned(int coinsEarned) {
    // Clears the pending flag even when there is no view to animate.
    kicksEarnedPending = false;
    if (viewHolder != null) {
      TextView kicksEarnedAmount = viewHolder.findTextView(R.id.kicks_earned_amount);
      View kicksEarnedView = viewHolder.findView(R.id.kicks_earned_view);
      ImageView walkinCheck = viewHolder.findImageView(R.id.kick_summary_walkin_check);
      // The count is floored at 0 and walkedInToday is set, so the state below is 3 when kicks
      // remain and 4 when none do. Example: 50 available, 20 earned leaves 30 and state 3.
      walkinKicksAvailable = Math.max(walkinKicksAvailable - coinsEarned, 0);
      walkedInToday = true;
      // The check mark grows from 85% to full size over 200 ms and keeps its final size.
      Animation scaleIn = new ScaleAnimation(PRESS_SCALE_START, 1.0f, PRESS_SCALE_START,
        1.0f, Animation.RELATIVE_TO_SELF,
        PIVOT_FRACTION, Animation.RELATIVE_TO_SELF,
        PIVOT_FRACTION);
      scaleIn.setDuration(PRESS_ANIM_DURATION_MS);
      scaleIn.setInterpolator(new AccelerateInterpolator());
      scaleIn.setFillAfter(true);
      walkinCheck.startAnimation(scaleIn);
      walkinCheck.setVisibility(View.VISIBLE);
      kicksEarnedView.setVisibility(View.VISIBLE);
      if (getKickState(walkinKicksTotal, walkinKicksAvailable, walkedInToday) == 3) {
        viewHolder.findTextView(R.id.walkin_more_label).setVisibility(View.VISIBLE);
      }
      // The counter starts at the old total and counts up to the new one. Example:
      // kicksEarnedToday 120 and 20 earned starts at "100".
      kicksEarnedAmount.setText(NumberFormatter.formatDigitGroups(kicksEarnedToday-coinsEarned));
      // 10 ms per kick, capped at 1.5 s: 40 kicks take 400 ms, 200 kicks take 1500 ms.
      long countUpDuration = Math.min(MAX_COUNTER_DURATION_MS, coinsEarned * COUNTER_STEP_MS);
      KicksEarnedTimer countUpTimer = new KicksEarnedTimer(countUpDuration, COUNTER_STEP_MS, kicksEarnedAmount,
        coinsEarned, kicksEarnedToday);
      countUpTimer.start();
    }
  }

  private void configureKicksEarnedView() {
    View kicksEarnedView = viewHolder.findView(R.id.kicks_earned_view);
    TextView kicksEarnedAmount = viewHolder.findTextView(R.id.kicks_earned_amount);
    // When kicks were earned, the label's end margin is the number's text width plus 40 dp,
    // keeping room for the amount beside it. Example: 30 px text at density 2 gives 30 + 80 = 110
    // px.
    if (kicksEarnedToday > 0) {
      TextView kicksEarnedTextView = viewHolder.findTextView(R.id.kicks_earned_label);
      float walkinMoreLabelWidth = measureTextWidth(kicksEarnedTextView,
        String.valueOf(kicksEarnedToday));
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) kicksEarnedTextView.getLayoutParams();
      layoutParams.setMargins(0, FrameConfigurator.dpToPx(LABEL_TOP_MARGIN_DP, kicksEarnedTextView), (int) walkinMoreLabelWidth + FrameConfigurator.dpToPx(LABEL_END_MARGIN_DP, kicksEarnedTextView),
        0);
      kicksEarnedTextView.setLayoutParams(layoutParams);
      kicksEarnedAmount.setText(String.valueOf(kicksEarnedToday));
      kicksEarnedView.setVisibility(View.VISIBLE);
    } else {
      // Zero hides the counter and resets its text, so a later count-up does not start from a
      // stale number.
      kicksEarnedAmount.setText("0");
      kicksEarnedView.setVisibility(View.GONE);
    }
  }

  public final void addScanSegment(int scans) {
    View separator = new View(context);
    // Every segment gets weight 100/scans, so all segments share the strip's width equally
    // whatever the limit.
    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, ((float) 100 / scans));
    ((LinearLayout.LayoutParams) layoutParams).leftMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PROGRESS_MARGIN_DP, context.getResources().getDisplayMetrics()));
    ((LinearLayout.LayoutParams) layoutParams).rightMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PROGRESS_MARGIN_DP, context.getResources().getDisplayMetrics()));
    separator.setLayoutParams(layoutParams);
    separator.setBackgroundColor(context.getResources().getColor(R.color.gray_4_of_7, null));
    scanProgressBar.addView(separator);
  }

  /**
   * Edge segments use a drawable and a margin only on their inner side; the end edge is mirrored
   * with scaleX -1 so the same drawable shapes both ends.
   */
  public final void addEdgeSegment(int edge) {
    View separator = new View(context);
    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
      0,
      LinearLayout.LayoutParams.WRAP_CONTENT,
      (float) 100 / unlockReceiptManager.getScanLimit());
    if (edge == EDGE_START) {
      ((LinearLayout.LayoutParams) layoutParams).rightMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PROGRESS_MARGIN_DP, context.getResources().getDisplayMetrics()));
    } else {
      ((LinearLayout.LayoutParams) layoutParams).leftMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PROGRESS_MARGIN_DP, context.getResources().getDisplayMetrics()));
      separator.setScaleX(-1);
    }
    separator.setLayoutParams(layoutParams);
    separator.setBackground(context.getDrawable(R.drawable.scan_progress_bar_element_gray));
    scanProgressBar.addView(separator);
  }

  /**
   * Adds the two edges plus scans-2 middle segments, giving one child per scan when the limit is
   * at least 2. Example: limit 5 gives 1 + 3 + 1 = 5 children.
   */
  public final void addScanSegments(int scans) {
    addEdgeSegment(EDGE_START);
    for (int i = 2; i < scans; ++i) {
      addScanSegment(scans);
    }
    addEdgeSegment(EDGE_END);
  }

  /**
   * Colours the first scansMade children in order; the first and last positions keep the edge
   * shape with a blue drawable, and middle ones get a plain blue fill.
   */
  public final void colorScanSegments(int scansMade) {
    for (int i = 0; i < scansMade; i++) {
      View element = scanProgressBar.getChildAt(i);
      if (i == 0 || i == unlockReceiptManager.getScanLimit() - 1) {
        element.setBackground(context.getDrawable(R.drawable.scan_progress_bar_element_blue));
      } else {
        element.setBackgroundColor(context.getResources().getColor(R.color.blue_hint, null));
      }
    }
  }

  /**
   * Returns null before any bind; before layout the width and height are still 0.
   */
  public int[] getWalkinContainerSize() {
    int[] size = new int[2];
    if (viewHolder == null) {
      return null;
    }
    View walkinContainer = viewHolder.findFrameLayout(R.id.kick_summary_walkin_container);
    size[0] = walkinContainer.getWidth();
    size[1] = walkinContainer.getHeight();
    return size;
  }

  /**
   * Window coordinates of the walk-in container as x then y, or null when nothing is bound.
   */
  public int[] getWalkinContainerLocation() {
    int[] location = new int[2];
    if (viewHolder == null) {
      return null;
    }
    View walkinContainer = viewHolder.findFrameLayout(R.id.kick_summary_walkin_container);
    walkinContainer.getLocationInWindow(location);
    return location;
  }

  public void stopReceiptGlow() {
    if (viewHolder != null) {
      // Set to null before clearing so any later end callback for this set is not matched and the
      // pulse does not restart.
      receiptGlowAnimation = null;
      View glowView = viewHolder.findView(R.id.pulse_receipt_glow);
      glowView.clearAnimation();
    }
  }

  public void pulseReceiptGlowIfNeeded() {
    // Pulses only when receipt kicks exist and walk-in is done for today or has none left.
    if (receiptKicksAvailable != null && !receiptKicksAvailable.equals("0") && viewHolder != null) {
      if (walkedInToday || walkinKicksAvailable == 0) {
        View pulseReceiptGlow = viewHolder.findView(R.id.pulse_receipt_glow);
        receiptGlowAnimation = startGlowPulse(pulseReceiptGlow, PULSE_DELAY_MS, FULL_SCALE, this);
      }
    }
  }

  public void pulseReceiptGlowIfNoScans() {
    if (receiptKicksAvailable != null && !receiptKicksAvailable.equals("0") && viewHolder != null) {
      // Equivalent to scanned today or no scan kicks left, including the unknown value -1.
      if (scannedToday || (scanKicksAvailable <=0 && !scannedToday)) {
        View pulseReceiptGlow = viewHolder.findView(R.id.pulse_receipt_glow);
        receiptGlowAnimation = startGlowPulse(pulseReceiptGlow, PULSE_DELAY_MS, FULL_SCALE, this);
      }
    }
  }

  public void pulseScanGlow() {
    // The scan glow runs only while scan kicks are available and the tile is bound.
    if (scanKicksAvailable > 0 && viewHolder != null) {
      View pulseScanGlow = viewHolder.findView(R.id.pulse_scan_glow);
      scanGlowAnimation = startGlowPulse(pulseScanGlow, PULSE_DELAY_MS, FULL_SCALE, this);
    }
  }

  public void stopScanGlow() {
    if (viewHolder != null) {
      scanGlowAnimation = null;
      View glowView = viewHolder.findView(R.id.pulse_scan_glow);
      glowView.clearAnimation();
    }
  }

  public static AnimationSet startGlowPulse(View glowView, int startDelay, double speed, Animation.AnimationListener listener) {
    // speed divides both offset and duration. Example: speed 1 and delay 500 start the glow at 600
    // ms and fade it out and enlarge it to 1.4x over 400 ms; speed 2 halves the 100 and 400.
    long startOffset = (long) (GLOW_START_OFFSET_MS / speed);
    long duration = (long) (GLOW_FADE_DURATION_MS / speed);
    AnimationSet animationSet = new AnimationSet(true);
    // A 1 ms fade to 70% makes the glow appear almost at once, and the fade-out starts 1 ms later.
    Animation fadeIn = new AlphaAnimation(GLOW_MIN_ALPHA, GLOW_PEAK_ALPHA);
    fadeIn.setDuration(GLOW_INITIAL_FADE_MS);
    fadeIn.setStartOffset(startDelay + startOffset);
    animationSet.addAnimation(fadeIn);
    Animation alpha = new AlphaAnimation(GLOW_PEAK_ALPHA, GLOW_MIN_ALPHA);
    alpha.setDuration(duration);
    alpha.setStartOffset(startDelay + 1 + startOffset);
    animationSet.addAnimation(alpha);
    Animation scale = new ScaleAnimation(FULL_SCALE, GLOW_MAX_SCALE,
      FULL_SCALE, GLOW_MAX_SCALE, Animation.RELATIVE_TO_SELF, PIVOT_FRACTION,
      Animation.RELATIVE_TO_SELF, PIVOT_FRACTION);
    scale.setDuration(duration);
    scale.setStartOffset(startDelay + startOffset);

    animationSet.addAnimation(scale);
    // Keeps the last frame, fully faded and enlarged, until the set is restarted or cleared.
    animationSet.setFillAfter(true);
    if (listener != null) {
      animationSet.setAnimationListener(listener);
    }
    // Made visible before starting, since the view may be hidden in the layout.
    glowView.setVisibility(View.VISIBLE);
    glowView.startAnimation(animationSet);
    return animationSet;
  }

  public void openOverlayScreen() {
    // Logs only the event for the overlay screen; the overlay itself is queued by
    // unlockClickListener.
    EventData unlockReceiptScansElementEvent = new EventData(398, 3);
    unlockReceiptScansElementEvent.setScreen(92);
    eventLogger.logEvent(unlockReceiptScansElementEvent);
  }

  public void logUserAction(int userAction) {
    // The given action code is logged against event 396 and screen 92 without interpretation.
    EventData unlockScansUserActionEvent = new EventData(396, userAction);
    unlockScansUserActionEvent.setScreen(92);
    eventLogger.logEvent(unlockScansUserActionEvent);
  }

  public final void logWalkinCheckIn() {
    // Collects device diagnostics into one event; the location fields are set only when a current
    // location is known.
    EventData walkinIssueCheckInEvent = new EventData(279, 78);

    walkinIssueCheckInEvent.setLocationId(locationId);
    walkinIssueCheckInEvent.setChainId(chainId);
    walkinIssueCheckInEvent.setWalkinIssueAddress(address.split("\n")[0]);

    Location currentLocation = SdkHolder.getClient().getLocationManager().getCurrentLocation();
    if (currentLocation != null) {
      walkinIssueCheckInEvent.setLat(currentLocation.getLatitude());
      walkinIssueCheckInEvent.setLng(currentLocation.getLongitude());
      walkinIssueCheckInEvent.setAccuracy((double)currentLocation.getAccuracy());
      Date now = new Date();
      // The fix's age in milliseconds, current time minus the fix's time, cast to int.
      int coordAgeMillis = (int) (now.getTime() - currentLocation.getTime());
      walkinIssueCheckInEvent.setCoordAge(coordAgeMillis);
    }

    // Bluetooth state: -2 no permission, -1 no hardware, 1 on, 0 off
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    int bluetoothPermissionStatus = PermissionChecker.checkSelfPermission(this.context,
      android.Manifest.permission.BLUETOOTH);
    // Permission is checked first, so a denied permission reports -2 even on a device without a
    // Bluetooth adapter.
    if (bluetoothPermissionStatus == PackageManager.PERMISSION_DENIED) {
      walkinIssueCheckInEvent.setBtleAntennaState(-2);
    } else if (bluetoothAdapter == null) {
      walkinIssueCheckInEvent.setBtleAntennaState(-1);
    } else if (bluetoothAdapter.isEnabled()) {
      walkinIssueCheckInEvent.setBtleAntennaState(1);
    } else {
      walkinIssueCheckInEvent.setBtleAntennaState(0);
    }

    LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    int gpsPermissionStatus = PermissionChecker.checkSelfPermission(this.context,
      android.Manifest.permission.ACCESS_FINE_LOCATION);
    walkinIssueCheckInEvent.setGpsPermissionStatus(gpsPermissionStatus);
    walkinIssueCheckInEvent.setGpsOn(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    walkinIssueCheckInEvent.setPassiveLocationProviderOn(locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));

    // Later checks override: 1 by default, 3 if the network location provider is on, and 2 if the
    // active network is Wi-Fi, even when the provider is on.
    walkinIssueCheckInEvent.setNetworkStatus(1);
    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      walkinIssueCheckInEvent.setNetworkStatus(3);
    }
    ConnectivityManager cm =
      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
      walkinIssueCheckInEvent.setNetworkStatus(2);
    }

    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    // Recorded as enabled when the system microphone is not muted.
    walkinIssueCheckInEvent.setMicEnabled(!audioManager.isMicrophoneMute());

    ArrayList<String> presenceCodes = new ArrayList<String>();
    // Sends the presence code of every location request the awards manager currently holds.
    for (LocationApiRequestWrapper wrapper : awardsManager.getLocationWrappers()) {
      presenceCodes.add(wrapper.presenceCode);
    }
    walkinIssueCheckInEvent.setWalkinIssuePendingAwards(presenceCodes);
    eventLogger.logEvent(walkinIssueCheckInEvent);
  }

  private FtueStateManager getFtueStateManager() {
    return ftueStateManager;
  }
}

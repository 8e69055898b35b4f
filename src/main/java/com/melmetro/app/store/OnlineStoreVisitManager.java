/*
 * Drives the hand-off from a store or offer tile to an external shopping destination. A loading
 * overlay is queued, and a visit request goes to the server only once that overlay is shown.
 * handleVisitResponse turns the result into a WebviewAction for affiliate tiles, or else into a
 * PurchasePath fetched from the Button SDK. resumeVisitFlow then optionally swaps in a reward
 * overlay and schedules the launch no sooner than delayMs after the visit began. Every step shares
 * mutable fields and one Handler, so dismissal and cancelPendingWork remove all queued runnables.
 * Before launching, the chain and time are saved so showSavedLandingOverlay can greet the user on
 * return.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.api.FetchResultListener;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.CommonResponseData;
import com.melmetro.app.fetchers.api.skapi.MCommerceAffiliateDisplayConfiguration;
import com.melmetro.app.fetchers.api.skapi.OnlineStoreVisitRequest;
import com.melmetro.app.fetchers.api.skapi.OnlineStoreVisitResponse;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.Affiliate;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.StringUtils;
import com.melmetro.sdk.webviewsdk.WebviewAction;
import com.melmetro.sdk.webviewsdk.WebviewController;
import com.melmetro.sdk.webviewsdk.WebviewParam;
import com.rallelio.sdk.Button;
import com.rallelio.sdk.internal.ButtonPrivate;
import com.rallelio.sdk.purchasepath.PurchasePath;
import com.rallelio.sdk.purchasepath.PurchasePathListener;
import com.rallelio.sdk.purchasepath.PurchasePathRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network.ApiResponse2;

import app.overlay.OverlayListener;
import overlaylisteners.ReplaceOverlayCallback;

import app.overlay6.AbstractOverlay;
import app.overlay6.OverlaysManager;

import app.overlay2.ChainLogoOverlay;
import app.overlay2.LoadingOverlay;

import app.overlay9.ServiceLocator;


public class OnlineStoreVisitManager implements FetchResultListener,
    INotificationObserver, OverlayListener, PurchasePathListener {
  /**
   * Posted by onResponse; clickType picks the store or offer variant.
   */
  public static final String ONLINE_STORE_CLICK_SUCCEEDED = "eventOnlineStoreClickSucceeded";

  public static final String ONLINE_STORE_CLICK = "onlineStoreClick";
  public static final String ONLINE_OFFER_CLICK = "onlineOfferClick";
  public static final String ONLINE_OFFER_CLICK_SUCCEEDED = "eventOnlineOfferClickSucceeded";
  /**
   * Group 1 is the first digit run plus an optional "+", and group 2 is the next number with an
   * optional "$" after non-digit text. For "Earn 5 kicks per $1", group 1 is "5" and group 2 is
   * "$1".
   */
  public static final String KICK_AMOUNT_PATTERN = "^\\D*(\\d+\\+?)[^\\d\\$]+(\\$?\\d+)\\D*";

  /**
   * Bounds of the landing window in showSavedLandingOverlay; 24*60*60*1000 is 86,400,000, which
   * fits in int before widening to long.
   */
  public static final long LANDING_OVERLAY_MIN_DELAY_MS = 30 * 1000;
  public static final long LANDING_OVERLAY_MAX_AGE_MS = 24 * 60 * 60 * 1000;
  /**
   * Floor in ms, measured from lastVisitTimeMillis, before the reward overlay or the launch may
   * run.
   */
  public final int delayMs = 3 * 1000;

  public Context context;
  /**
   * The no-argument Handler posts to the looper of the thread that constructs this manager.
   */
  public Handler handler = new Handler();
  /**
   * The last request and response given to handleVisitResponse, read later by resumeVisitFlow and
   * extractRewardOverlay.
   */
  public IAPIObject pendingRequest;
  public ApiResponse2 pendingResponse;

  // Time when the loading overlay was shown and the visit request was sent.
  public long lastVisitTimeMillis = Long.MIN_VALUE;
  public DialogsManager alertViewFactory;
  public AppPreferences appPreferences;
  public NotificationCenter notificationCenter;

  /**
   * Setting currentTileInfo to null, as the failure paths and runnables do, makes a later start
   * runnable clear overlays instead of launching.
   */
  public TileInfoV2 currentTileInfo;
  public OnlineStoreVisitRequest visitRequest;
  public OverlaySpec loadingOverlay;
  public OverlaySpec savedLandingOverlay;
  public OverlaySpec rewardOverlay = null;
  public PurchasePath purchasePath;
  public WebviewAction webviewAction;
  public boolean isAffiliate;
  public String clickType;
  public UserAccount userAccount;

  /**
   * Only after the swap succeeds is rewardOverlay cleared and the launch scheduled, so a failed
   * swap never starts the destination.
   */
  public Runnable overlayRunnable = new Runnable() {
    @Override
    public void run() {
      if (rewardOverlay != null) {
        OverlaysManager.getInstance().replaceOverlay(loadingOverlay, rewardOverlay,
            new ReplaceOverlayCallback() {
              @Override
              public void onReplaced(OverlaySpec oldOverlay) {
                rewardOverlay = null;
                scheduleStart();
              }

              @Override
              public void onReplaceFailed(OverlaySpec oldOverlay) {}
            });
      }
    }
  };

  public Runnable startPurchasePathRunnable = new Runnable() {
    @Override
    public void run() {
      // Launches only if both the tile and a fetched purchase path survive; a dismissal or failure
      // in between leaves one null, and the overlays are cleared instead.
      if (currentTileInfo != null && purchasePath != null) {

        // save the chain and the time so the landing overlay can be shown
        // when the user comes back to the app
        appPreferences.setOnlineStoreRedirectionChain(currentTileInfo.chainId,
            currentTileInfo.chainName, currentTileInfo.chainImageUrl,
            System.currentTimeMillis());
        purchasePath.start(context);
      } else {
        clearOverlays();
      }

      // Both fields are nulled whichever branch ran, so a repeat run clears overlays rather than
      // launching twice.
      purchasePath = null;
      currentTileInfo = null;
    }
  };

  public Runnable invokeWebviewActionRunnable = new Runnable() {
    @Override
    public void run() {
      // Same contract as the purchase-path runnable, but for the affiliate webview action.
      if (currentTileInfo != null && webviewAction != null) {

        // save the chain and the time so the landing overlay can be shown
        // when the user comes back to the app
        appPreferences.setOnlineStoreRedirectionChain(currentTileInfo.chainId,
            currentTileInfo.chainName, currentTileInfo.chainImageUrl,
            System.currentTimeMillis());
        webviewAction.invokeAction(context);
      } else {
        clearOverlays();
      }

      webviewAction = null;
      currentTileInfo = null;
    }
  };

  /**
   * Posted with a 1000 ms delay by the failure paths.
   */
  public Runnable clearOverlayRunnable = () -> clearOverlays();


  public OnlineStoreVisitManager(Context context, DialogsManager alertViewFactory,
      AppPreferences appPreferences, NotificationCenter notificationCenter, UserAccount userAccount) {
    this.context = context;
    this.alertViewFactory = alertViewFactory;
    this.appPreferences = appPreferences;
    this.notificationCenter = notificationCenter;
    this.userAccount = userAccount;

    // onNotification answers this event with scheduleStart.
    this.notificationCenter.addSyncObserver(this, "eventMCommerceBubbleFinished");
  }

  /**
   * Displays the loading overlay with the online offer copy.
   *
   * @param tileInfo Provides styling settings for the overlay.
   */
  public void showOnlineOfferOverlay(TileInfoV2 tileInfo) {
    // Any earlier visit's overlays are removed first, and its tile, purchase path and reward
    // overlay are replaced, so only one visit is tracked at a time.
    if (loadingOverlay != null) {
      clearOverlays();
    }

    // Transfer the tileInfo to the visit.
    currentTileInfo = tileInfo;
    purchasePath = null;
    rewardOverlay = null;
    isAffiliate = Affiliate.isWebviewAffiliate(tileInfo);
    clickType = ONLINE_OFFER_CLICK;

    // Create the loading overlay.
    loadingOverlay = new OverlaySpec();
    loadingOverlay.overlayType = ServiceLocator.getInstance().getNameForClass(LoadingOverlay.class);
    loadingOverlay.chainId = tileInfo.chainId;
    loadingOverlay.productFamilyId = tileInfo.productFamilyId;
    loadingOverlay.productFamilyTitle = tileInfo.title;
    loadingOverlay.backgroundColor = tileInfo.onlineStoreAwardBackgroundColorRgb;
    loadingOverlay.mainImageUrl = tileInfo.mainImageUrl;

    loadingOverlay.awardExtraMessage =
        context.getString(R.string.m_commerce_loading_offer_overlay_subtitle_text);
    if (!StringUtils.isNullOrEmpty(tileInfo.chainName)) {
      loadingOverlay.title = context.getString(R.string.m_commerce_loading_overlay_destination_text, tileInfo.chainName);
    }

    // Stays null when the kick text is missing or yields no positive count.
    loadingOverlay.message = buildKickAmountMessage(tileInfo.onlineOfferPurchaseKickAmountText,
        R.plurals.common_loading_offer_overlay_kick_rate);

    // With this as listener, the visit request is sent from onOverlayShown, not here.
    OverlaysManager.getInstance().enqueueWithListener(loadingOverlay, this);
  }

  /**
   * Displays the standard Loading Overlay.
   *
   * @param tileInfo Provides styling settings for the overlay.
   */
  public void showOnlineStoreOverlay(TileInfoV2 tileInfo) {
    if (loadingOverlay != null) {
      clearOverlays();
    }

    // Transfer the tileInfo to the visit.
    currentTileInfo = tileInfo;
    purchasePath = null;
    rewardOverlay = null;
    isAffiliate = Affiliate.isWebviewAffiliate(tileInfo);
    clickType = ONLINE_STORE_CLICK;

    // Create the loading overlay.
    loadingOverlay = new OverlaySpec();
    loadingOverlay.overlayType = ServiceLocator.getInstance().getNameForClass(LoadingOverlay.class);
    loadingOverlay.chainId = tileInfo.chainId;
    loadingOverlay.chainLogoUrl = tileInfo.chainImageUrl;
    loadingOverlay.backgroundColor = tileInfo.onlineStoreAwardBackgroundColorRgb;

    // Title and subtitle are set only when a chain name exists; otherwise they stay unset.
    if (!StringUtils.isNullOrEmpty(tileInfo.chainName)) {
      loadingOverlay.title = context.getString(R.string.m_commerce_loading_overlay_destination_text, tileInfo.chainName);
      loadingOverlay.awardExtraMessage = context.getString(
          R.string.m_commerce_loading_overlay_subtitle_text, tileInfo.chainName);
    }

    loadingOverlay.message = buildKickAmountMessage(tileInfo.onlineStorePurchaseKickAmountText,
        R.plurals.m_commerce_loading_overlay_kick_rate);

    OverlaysManager.getInstance().enqueueWithListener(loadingOverlay, this);
  }

  /**
   * Displays the post-click logo overlay
   */
  public void showSavedLandingOverlay() {
    // show the landing overlay with the saved chain branding
    String chainId = appPreferences.getLastOnlineStoreRedirectionChainId();
    String chainName = appPreferences.getLastOnlineStoreRedirectionChainName();

    // Without both id and name nothing is shown, and the saved data is left untouched.
    if (chainId == null || chainName == null) {
      return;
    }

    String chainImageUrl = appPreferences.getLastOnlineStoreRedirectionChainLogoUrl();
    // The saved chain is wiped below before the time window is checked, so each redirection gives
    // at most one chance, even when it is too early or too late.
    long timestamp = appPreferences.getLastOnlineStoreRedirectionTimestampMs();

    // wipe all data.
    appPreferences.setOnlineStoreRedirectionChain(null, null, null, 0);

    // only show the landing overlay between 30 seconds and 24 hours after the redirection
    if (timestamp + LANDING_OVERLAY_MIN_DELAY_MS >= System.currentTimeMillis()
        || timestamp + OnlineStoreVisitManager.LANDING_OVERLAY_MAX_AGE_MS <= System.currentTimeMillis()) {
      // Example with a redirect at T: at T+30,000 ms the first test holds and nothing shows; at
      // T+45,000 ms it shows; from T+86,400,000 ms on it is too old.
      return;
    }

    savedLandingOverlay = new OverlaySpec();
    savedLandingOverlay.overlayType = ServiceLocator.getInstance().getNameForClass(ChainLogoOverlay.class);

    // Chains accepted by ChainMatcher.isPrimaryChain get their own description string; both
    // strings embed the chain name.
    if (ChainMatcher.isPrimaryChain(chainId)) {
      savedLandingOverlay.message = context.getResources().getString(
          R.string.m_commerce_landing_overlay_description_text_best_buy, chainName);
    } else {
      savedLandingOverlay.message = context.getResources().getString(
          R.string.m_commerce_landing_overlay_description_text, chainName);
    }

    savedLandingOverlay.productName = chainName;
    savedLandingOverlay.chainLogoUrl = chainImageUrl;
    savedLandingOverlay.chainId = chainId;

    // queue the landing overlay
    OverlaysManager.getInstance().enqueue(savedLandingOverlay);
  }


  @Override
  public void onOverlayDismissed(OverlaySpec spec, AbstractOverlay abstractOverlay) {
    // Because && binds tighter than ||, the loading overlay counts only while no reward overlay is
    // set, and the reward overlay always counts.
    if (rewardOverlay == null && spec.equals(loadingOverlay) || spec.equals(rewardOverlay)) {
      loadingOverlay = null;
      rewardOverlay = null;
      // A tile still set means the request may be in flight, so it is cancelled. All four
      // runnables are removed so nothing launches or reappears after dismissal.
      if (currentTileInfo != null) {
        cancelVisitRequest();
      }
      handler.removeCallbacks(startPurchasePathRunnable);
      handler.removeCallbacks(invokeWebviewActionRunnable);
      handler.removeCallbacks(overlayRunnable);
      handler.removeCallbacks(clearOverlayRunnable);
    } else if (spec.equals(savedLandingOverlay)) {
      savedLandingOverlay = null;
    }
  }

  @Override
  public void onOverlayShown(OverlaySpec spec, AbstractOverlay abstractOverlay) {
    // Sending the request only once the overlay is visible makes lastVisitTimeMillis, and so the
    // 3-second floor, start from what the user actually saw.
    if (spec.equals(loadingOverlay)) {
      if (currentTileInfo ==  null) {
        clearOverlays();
        return;
      }
      lastVisitTimeMillis = System.currentTimeMillis();

      sendOnlineStoreVisit(currentTileInfo);
    }
  }

  @Override
  public void onNotification(String eventName, HashMap<String, Object> userInfo) {
    if ("eventMCommerceBubbleFinished".equals(eventName)) {
      scheduleStart();
    }
  }

  @Override
  public void onResponse(IAPIObject apiObject, ApiResponse2 response) {
    // Only a positive coinsDelta posts a success notification; otherwise the response is ignored
    // here.
    if (response.data instanceof OnlineStoreVisitResponse) {
      OnlineStoreVisitResponse visitResponse = (OnlineStoreVisitResponse) response.data;
      CommonResponseData commonData = visitResponse.common;
      if (commonData != null) {
        CommonPointsResponse pointsResponse = commonData.pointsResponse;
        if (pointsResponse != null && pointsResponse.coinsDelta != null
            && pointsResponse.coinsDelta > 0) {
          if (ONLINE_STORE_CLICK.equals(clickType)) {
            notificationCenter.postNotification(ONLINE_STORE_CLICK_SUCCEEDED);
          } else if (ONLINE_OFFER_CLICK.equals(clickType)) {
            notificationCenter.postNotification(ONLINE_OFFER_CLICK_SUCCEEDED);
          }
        }
      }
    }
  }

  @Override
  public void onFailure(IAPIObject apiObject, ApiResponse2 response) {
    // Clears any reward overlay, then lets handleVisitResponse choose between the webview path,
    // the purchase-path path and failure.
    rewardOverlay = null;
    handleVisitResponse(apiObject, response);
  }

  @Override
  public void onComplete(@Nullable PurchasePath purchasePath, @Nullable Throwable throwable) {
    // Reached from Button.purchasePath().fetch. A path resumes the flow; null, with or without a
    // throwable, shows the failure dialog.
    if (purchasePath != null) {
      this.purchasePath = purchasePath;
      resumeVisitFlow();
    } else {
      handleVisitFailure();
    }
  }

  public final void resumeVisitFlow() {
    // Acts only when the pending request is a visit request. visitRequest is nulled because the
    // call has finished and must not be cancelled later.
    if (pendingRequest instanceof OnlineStoreVisitRequest) {
      visitRequest = null;
      if (extractRewardOverlay()) {
        scheduleOverlay();
      } else {
        scheduleStart();
      }
    }
  }

  public final boolean extractRewardOverlay() {
    // A null at any step, or an empty list, means there is no reward overlay.
    boolean hasOverlay = pendingResponse.data != null
        && ((OnlineStoreVisitResponse) pendingResponse.data).common != null
        && ((OnlineStoreVisitResponse) pendingResponse.data).common.overlaysResponse != null
        && ((OnlineStoreVisitResponse) pendingResponse.data).common.overlaysResponse.overlays != null
        && !((OnlineStoreVisitResponse) pendingResponse.data).common.overlaysResponse.overlays
        .isEmpty();
    if (!hasOverlay) {
      return false;
    }
    // Only the first overlay is considered. It stays in rewardOverlay even when its type doesn't
    // qualify and false is returned.
    rewardOverlay =
        ((OnlineStoreVisitResponse) pendingResponse.data).common.overlaysResponse.overlays.get(0);
    // Only coinsDeltaType 18 or 19 qualifies; in that case the response's overlaysResponse is then
    // set to null.
    if (rewardOverlay.pointsResponse != null
        && (rewardOverlay.pointsResponse.coinsDeltaType == 18
        || rewardOverlay.pointsResponse.coinsDeltaType == 19)) {
      // Take over the overlay by the clearing the commerce response overlay
      ((OnlineStoreVisitResponse) pendingResponse.data).common.overlaysResponse = null;
      return true;
    }
    return false;
  }

  public final void scheduleStart() {
    // Wait until at least the minimum delay since the visit started has passed.
    long delay = Math.max(0, lastVisitTimeMillis + delayMs - System.currentTimeMillis());
    // Returns silently when the matching action hasn't been fetched yet.
    if (isAffiliate) {
      if (webviewAction == null) return;
      handler.postDelayed(invokeWebviewActionRunnable, delay);
    } else {
      if (purchasePath == null) return;
      handler.postDelayed(startPurchasePathRunnable, delay);
    }
  }

  public final void scheduleOverlay() {
    // Show the reward overlay only after at least 3 seconds have passed since the visit started.
    long delay = Math.max(0, lastVisitTimeMillis + delayMs - System.currentTimeMillis());
    handler.postDelayed(overlayRunnable, delay);
  }

  /**
   * The same cancellation as dismissal, but the overlay fields and currentTileInfo are left as
   * they are.
   */
  public void cancelPendingWork() {
    cancelVisitRequest();
    handler.removeCallbacks(startPurchasePathRunnable);
    handler.removeCallbacks(invokeWebviewActionRunnable);
    handler.removeCallbacks(overlayRunnable);
    handler.removeCallbacks(clearOverlayRunnable);
  }

  public final void cancelVisitRequest() {
    if (visitRequest != null) {
      // Clearing visitRequest keeps a second call from cancelling again.
      RetrofitUtils.cancelCallsFor(visitRequest);
      visitRequest = null;
    }
  }

  public final void sendOnlineStoreVisit(TileInfoV2 tileInfo) {
    // A new visit always replaces and cancels the previous request.
    if (visitRequest != null) {
      cancelVisitRequest();
    }

    visitRequest = new OnlineStoreVisitRequest();
    visitRequest.chainId = tileInfo.chainId;
    visitRequest.productFamilyId = tileInfo.productFamilyId;
    visitRequest.retailerCategoryId = tileInfo.retailerCategoryId;
    SKAPIRetrofit.onlineStoreVisit(visitRequest, this);
  }

  /**
   * Nulling the tile makes any start runnable still queued clear the overlays instead of
   * launching. The overlays themselves are removed one second later.
   */
  public final void handleVisitFailure() {
    if (pendingRequest instanceof OnlineStoreVisitRequest) {
      visitRequest = null;
    }
    currentTileInfo = null;
    handler.postDelayed(clearOverlayRunnable, 1000);
    alertViewFactory.createSorryDialog(
        context.getResources().getString(R.string.common_alert_save_failed));
  }

  public final void handleVisitResponse(IAPIObject apiObject, ApiResponse2 response) {
    // Stored first, so that resumeVisitFlow can later inspect them from async callbacks.
    pendingRequest = apiObject;
    pendingResponse = response;
    // Success needs a visit request, a successful response and an affiliate display configuration;
    // anything else falls to handleVisitFailure.
    boolean success = apiObject instanceof OnlineStoreVisitRequest && response.success;
    if (success && response.data != null
        && ((OnlineStoreVisitResponse) response.data).mcommerceAffiliateDisplayConfiguration != null) {
      MCommerceAffiliateDisplayConfiguration affiliateConfig =
              ((OnlineStoreVisitResponse) response.data).mcommerceAffiliateDisplayConfiguration;
      if (isAffiliate) {
        if (affiliateConfig.webviewDisplayDetails != null
            && !TextUtils.isEmpty(affiliateConfig.webviewDisplayDetails.urlForWebview)) {
          WebviewController controller = WebviewController.getInstance(context);
          controller.setWebviewEventListener(new WebviewEventAdapter(context));

          String url = "";
          String title = "";
          String subTitle = "";
          if (affiliateConfig.webviewDisplayDetails != null) {
            url = affiliateConfig.webviewDisplayDetails.urlForWebview;
            title = affiliateConfig.webviewDisplayDetails.headerTitleForWebview;
            // An empty header title falls back to the tile's chain name, and an empty subtitle
            // becomes "".
            if (TextUtils.isEmpty(affiliateConfig.webviewDisplayDetails.headerTitleForWebview)) {
              title = currentTileInfo.chainName;
            }
            subTitle = affiliateConfig.webviewDisplayDetails.headerSubtitleForWebview;
            if (TextUtils.isEmpty(affiliateConfig.webviewDisplayDetails.headerSubtitleForWebview)) {
              subTitle = "";
            }
          }

          if (TextUtils.isEmpty(url)) {
            handleVisitFailure();
            return;
          }

          // The listener either stores the action and resumes, or takes the same steps as
          // handleVisitFailure.
          controller.getAction(new WebviewParam(url, title, subTitle),
              new WebviewController.ActionListener() {
                @Override
                public void action(WebviewAction action) {
                  if (action != null) {
                    webviewAction = action;
                    resumeVisitFlow();
                  } else {
                    noAction();
                  }
                }

                @Override
                public void noAction() {
                  if (pendingRequest instanceof OnlineStoreVisitRequest) {
                    visitRequest = null;
                  }
                  currentTileInfo = null;
                  handler.postDelayed(clearOverlayRunnable, 1000);
                  alertViewFactory
                      .createSorryDialog(context.getResources().getString(R.string.common_alert_save_failed));
                }
              });
        }
      } else {
        ButtonPrivate buttonPrivate = ButtonPrivate.getButton();
        String storedUuid = null;

        if (buttonPrivate.getStorage() != null) {
          storedUuid = buttonPrivate.getStorage().getUserIdentifier();
        }

        String userId = userAccount.getUserId();
        // A missing or different stored id means the SDK isn't tied to this account. Its data is
        // cleared, the account id is set, and this visit fails, leaving later visits able to
        // proceed.
        if (StringUtils.isNullOrEmpty(storedUuid) || !storedUuid.equals(userId)) {
          com.rallelio.sdk.Button.clearAllData();
          // Provide Button with the user's id.
          com.rallelio.sdk.Button.user().setIdentifier(userId);
          handleVisitFailure();
          return;
        }

        String visitTrackingCode = "";
        String url = "";
        if (affiliateConfig.buttonWebviewDisplayDetails != null) {
          url = affiliateConfig.buttonWebviewDisplayDetails.buttonUrl;
          visitTrackingCode = affiliateConfig.buttonWebviewDisplayDetails.buttonVisitUuid;
        }

        // Fall back to the merchant url if the Button url is empty.
        if (TextUtils.isEmpty(url) && Affiliate.hasMerchantUrl(currentTileInfo)) {
          url = currentTileInfo.onlineOfferMerchantUrl;
        }

        // Fails when neither the Button URL nor the merchant URL is usable.
        if (TextUtils.isEmpty(url)) {
          handleVisitFailure();
          return;
        }

        PurchasePathRequest purchaseRequest = new PurchasePathRequest(url);
        // The tile's impressionId takes precedence over the visit UUID as pubRef.
        if (currentTileInfo != null && currentTileInfo.impressionId != null) {
          purchaseRequest.setPubRef(currentTileInfo.impressionId);
        } else if (!TextUtils.isEmpty(visitTrackingCode)) {
          purchaseRequest.setPubRef(visitTrackingCode);
        }

        // The result arrives in onComplete.
        Button.purchasePath().fetch(purchaseRequest, this);
      }
    } else {
      handleVisitFailure();
    }
  }


  public final String buildKickAmountMessage(String kickAmountMessage, int formatId) {
    // Returns null when there is no text; callers then leave the overlay message null.
    if (StringUtils.isNullOrEmpty(kickAmountMessage)) return null;

    Pattern pattern = Pattern.compile(KICK_AMOUNT_PATTERN);
    Matcher matcher = pattern.matcher(kickAmountMessage);

    int kickQuantity = 0;
    String kickQuantityString = "";
    if (matcher.find()) {
      kickQuantityString = matcher.group(1);

      // Example: "10+ kicks per $1" gives quantity 2 for the plural form, while "10+" still
      // appears in the text.
      if (kickQuantityString.contains("+")) {
        // Treat a rate ending in "+" as plural.
        kickQuantity = 2;
      } else {
        kickQuantity = Integer.parseInt(kickQuantityString);
      }
    }

    // Zero, such as "0 kicks per $1", or no match returns null; otherwise both groups fill the
    // plural string.
    if (kickQuantity > 0) {
      return context.getResources()
          .getQuantityString(formatId, kickQuantity, matcher.group(1), matcher.group(2));
    } else {
      return null;
    }
  }

  /**
   * Dismisses the loading and reward overlays.
   */
  public void clearOverlays() {
    // Each overlay is removed from the manager and its field nulled, so a second call does
    // nothing.
    if (loadingOverlay != null) {
      OverlaysManager.getInstance().removeOverlay(loadingOverlay);
      loadingOverlay = null;
    }
    if (rewardOverlay != null) {
      OverlaysManager.getInstance().removeOverlay(rewardOverlay);
      rewardOverlay = null;
    }
  }
}

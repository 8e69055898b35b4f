/*
 * Redeems an install-referrer promo code for a logged-in user and logs whether the redemption
 * succeeded. It observes the registration-success and callback-finished notifications. Each one
 * triggers redeemPromoCode and then unsubscribes from that event. At most one redeem request is
 * sent per instance, and its response is matched by identity against the pending request. Once the
 * callback-finished event has arrived, a redeem attempt removes all observers and posts
 * INVITE_TRACKING_DONE.
 */
package app.invite;

import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeRequest;
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeResponse;
import com.melmetro.app.logging.SKInstallReferrerClient;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

import app.api.FetchResultListener;
import analytics.EventData;
import network.ApiResponse2;

public class InvitePromoRedeemer implements INotificationObserver, FetchResultListener {
    public static final String INVITE_TRACKING_DONE_EVENT = "INVITE_TRACKING_DONE";
    public static final String BRANCH_CALLBACK_FINISHED_EVENT = "BRANCH_CALLBACK_FINISHED";
    public final NotificationCenter notificationCenter;
    public final AppPreferences appPreferences;
    public final UserAccountDataSource userAccountDataSource;
    public final EventLogger logger;

    /**
     * Request returned by the last redeem call. onResponse compares against it by reference and
     * clears it after handling.
     */
    public RedeemPromoCodeRequest pendingRedeemRequest;
    public boolean branchCallbackFinished;
    /**
     * Set before sending, and onFailure never resets it, so a failed request is not retried by a
     * later notification.
     */
    private boolean redeemRequestSent;

    public InvitePromoRedeemer(NotificationCenter notificationCenter, AppPreferences appPreferences, UserAccountDataSource userAccountDataSource, EventLogger logger) {
        this.notificationCenter = notificationCenter;
        this.appPreferences = appPreferences;
        this.userAccountDataSource = userAccountDataSource;
        this.logger = logger;
        this.branchCallbackFinished = false;

        notificationCenter.addObserver(this, "RegistrationRequestSuccess", false);
        notificationCenter.addObserver(this, BRANCH_CALLBACK_FINISHED_EVENT, false);
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Responses for other requests that reach this listener are ignored.
        if (request == pendingRedeemRequest) {
            handleRedeemResponse(response);
            pendingRedeemRequest = null;
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
        // No-op
    }

    public final void stopListening() {
        notificationCenter.removeObserver(this);
        notificationCenter.postNotification(INVITE_TRACKING_DONE_EVENT);
    }

    public final void handleRedeemResponse(ApiResponse2 response) {
        EventData eventData;
        // 700006 marks a successful redemption, 700005 a failed one
        if (response.success) {
            RedeemPromoCodeResponse redeemResponse = (RedeemPromoCodeResponse) response.data;
            // Status 0 counts as success. Any other value is logged as a failure with the status
            // attached, e.g. status 3 logs event 700005 with status code 3.
            if (redeemResponse.redemptionStatus.intValue() == 0) {
                eventData = new EventData(Integer.valueOf(700006));
                logger.log(eventData.values);
            } else {
                eventData = new EventData(Integer.valueOf(700005));
                eventData.setStatusCode(redeemResponse.redemptionStatus);
                logger.log(eventData.values);
            }
        } else {
            // An unsuccessful API response logs a failure without a status code.
            eventData = new EventData(Integer.valueOf(700005));
            logger.log(eventData.values);
        }
    }

    public final void redeemPromoCode() {
        // When logged out, this returns before the stop check, so the remaining observers stay
        // registered.
        if (!userAccountDataSource.isLoggedInCheck()) {
            return;
        }
        String promoCode = SKInstallReferrerClient.INSTANCE.getPromoCode();
        // With no promo code nothing is sent, but the method still goes on to the stop check.
        if (promoCode != null && !redeemRequestSent) {
            redeemRequestSent = true;
            this.pendingRedeemRequest = userAccountDataSource.redeemPromoCode(promoCode, this);
        }
        // Listening ends only after the callback-finished event. A registration-only trigger
        // leaves that observer in place.
        if (branchCallbackFinished) {
            stopListening();
        }
    }

    @Override
    public void onNotification(String notification, HashMap<String, Object> data) {
        // Registration success triggers one redeem attempt and then unsubscribes from this event
        // only.
        if (notification.equals("RegistrationRequestSuccess")) {
            redeemPromoCode();
            notificationCenter.removeObserverForEvent(this, "RegistrationRequestSuccess");
        }
        if (notification.equals(BRANCH_CALLBACK_FINISHED_EVENT)) {
            // Set before redeeming, so that same call reaches stopListening if the user is logged
            // in.
            branchCallbackFinished = true;
            redeemPromoCode();
            notificationCenter.removeObserverForEvent(this, BRANCH_CALLBACK_FINISHED_EVENT);
        }
    }
}

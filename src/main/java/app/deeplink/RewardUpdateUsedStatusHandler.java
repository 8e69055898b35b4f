/*
 * Sends an API request that sets a reward's used flag from the url's reward_id and used params. On
 * a successful reply it invokes the url's callback with the used value and posts a notification
 * carrying the reward id and the flag. On an unsuccessful reply it shows an error dialog instead.
 * No request is sent when reward_id is absent or params is null.
 */
package app.deeplink;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.RewardUpdateUsedStatusRequest;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;

import app.api.FetchResultListener;
import network.ApiResponse2;

import java.util.HashMap;

/**
 * A {@link UrlHandler} that updates the reward {@code used} field with a value passed in by a skurl.
 * <p/>
 * Parameters:
 * <ul>
 * <li>{@code reward_id} containing the reward id
 * <li>{@code used} containing the boolean value
 * <li>{@code callback} with the callback to execute on success
 * </ul>
 */
public class RewardUpdateUsedStatusHandler extends UrlHandler
        implements INotificationObserver, FetchResultListener {

    public static final String UPDATE_REWARD_USED_PATH = "update_reward_used";
    /**
     * Name of the posted notification; its payload holds the reward id as a String and the used
     * flag as a Boolean, under the same keys as the url params.
     */
    public static final String REWARD_UPDATED_USED_STATUS_EVENT = "REWARD_UPDATED_USED_STATUS";
    public static final String REWARD_ID_PARAM = "reward_id";
    public static final String USED_PARAM = "used";
    public static final String CALLBACK_PARAM = "callback";

    private AppActivityManager activityManager;
    private NotificationCenter notificationCenter;
    /**
     * Used only to show the error from an unsuccessful reply.
     */
    private DialogsManager alertViewFactory;

    /**
     * Holds the last request sent; onResponse reads the request object passed back to it rather
     * than this field.
     */
    private RewardUpdateUsedStatusRequest request;

    public RewardUpdateUsedStatusHandler(AppActivityManager activityManager,
                                         NotificationCenter notificationCenter,
                                         DialogsManager alertViewFactory) {
        this.activityManager = activityManager;
        this.notificationCenter = notificationCenter;
        this.alertViewFactory = alertViewFactory;
        this.isAsync = true;
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> args) {
    }

    @Override
    public void onResponse(IAPIObject requestWrapper, ApiResponse2 apiResponse) {
        if (apiResponse.success) {
            // The reply carries back the request that was sent, so rewardId and used come from it
            // and not from params.
            RewardUpdateUsedStatusRequest request = (RewardUpdateUsedStatusRequest) requestWrapper;
            // The callback receives the boolean that was sent; for example, true when used was
            // parsed as true.
            invokeCallback(CALLBACK_PARAM, request.used);

            HashMap<String, Object> notificationPayload = new HashMap<>();
            notificationPayload.put(REWARD_ID_PARAM, request.rewardId);
            notificationPayload.put(USED_PARAM, request.used);
            notificationCenter.postNotificationWithParams(REWARD_UPDATED_USED_STATUS_EVENT, notificationPayload);
        } else {
            // The whole response is passed to showError.
            alertViewFactory.showError(apiResponse);
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 apiResponse) {
    }

    @Override
    public void detachWebView() {
        super.detachWebView();
    }

    @Override
    public UrlHandler clone() {
        RewardUpdateUsedStatusHandler handler = new RewardUpdateUsedStatusHandler(activityManager,
                notificationCenter, alertViewFactory);
        return handler;
    }

    @Override
    public void execute() {
        BaseActivity foreground = activityManager.getForegroundActivity();
        if (foreground == null) {
            unregisterFromRouter();
            return;
        }

        String rewardId = null;
        // Stays false only when params is null; otherwise TypeUtils.parseBoolean decides the
        // value.
        boolean usedStatus = false;

        if (null != params) {
            rewardId = params.get(REWARD_ID_PARAM);

            String usedStatusStr = params.get(USED_PARAM);
            usedStatus = TypeUtils.parseBoolean(usedStatusStr);
        }

        // Without a reward id, no request is sent and no callback runs.
        if (null != rewardId) {
            request = new RewardUpdateUsedStatusRequest();
            request.rewardId = rewardId;
            request.used = usedStatus;
            SKAPIRetrofit.rewardUpdateUsedStatus(request, this);
        }
    }
}

/*
 * Shares a link through the Facebook SDK share dialog and logs the share as an analytics event
 * twice: once when the dialog opens and again when its outcome arrives. execute registers the
 * handler as an activity-result listener on the foreground activity, builds link content from the
 * url params and shows the dialog. The SDK's result comes back through onActivityResult and is
 * forwarded to the CallbackManager, which reaches the callback registered in execute and then
 * finishShare. finishShare and detachWebView both drop the listener and the weak activity
 * reference; only finishShare also unregisters from the router.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.melmetro.app.activities.ActivityResultListener;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.url.UrlHandler;

import analytics.EventData;

import java.lang.ref.WeakReference;

public class FacebookShareHandler extends UrlHandler implements ActivityResultListener {

    public static final String SHARE_FACEBOOK_PATH = "share_facebook";
    public static final String SHARING_TITLE_PARAM = "sharing_title";
    public static final String SHARING_DETAILS_PARAM = "sharing_details";
    public static final String SHARING_URL_PARAM = "sharing_url";
    public static final String SHARING_IMAGE_URL_PARAM = "sharing_image_url";
    public static final String ORIGIN_ELEMENT_PARAM = "origin_element";
    public static final String OFFER_ID_PARAM = "offer_id";

    /**
     * Parsed origin_element value, kept so the closing log call in finishShare carries the same
     * origin as the opening one.
     */
    private int origin = 0;
    /**
     * Weak so the handler does not keep the activity alive. It is compared by identity in
     * onActivityResult to ignore results delivered to other activities.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set in execute to 1 when the native share dialog can show the content and to 2 otherwise,
     * then reused by finishShare's log call.
     */
    private int shareType;
    private String offerId;

    private AppActivityManager activityManager;
    private EventLogger logger;
    /**
     * Created once per handler. The callback registered in execute fires only when
     * onActivityResult forwards results into this manager.
     */
    private CallbackManager callbackManager;

    public FacebookShareHandler(AppActivityManager appActivityManager, EventLogger logger) {
        this.activityManager = appActivityManager;
        this.logger = logger;
        // Marks the handler as asynchronous; it ends later through finishShare, which unregisters
        // it from the router.
        this.isAsync = true;
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {

        // Only handle the result corresponding to this request
        if (requestCode == 23) {
            // A null reference, left after finishShare or detachWebView, or a different activity,
            // drops the result.
            if (activityRef != null && activityRef.get() == activity) {
                // Hands the result to the SDK, which invokes the callback registered in execute.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void detachWebView() {
        super.detachWebView();
        // Removing the listener keeps the activity from delivering results to a handler whose web
        // view is gone.
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                ((BaseActivity) activity).removeActivityResultListener(this);
            }
            activityRef = null;
        }
    }

    @Override
    public UrlHandler clone() {
        // A fresh handler with the same collaborators; per-request state such as origin, offerId
        // and the activity reference is not carried over.
        FacebookShareHandler handler = new FacebookShareHandler(activityManager, logger);
        return handler;
    }

    @Override
    public void execute() {
        final BaseActivity activity = activityManager.getForegroundActivity();
        // Without a foreground activity there is nothing to host the dialog, so the handler
        // unregisters right away and nothing is logged.
        if (activity == null) {
            unregisterFromRouter();
            return;
        }
        activityRef = new WeakReference<Activity>(activity);
        activity.addActivityResultListener(this);

        String sharingTitle = params.get(SHARING_TITLE_PARAM);
        String sharingDetails = params.get(SHARING_DETAILS_PARAM);
        String sharingUrl = params.get(SHARING_URL_PARAM);
        String sharingImageUrl = params.get(SHARING_IMAGE_URL_PARAM);

        // Kept in a field so both log calls, at show and at finish, carry the offer id.
        offerId = params.get(OFFER_ID_PARAM);
        String sOrigin = params.get(ORIGIN_ELEMENT_PARAM);
        // origin_element falls back to 0 when it is missing or not numeric.
        try {
            origin = Integer.parseInt(sOrigin);
        } catch (NumberFormatException e) {
            origin = 0;
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        // The request code 23 given here must match the check in onActivityResult, or results
        // never reach this callback. Success logs status 3, cancel logs 2 and error logs 1; the
        // opening tap is logged with 0.
        shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                finishShare(3);
            }

            @Override
            public void onCancel() {
                finishShare(2);
            }

            @Override
            public void onError(FacebookException e) {
                finishShare(1);
            }
        },
                23);

        ShareLinkContent shareLinkContent;

        // Quote-only content, used as is when no sharing_url is given.
        shareLinkContent = new ShareLinkContent.Builder()
                .setQuote(sharingDetails)
                .build();

        // With a url, the content is rebuilt with the parsed Uri plus the same quote.
        if (null != sharingUrl) {
            Uri sharingUri = Uri.parse(sharingUrl);
            shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(sharingUri)
                    .setQuote(sharingDetails)
                    .build();
        }

        // This check only sets shareType for logging; show below is called with the content alone
        // in either case.
        if (shareDialog.canShow(shareLinkContent, ShareDialog.Mode.NATIVE)) {
            shareType = 1;
        } else {
            shareType = 2;
        }

        shareDialog.show(shareLinkContent);
        // Log the share tap; the outcome arrives later through the callback
        logShare(origin, 0, shareType);
    }

    /**
     * Finish up after sharing has succeeded, been cancelled, or failed.
     */
    private void finishShare(int sharedStatus) {
        // Uses the origin and shareType set in execute, so execute must have run before any
        // callback can arrive.
        logShare(origin, sharedStatus, shareType);

        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                ((BaseActivity) activity).removeActivityResultListener(this);
            }
            activityRef = null;
        }

        // After this, activityRef is null, so any later result is ignored by onActivityResult.
        unregisterFromRouter();
    }

    private void logShare(int originId, int sharedStatus, int facebookShareType) {
        // Passes null as the shared object id.
        logShareEvent(originId, sharedStatus, facebookShareType, null);
    }

    private void logShareEvent(int origin, int shared, int facebookShareType, String objectId) {
        // Builds one event from the fields below and hands its values map to the logger.
        EventData eventData = new EventData(141, 30);
        eventData.setOfferId(offerId);
        eventData.setFacebookPublishStatus(shared);
        eventData.setFacebookShareType(facebookShareType);
        eventData.setSharedObjectId(objectId);
        eventData.setOriginElement(origin);
        logger.logEvent(eventData.values);
    }
}

/*
 * Shows the Facebook share dialog for a link's details and URL and logs each share as a persistent
 * client event. execute registers for activity results on the current BaseActivity, holding it
 * only through a weak reference. It registers a callback under request code 23, builds and shows
 * the link content, and logs status 0 with the chosen share type. Code-23 results from that
 * activity are passed to the CallbackManager, whose callback logs the publish status, unregisters
 * the listener and finishes. cancel unregisters without logging.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLHandler;

import java.lang.ref.WeakReference;

/**
 * Handler for showing facebook share dialog.
 */
public class ShareFacebookHandler extends URLHandler implements IActivityResultListener {

    public static final String DISPATCHER_KEY = "share_facebook";

    private static final String PARAM_NAME = "sharing_title";
    private static final String PARAM_DETAILS = "sharing_details";
    private static final String PARAM_URL = "sharing_url";
    private static final String PARAM_IMAGE_URL = "sharing_image_url";
    private static final String PARAM_OFFER_ID = "offer_id";
    private static final String PARAM_ORIGIN_ELEMENT = "origin_element";

    private AppActivityManager appActivityManager;
    private SKLogger logger;
    /**
     * From the origin_element param, 0 when missing or not numeric; copied into every log record.
     */
    private int originElement = 0;
    /**
     * From the offer_id param and possibly null; sent in every log record.
     */
    private String offerId;
    /**
     * 1 for the native dialog, 2 for the web dialog, set before the first log so every record
     * carries it.
     */
    private int facebookShareType;

    /**
     * A cleared reference is treated like no activity when unregistering.
     */
    private WeakReference<Activity> currentActivityRef;

    /**
     * Created in the constructor, so each clone gets its own manager.
     */
    private CallbackManager callbackManager;

    public ShareFacebookHandler(AppActivityManager appActivityManager, SKLogger logger) {
        this.appActivityManager = appActivityManager;
        this.logger = logger;
        isAsync = true;
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public URLHandler clone() {
        return new ShareFacebookHandler(appActivityManager, logger);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (currentActivityRef != null) {
            Activity temp = currentActivityRef.get();
            if (temp != null) {
                ((BaseActivity) temp).removeActivityResultListener(this);
            }
            currentActivityRef = null;
        }
    }

    @Override
    public void execute() {
        Activity activity = appActivityManager.getCurrentActivity();

        if (activity == null) {
            finish();
        } else {
            currentActivityRef = new WeakReference<Activity>(activity);
            ((BaseActivity) activity).addActivityResultListener(this);

            String shareDetails = params.get(PARAM_DETAILS);
            String shareUrl = params.get(PARAM_URL);

            offerId = params.get(PARAM_OFFER_ID);
            String sourceString = params.get(PARAM_ORIGIN_ELEMENT);
            // origin_element falls back to 0 when it is missing or not numeric.
            try {
                originElement = Integer.parseInt(sourceString);
            } catch (NumberFormatException e) {
                originElement = 0;
            }

            ShareDialog shareDialog = new ShareDialog(activity);

            // The same code is checked in onActivityResult; results under any other code never
            // reach callbackManager.
            final int FACEBOOK_REQUEST_CODE = 23;
            // Publish status: 3 = success, 2 = cancelled, 1 = error
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    handleCallback(3);
                }

                @Override
                public void onCancel() {
                    handleCallback(2);
                }

                @Override
                public void onError(FacebookException error) {
                    handleCallback(1);
                }
            },  FACEBOOK_REQUEST_CODE);

            // The details are shared as the quote, the link only when given (the served SDK's link content has no
            // title, description or image).
            ShareLinkContent.Builder contentBuilder =
                    new ShareLinkContent.Builder()
                            .setQuote(shareDetails);
            if (shareUrl != null) {
                // A missing sharing_url leaves the content without a link rather than parsing
                // null.
                contentBuilder = contentBuilder.setContentUrl(Uri.parse(shareUrl));
            }
            ShareLinkContent content = contentBuilder.build();

            // Share type: 1 = native dialog, 2 = web dialog
            if (shareDialog.canShow(content, ShareDialog.Mode.NATIVE)) {
                // canShow in NATIVE mode decides the type; any other outcome is logged as type 2.
                facebookShareType = 1;
            } else {
                facebookShareType = 2;
            }

            shareDialog.show(content);
            // Logged with status 0 right after showing, before any outcome; the outcome adds a
            // second record through handleCallback, e.g. status 3 for a completed post.
            logEvent(originElement, 0, facebookShareType);
        }
    }

    /**
     * Each of the three dialog outcomes ends here: it logs the status, unregisters from the
     * activity if it is still alive, and finishes.
     */
    private void handleCallback(int status){
        logEvent(originElement, status, facebookShareType);
        if (currentActivityRef != null) {
            Activity temp = currentActivityRef.get();
            if (temp != null) {
                ((BaseActivity) temp).removeActivityResultListener(this);
            }
            currentActivityRef = null;
        }

        finish();
    }

    private void logEvent(int source, int status, int shareType) {
        logEvent(source, status, shareType, null);
    }

    private void logEvent(int origin, int status, int shareType, String postId) {
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        // Element 141 and action 30 are fixed for every share record; only status, share type,
        // origin and offer vary.
        record.element = 141;
        record.action = 30;
        record.offerId = offerId;
        record.facebookPublishStatus = status;
        record.facebookShareType = shareType;
        record.sharedObjectId = postId;
        record.originElement = origin;
        logger.logPersistentEvent(record);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Both the code and the activity identity must match, so results from another activity or
        // after the reference is cleared are ignored.
        if (requestCode == 23 && currentActivityRef != null
                && currentActivityRef.get() == activity) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}

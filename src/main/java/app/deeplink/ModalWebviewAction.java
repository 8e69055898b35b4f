/*
 * Opens the url from a modalwebview link, either in an external viewer started for result when
 * type is 2 or in a WalkInScreen hosted by DetailsActivity. Once that view ends, the handler
 * unregisters from its router. The foreground activity is kept in currentActivity while the view
 * is open. The external path waits for activity result 19; the WalkInScreen path is given the same
 * request code and ends on a request_notification carrying it. Every exit goes through the
 * overridden unregisterFromRouter, which also drops the notification observer.
 */
package app.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.melmetro.app.activities.ActivityResultListener;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.url.UrlRouterFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;

import app.webview.WalkInScreen;

import java.util.HashMap;

/**
 * ModalWebviewAction
 *
 * This is the sk://modalwebview?url=<url-encoded url>&type=1
 * to show the passed in url. Type 2 opens the url in an external viewer, other types
 * open it in a WalkInScreen.
 * When the webview is exited, the handler unregisters from its router.
 */
public class ModalWebviewAction extends UrlHandler implements INotificationObserver, ActivityResultListener  {

    public static final String MODAL_WEBVIEW_NAME = "modalwebview";
    public static final String URL_KEY = "url";
    public static final String TYPE_KEY = "type";

    public AppActivityManager activityManager;
    public UrlRouterFactory urlDispatcherFactory;
    public NotificationCenter notificationCenter;
    /**
     * Set while a view launched by this handler is open and cleared on each exit path;
     * detachWebView uses it to tell whether listeners may still be registered.
     */
    public BaseActivity currentActivity;

    /**
     * Constructor
     *
     * @param activityManager the object we'll use to find the current activity
     */
    public ModalWebviewAction(AppActivityManager activityManager, UrlRouterFactory urlDispatcherFactory,
                              NotificationCenter notificationCenter) {
        this.activityManager = activityManager;
        this.urlDispatcherFactory = urlDispatcherFactory;
        this.notificationCenter = notificationCenter;
        this.isAsync = true;
    }

    @Override
    public void onActivityResult(BaseActivity fromActivity, int requestCode, int resultCode, Intent resultData) {
        // The external viewer has returned
        if (requestCode == 19) {
            // Only request code 19 ends the handler. currentActivity is set here because the
            // listener is added only after it is assigned.
            currentActivity.removeActivityResultListener(this);
            currentActivity = null;
            unregisterFromRouter();
        }
    }

    @Override
    public void detachWebView() {
        super.detachWebView();
        // Removes both kinds of listener because either branch of execute may have run; nothing
        // happens if the view has already ended.
        if (currentActivity != null) {
            currentActivity.removeActivityResultListener(this);
            notificationCenter.removeObserver(this);
            currentActivity = null;
        }
    }

    @Override
    public UrlHandler clone() {
        return new ModalWebviewAction(this.activityManager, this.urlDispatcherFactory, this.notificationCenter);
    }

    @Override
    public void execute() {
        BaseActivity activity = this.activityManager.getForegroundActivity();
        if (activity == null) {
            unregisterFromRouter();
            return;
        }

        currentActivity = activity;

        WebviewActionData webviewActionData = new WebviewActionData();

        webviewActionData.url = this.params.get(URL_KEY);

        // A missing or non-numeric type such as "abc" leaves whatever default WebviewActionData
        // sets.
        String typeStr = this.params.get(TYPE_KEY);
        if (typeStr != null) {
            try {
                webviewActionData.type = Integer.parseInt(typeStr);
            } catch (NumberFormatException e) {
                // keep the default type, as when no type is passed
            }
        }

        // Third party websites
        if (webviewActionData.type != null && webviewActionData.type == 2) {
            // Without a url no viewer can be started, so the handler releases the activity and
            // unregisters at once.
            if (webviewActionData.url == null) {
                currentActivity = null;
                unregisterFromRouter();
                return;
            }
            Uri uri = Uri.parse(webviewActionData.url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The result listener is added before the viewer starts, so its return with request
            // code 19 reaches onActivityResult.
            currentActivity.addActivityResultListener(this);
            currentActivity.startActivityForResult(browserIntent, 19);
        }

        // others
        else {
            // Registered before navigating; WalkInScreen is given request code 19, and a
            // request_notification carrying that code ends this handler.
            notificationCenter.addSyncObserver(this, "request_notification");
            ScreenLink screenLink = new ScreenLink(DetailsActivity.class, WalkInScreen.class,
                    WalkInScreen.fromWebviewAction(webviewActionData, 19, null));
            currentActivity.navigateTo(screenLink);
        }
    }

    @Override
    public void unregisterFromRouter() {
        // Adding observer removal here means the early exits, the activity result and the
        // notification path all drop the request_notification registration.
        super.unregisterFromRouter();
        notificationCenter.removeObserver(this);
    }

    // Intercept the request notification for our request code so we can finish off the handler
    @Override
    public void onNotification(String notificationName, HashMap<String, Object> infoMap) {
        if ("request_notification".equals(notificationName)) {
            // Notifications with other request codes are ignored and leave this handler waiting.
            int requestCode = TypeUtils.toInt(infoMap.get("request_code"));
            if (19 == requestCode) {
                currentActivity = null;
                unregisterFromRouter();
            }
        }
    }
}

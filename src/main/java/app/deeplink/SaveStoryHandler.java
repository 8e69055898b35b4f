/*
 * Saves the story named by the cache_key param and reports the outcome to the url's callback as
 * true or false. Save results arrive as notifications, so the handler subscribes to the done and
 * failed events before calling saveStory. It unsubscribes when either event arrives, when
 * saveStory returns false, on detach, or on unregistering. A missing cache key reports false at
 * once without subscribing.
 */
package app.deeplink;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import app.stories.StoryManager;

import java.util.HashMap;

public class SaveStoryHandler extends UrlHandler implements INotificationObserver {
    public static final String SAVE_STORY_PATH = "save_story";
    public static final String CACHE_KEY_PARAM = "cache_key";
    public static final String CALLBACK_PARAM = "callback";

    private AppActivityManager activityManager;
    private StoryManager storiesDataSource;
    private NotificationCenter notificationCenter;

    public SaveStoryHandler(AppActivityManager activityManager,
                            StoryManager storiesDataSource,
                            NotificationCenter notificationCenter) {
        this.activityManager = activityManager;
        this.storiesDataSource = storiesDataSource;
        this.notificationCenter = notificationCenter;
        this.isAsync = true;
    }

    @Override
    public void detachWebView() {
        super.detachWebView();
        unsubscribe();
    }

    @Override
    public UrlHandler clone() {
        SaveStoryHandler handler = new SaveStoryHandler(activityManager, storiesDataSource,
                notificationCenter);
        return handler;
    }

    @Override
    public void execute() {
        BaseActivity foreground = activityManager.getForegroundActivity();
        if (foreground == null) {
            unregisterFromRouter();
            return;
        }
        String cacheKey = params.get(CACHE_KEY_PARAM);
        if (cacheKey == null) {
            // Reports false right away; no save is attempted.
            notifyFailure();
            return;
        }

        // Subscribing before the call means an event posted while saveStory is still running is
        // still received.
        subscribeToSaveEvents();
        // A false return is treated as failure at once: the observers are dropped and the callback
        // gets false.
        if (!storiesDataSource.saveStory(params.get(CACHE_KEY_PARAM))) {
            unsubscribe();
            notifyFailure();
        }
    }

    @Override
    public void unregisterFromRouter() {
        super.unregisterFromRouter();
        // Observers are removed here as well, so ending the route also stops save events from
        // reaching this handler.
        notificationCenter.removeObserver(this);
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> args) {
        // Unsubscribing first means only the first save event after execute is handled.
        unsubscribe();
        if (eventName == "storiesSaveDoneEvent") {
            notifySuccess();
        } else if (eventName == "storiesSaveFailedEvent") {
            notifyFailure();
        }
    }

    /**
     * Both outcomes go through this one method, so the callback always receives a boolean.
     */
    private void notifyResult(boolean result) {
        invokeCallback(CALLBACK_PARAM, result);
    }

    private void notifySuccess() {
        notifyResult(true);
    }

    private void notifyFailure() {
        notifyResult(false);
    }

    private void subscribeToSaveEvents() {
        notificationCenter.addSyncObserver(this, "storiesSaveDoneEvent");
        notificationCenter.addSyncObserver(this, "storiesSaveFailedEvent");
    }

    private void unsubscribe() {
        if (notificationCenter != null) {
            notificationCenter.removeObserver(this);
        }
    }
}

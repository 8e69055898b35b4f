package app.deeplink;

import android.net.Uri;

import analytics.EventData;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.url.UrlRouterFactory;

/**
 * DeeplinkAction
 *
 * This is sk://deeplink?sk_link=<url-encoded sk link>
 *
 * Logs an event for the decoded link and then executes the underlying sk:// link
 * with a separate router.
*/
public class DeeplinkAction extends UrlHandler {

    public static final String DEEPLINK_NAME = "deeplink";


    // Global key
    public static final String SK_LINK_KEY = "sk_link";


    public AppActivityManager activityManager;
    public UrlRouterFactory dispatcherFactory;
    public EventLogger skLogger;

    // Must retain until the urlDispatcher completes
    public DeepLinkRouter linkDispatcher;

    /**
     * Constructor
     *
     * @param dispatcherFactory is a factory to create the router for the link
     */
    public DeeplinkAction(AppActivityManager activityManager, EventLogger skLogger, UrlRouterFactory dispatcherFactory) {
        this.activityManager = activityManager;
        this.dispatcherFactory = dispatcherFactory;
        this.skLogger = skLogger;
    }

    @Override
    public UrlHandler clone() {
        return new DeeplinkAction(this.activityManager, this.skLogger, this.dispatcherFactory);
    }

    @Override
    public void execute() {
        if (activityManager.getForegroundActivity() == null) {
            unregisterFromRouter();
            return;
        }

        // Create a separate router for the link
        linkDispatcher = this.dispatcherFactory.createRouter();

        // Get the link
        String deeplink = this.params.get(SK_LINK_KEY);

        // The link has been URL encoded, so decode
        deeplink = Uri.decode(deeplink);

        // Get the host of it
        String host = DeepLinkRouter.getSkHostFromString(deeplink);

        // Log the link. Video links are reported with a different origin element
        EventData eventData = new EventData(80, 77);

        if (host.equals("video")) {
            eventData.setOriginElement(187);
        }

        eventData.setTrackingUrl(deeplink);

        skLogger.logEvent(eventData.values);

        // Now execute the deeplink
        linkDispatcher.handleUrl(deeplink);
    }
}

/*
 * Routes a push message's skUrl to an app screen: only messages carrying a skUrl are accepted, and
 * process builds a fresh router from the injected factory, logs the URL and hands it over.
 */
package com.melmetro.app.gcm;

import com.melmetro.app.application.CrashlyticsLogger;
import com.melmetro.app.fetchers.api.skapi.PushMessage;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.UrlRouterFactory;

/**
 * Handles dispatched push messages by invoking an activity router module to
 * route to app screens
 */
public class AppUrlDispatchHandler extends PushEventHandler {

    public UrlRouterFactory urlDispatcherFactory;

    public AppUrlDispatchHandler(final UrlRouterFactory urlDispatcherFactory) {

        super();
        this.urlDispatcherFactory = urlDispatcherFactory;

    }

    @Override
    public boolean accepts(final PushMessage pushMessage) {

        if (pushMessage.skUrl == null) {
            return false;
        }

        return true;

    }

    @Override
    public Progress process(final PushMessage pushMessage) {
        final DeepLinkRouter router = urlDispatcherFactory.createRouter();
        CrashlyticsLogger.log("AppUrlDispatchHandler skUrl: " + pushMessage.skUrl);
        router.handleUrl(pushMessage.skUrl);
        // Returning Continue rather than Pause lets the dispatcher pass the same message on to the
        // next handler in its list.
        return Progress.Continue;
    }

}

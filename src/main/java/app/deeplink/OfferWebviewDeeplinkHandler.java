/*
 * Fetches a webview deep link for the offer id given as the single url path component, then routes
 * the returned link through a newly created DeepLinkRouter on a successful reply. pendingRequest
 * keeps a second request from being sent while one is in flight, and lets onResponse ignore
 * replies to any other request object.
 */
package app.deeplink;

import android.net.Uri;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetOfferWebviewDeeplinkRequest;
import com.melmetro.app.fetchers.api.skapi.GetOfferWebviewDeeplinkResponse;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.url.UrlRouterFactory;

import app.api.FetchResultListener;
import network.ApiResponse2;

public class OfferWebviewDeeplinkHandler extends UrlHandler implements FetchResultListener {
    public static final String OFFER_PATH = "offer";

    private AppActivityManager activityManager;
    private UrlRouterFactory urlDispatcherFactory;
    private GetOfferWebviewDeeplinkRequest pendingRequest;
    /**
     * Kept in a field so the router created for the returned link stays referenced after
     * onResponse returns.
     */
    private DeepLinkRouter pendingDispatcher;

    public OfferWebviewDeeplinkHandler(AppActivityManager activityManager, UrlRouterFactory urlDispatcherFactory) {
        this.activityManager = activityManager;
        this.urlDispatcherFactory = urlDispatcherFactory;
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 resp) {
        // Matched by identity; a reply for any other request object is ignored and leaves
        // pendingRequest set.
        if (request == pendingRequest) {
            if (resp.success) {
                String skLink = ((GetOfferWebviewDeeplinkResponse) resp.data).skLink;
                if (skLink != null) {
                    pendingDispatcher = urlDispatcherFactory.createRouter();
                    // The returned link is URL-decoded before routing; for example, %2F becomes /.
                    pendingDispatcher.handleUrl(Uri.decode(skLink));
                }
            }
            // Cleared whether or not the reply succeeded, so a later execute can send a new
            // request.
            pendingRequest = null;
        }
    }

    @Override
    public UrlHandler clone() {
        return new OfferWebviewDeeplinkHandler(activityManager, urlDispatcherFactory);
    }

    @Override
    public void execute() {
        BaseActivity foreground = activityManager.getForegroundActivity();
        // Exactly one path component is accepted; an empty path or two components ends the
        // handler.
        if (foreground == null || pathComponents.size() != 1) {
            unregisterFromRouter();
            return;
        }
        String offerId = pathComponents.get(0);
        if (offerId != null) {
            // While a request is in flight, execute does nothing.
            if (pendingRequest == null) {
                pendingRequest = new GetOfferWebviewDeeplinkRequest();
                pendingRequest.offerId = offerId;
                SKAPIRetrofit.getOfferWebviewDeeplink(pendingRequest, this);
            }
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 resp) {
    }
}

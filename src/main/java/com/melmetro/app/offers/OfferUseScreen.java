/*
 * Shows a web page for using an offer and, when requested, a bar whose like button saves the offer
 * against the user's current book. init takes its dependencies from ScreenGlobals, and the URL,
 * offer id and two flags encoded as "1" from args. createScreen must run after init, because it
 * loads offerUseUrl and reads those flags. While a save is pending the like button has no click
 * listener, and the listener waits on NotificationCenter for success or failure. onDestroy
 * detaches and unregisters the listener, destroys the web view and flushes the offer logs.
 */
package com.melmetro.app.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.books.UserBooksDataSource;
import com.melmetro.app.controllers.OfferLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.webview.SKWebView;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OfferUseScreen extends AppScreen {

    private NotificationCenter notificationCenter;
    private URLDispatcherFactory urlDispatcherFactory;
    private OffersDataSource offersDataSource;
    private UserBooksDataSource userBooksDataSource;
    private OfferLogger offerLogger; 

    private String offerId;
    private boolean offerIsSaved;

    private RelativeLayout mainView = null;
    protected SKWebView webView = null;

    private boolean showFaveBar;
    private SKButton likeButton;
    private LikeButtonClickListener likeButtonListener;

    private String offerUseUrl;

    @Override
    public void init(ScreenGlobals globals, Map<String, String> args) {
        notificationCenter = globals.notificationCenter;
        urlDispatcherFactory = globals.urlDispatcherFactory;
        offersDataSource = globals.offersDataSource;
        userBooksDataSource = globals.userBooksDataSource;
        offerLogger = globals.offerLogger;

        this.offerUseUrl = args.get("offer_use_url");
        this.offerId = args.get("offer_id");
        // Any value other than exactly "1", including a missing key, gives false.
        this.offerIsSaved = "1".equals(args.get("offer_is_saved"));
        this.showFaveBar = "1".equals(args.get("show_fave_bar"));
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = (RelativeLayout)inflater.inflate(R.layout.offer_use_screen, null, false);
        webView = (SKWebView)mainView.findViewById(R.id.offer_use_web_view);
        webView.setup(getBaseActivity(), urlDispatcherFactory);
        webView.loadUrl(this.offerUseUrl);

        RelativeLayout faveBar = (RelativeLayout)mainView.findViewById(R.id.offer_use_fave_bar);
        // The bar is shown only for an offer that is not yet saved when the caller asked for it.
        // Otherwise likeButton and likeButtonListener stay null, which is why onDestroy checks
        // both.
        if (!offerIsSaved && showFaveBar) {
            faveBar.setVisibility(View.VISIBLE);
            likeButton = (SKButton)faveBar.findViewById(R.id.offer_use_fave_bar_like);
            SKAPI.ClientLogRecord likeButtonClientRecord = new SKAPI.ClientLogRecord();
            likeButtonClientRecord.element = 3;
            likeButtonClientRecord.offerId = offerId;
            likeButtonClientRecord.action = 16; 
            likeButton.setupEventLog(likeButtonClientRecord, eventLogger, null);
            // The listener holds the button only weakly and checks it for null before each use.
            likeButtonListener = new LikeButtonClickListener(offerId, new WeakReference<SKButton>(likeButton));
            likeButton.setOnClickListener(likeButtonListener);
        }

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainView = null;

        if (likeButton != null) {
            likeButton.setOnClickListener(null);
            likeButton = null;
        }

        if (likeButtonListener != null) {
            // The listener may still be registered if a save is pending, so it is removed here in
            // case a late notification arrives after the screen is gone.
            notificationCenter.removeObserver(likeButtonListener);
            likeButtonListener = null;
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (this.offerLogger != null) {
            // Events recorded by the like button's listener are flushed when the screen is torn
            // down.
            this.offerLogger.flushAndClearLogs();
        }

    }

    public class LikeButtonClickListener implements View.OnClickListener, INotificationObserver {
        private String offerId;
        private WeakReference<SKButton> likeButtonRef;

        public LikeButtonClickListener(String offerId, WeakReference<SKButton> likeButtonRef) {
            this.offerId = offerId;
            this.likeButtonRef = likeButtonRef;
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while any save or unsave request is pending in offersDataSource,
            // not only one started from this button.
            if (offersDataSource.isSaveOrUnsaveRequestInFlight()) {
                return;
            }

            SKButton likeButton = likeButtonRef.get();
            if (likeButton == null) {
                return;
            }

            SKAPI.Book userCurrentBook = userBooksDataSource.getMyCurrentBook();
            // Without a current book nothing is recorded or sent and the click listener stays
            // attached, so the button stays tappable.
            if (userCurrentBook != null) {
                if (offerLogger != null) {
                    offerLogger.recordEvent(14, this.offerId, null, null, 
                            null, 25, false, false);
                }

                // disabled until the save request finishes
                likeButton.setOnClickListener(null);

                // Both observers are registered before saveOffer starts the request, so the
                // outcome notification cannot arrive before the listener is in place.
                notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveSuccess");
                notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveFailed");
                offersDataSource.saveOffer(this.offerId, userCurrentBook.token.cacheKey);
            }
        }

        @Override
        public void onNotification(String name, HashMap<String, Object> userInfo) {
            // On success the icon turns pink and the click listener stays detached, so the offer
            // cannot be saved again from here. On failure the listener is reattached so the user
            // can retry. In both cases, and also when the button has been collected, the listener
            // then removes itself from the notification center.
            SKButton likeButton = likeButtonRef.get();
            if (likeButton != null) {
                if (name == "offerUpdatedEventTypeFaveSuccess") {
                    likeButton.setButtonIcon(R.drawable.fave_button_icon_pink);
                } else if (name == "offerUpdatedEventTypeFaveFailed") {
                    likeButton.setOnClickListener(this);
                }
            }
            notificationCenter.removeObserver(this);
        }
    }
}

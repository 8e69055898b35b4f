/*
 * Presenter for the web view controller that, when the view attaches, installs purchase-path
 * extensions on the shared CheckoutManager based on the browser card map carried in MetaInfo, and
 * removes its own rewards extension again on detach. As the AppInstallExtension listener it
 * receives install-card events: it hides the top browser card, starts the app install flow on
 * accept, and records shown, accepted and declined events tagged with the meta info's source
 * token. Setup depends on onViewAttached running before any card callbacks arrive.
 */
package com.rallelio.sdk.internal;

import android.os.Handler;

import com.rallelio.sdk.internal.base.BasePresenter;
import com.rallelio.sdk.internal.events.EventTracker;
import com.rallelio.sdk.internal.models.Browser;
import com.rallelio.sdk.internal.models.BrowserCardMap;
import com.rallelio.sdk.internal.models.BrowserCardType;
import com.rallelio.sdk.internal.models.Configuration;
import com.rallelio.sdk.internal.models.InternalInstallCard;
import com.rallelio.sdk.internal.models.MetaInfo;
import com.rallelio.sdk.internal.purchasepath.AppInstallExtension;
import com.rallelio.sdk.internal.purchasepath.CheckoutManager;
import com.rallelio.sdk.models.Link;

import androidx.annotation.Nullable;

class InternalExtensionPresenter extends BasePresenter<WebViewController> implements AppInstallExtension.Listener {
    private final Link link;
    private final MetaInfo metaInfo;
    private final ButtonRepository repository;
    private final Configuration.Parameters parameters;
    /**
     * Optional; every use is guarded by a null check, so card hiding is skipped when no proxy was
     * given.
     */
    private final BrowserProxy browserProxy;

    private final CheckoutManager checkoutManager;
    private final EventTracker eventTracker;

    public InternalExtensionPresenter(CheckoutManager checkoutManager,
                                      EventTracker eventTracker,
                                      ButtonRepository repository,
                                      Configuration.Parameters parameters,
                                      MetaInfo metaInfo,
                                      Link link,
                                      @Nullable BrowserProxy browserProxy) {
        this.checkoutManager = checkoutManager;
        this.eventTracker = eventTracker;
        this.repository = repository;
        this.parameters = parameters;
        this.metaInfo = metaInfo;
        this.link = link;
        this.browserProxy = browserProxy;
    }

    /**
     * Returns null when the meta info carries no browser, which both init methods treat as
     * "install nothing".
     */
    @Nullable
    private BrowserCardMap getBrowserCardMap() {
        Browser browser = metaInfo.getBrowser();
        if (browser != null) {
            return browser.getCardsMap();
        }
        return null;
    }

    private void initAppInstallExtension() {
        // Cleared first so an extension from an earlier attach never outlives a change in meta
        // info or link when the conditions below fail.
        checkoutManager.setAppInstallExtension(null);

        BrowserCardMap browserCardMap = getBrowserCardMap();
        if (browserCardMap != null
                && (browserCardMap.getCardOfType(BrowserCardType.INSTALL_CARD) == null
                || browserCardMap.getCardOfType(BrowserCardType.POST_PURCHASE_INSTALL_CARD) == null)
                && !metaInfo.isTargetWebviewOnly() && link.getAppLink() != null) {

            InternalInstallCard installCard = (InternalInstallCard) browserCardMap
                    .getCardOfType(BrowserCardType.INSTALL_CARD);
            InternalInstallCard postInstallCard = (InternalInstallCard) browserCardMap
                    .getCardOfType(BrowserCardType.POST_PURCHASE_INSTALL_CARD);
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread.
            AppInstallExtension extension = new AppInstallExtension(
                    installCard,
                    postInstallCard,
                    ButtonPrivate.getButton().getImageLoader(),
                    new Handler(),
                    this);
            checkoutManager.setAppInstallExtension(extension);
        }
    }

    private void initInternalRewardsExtension() {
        // Dropping any existing extension here makes hasExtension() false below, so the rewards
        // extension can take its place when a rewards card flag is on.
        if (parameters.isPurchasePathExtensionDisabled()) {
            checkoutManager.setExtension(null);
        }

        BrowserCardMap browserCardMap = getBrowserCardMap();
        // An extension set elsewhere is kept unless disabled above; a rewards extension is built
        // only with a card map and at least one of the two rewards card flags enabled.
        if (!checkoutManager.hasExtension()
                && browserCardMap != null
                && (parameters.isInstantRewardsCardEnabled() || parameters.isPredictableRewardsCardEnabled())) {
            InternalRewardsExtension rewardsExtension = new InternalRewardsExtension(
                    parameters,
                    repository,
                    new Handler(),
                    browserCardMap);
            checkoutManager.setExtension(rewardsExtension);
        }
    }

    @Override
    public void onAcceptClicked(String id) {
        // Hidden before the view check, so the card disappears even when no view is attached.
        if (browserProxy != null) {
            browserProxy.hideTopCard();
        }
        WebViewController webViewController = getViewController();
        if (webViewController == null) {
            // Without a view neither the install flow nor the accept event happens.
            return;
        }
        // Both card ids start the flow with INSTALL_CARD as the source; only the tracked event
        // differs.
        webViewController.startAppInstallFlow(InstallSource.INSTALL_CARD);

        // Unknown ids fall to default and record nothing, for example an id of "other" starts the
        // install flow but logs no event.
        switch (id) {
            case "btn_app_install_card":
                eventTracker.trackEventWithPromotionSourceToken("btn:install-card-accepted", metaInfo.getSourceToken());
                break;
            case "btn_post_purchase_app_install_card":
                eventTracker.trackEventWithPromotionSourceToken("btn:post-purchase-install-card-accepted", metaInfo.getSourceToken());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeclineClicked(String id) {
        if (browserProxy != null) {
            browserProxy.hideTopCard();
        }
        // Unlike accept, declining needs no attached view, so the event is always tracked for a
        // known id.
        switch (id) {
            case "btn_app_install_card":
                eventTracker.trackEventWithPromotionSourceToken("btn:install-card-declined", metaInfo.getSourceToken());
                break;
            case "btn_post_purchase_app_install_card":
                eventTracker.trackEventWithPromotionSourceToken("btn:post-purchase-install-card-declined", metaInfo.getSourceToken());
                break;
            default:
                break;

        }
    }

    @Override
    public void onInstallCardShown(String id) {
        switch (id) {
            case "btn_app_install_card":
                eventTracker.trackEventWithPromotionSourceToken("btn:install-card-shown", metaInfo.getSourceToken());
                break;
            case "btn_post_purchase_app_install_card":
                eventTracker.trackEventWithPromotionSourceToken("btn:post-purchase-install-card-shown", metaInfo.getSourceToken());
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        initAppInstallExtension();
        initInternalRewardsExtension();
    }

    @Override
    public void onViewDetached() {
        checkoutManager.notifyOnClosed();
        // Only the rewards extension this presenter creates is removed; an extension of another
        // type stays on the CheckoutManager.
        if (checkoutManager.getExtension() instanceof InternalRewardsExtension) {
            checkoutManager.setExtension(null);
        }
    }
}

/*
 * Binds the header of a receipt force-check screen, whose call-to-action button has one of two
 * looks and actions chosen by a boolean in the tile's client data. For K4RR stores the button
 * opens a how-to web page through the deep-link router; for other stores it queues and shows the
 * force-check overlay. Each bind logs a button impression and each click logs an event, with the
 * element id chosen by the same flag. The button is stored in a field by bindViewHolder and read
 * by logCtaImpression, so the impression is always logged against the most recently bound holder.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.widget.UserEventTextView;

import app.feed.decoration.TileViewHolder;
import analytics.EventData;
import forcecheck.ForceCheckOverlay;
import app.overlay6.OverlaysManager;
import app.overlay9.ServiceLocator;

public class ForceCheckHeaderConfigurator extends TileViewHolderConfigurator {

    public Context context;
    /**
     * Button of the most recently bound holder; it is overwritten on each bind and read by
     * logCtaImpression.
     */
    public UserEventTextView ctaButton;
    public DisplayMetrics displayMetrics;
    public static final Integer paddingDp = 16;
    /**
     * Client-data key whose Boolean value selects the K4RR button style and action.
     */
    public static final String k4rrStoreButtonStyleKey = "BUTTON_STYLE_BASED_ON_K4RR_STORE";
    public static final String howToReceiptUrl = "sk://screen/top/webview?url=https://s3-us-west-2.amazonaws.com/melmetro-prod-programming/Grocery+Launch/Grocery+Receipt+Submission/how-to-receipt.html";
    public DeepLinkRouter urlDispatcher;


    public ForceCheckHeaderConfigurator(Context context, DeepLinkRouter urlDispatcher){
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_selector_receipt_force_item_check_header;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        setFullSpan(viewHolder);
        ctaButton = (UserEventTextView) viewHolder.findView(R.id.cta_button);

        // The tile's client data must map the key to a Boolean value, which is unboxed here.
        final boolean isK4RRStore = (Boolean) tileInfo.clientData().get(k4rrStoreButtonStyleKey);

        // Converts 16dp to pixels by scaling with densityDpi over the 160 dpi baseline. For
        // example, at 480 dpi the padding is 16 × 3 = 48 px.
        int padding = Math.round(paddingDp * ((float)displayMetrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT));

        if (isK4RRStore) {
            ctaButton.setText(R.string.product_selector_screen_force_check_overlay_cta_learn_more_button_text);
            ctaButton.setBackgroundResource(R.drawable.white_border_transparent_background_2dp_radius);
            ctaButton.setTextColor(context.getResources().getColor(R.color.white));
        }
        else {
            ctaButton.setText(R.string.product_selector_screen_force_check_cta_button_text);
            ctaButton.setBackgroundResource(R.drawable.rounded_search_bar);
            ctaButton.setTextColor(context.getResources().getColor(R.color.melmetroBlue));
        }
        ctaButton.setPadding(padding, padding, padding, padding);

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isK4RRStore) {
                    logOverlayEvent(true);
                    urlDispatcher.handleUrl(howToReceiptUrl);
                } else {
                    logOverlayEvent(false);
                    // The overlay type is the name the service locator gives ForceCheckOverlay.
                    // enqueue adds the spec to the overlay queue, and showNext asks the manager to
                    // display the next queued overlay.
                    OverlaySpec dialog = new OverlaySpec();
                    dialog.overlayType = ServiceLocator.getInstance().getNameForClass(ForceCheckOverlay.class);
                    OverlaysManager.getInstance().enqueue(dialog);
                    OverlaysManager.getInstance().showNext();
                }
            }
        });

        logCtaImpression(isK4RRStore);
    }


    public final void logOverlayEvent(boolean isK4RRStore) {
        // Clicks log action 4 and impressions (below) log action 3, both under element 370 for
        // K4RR stores and 367 otherwise.
        int elementId = isK4RRStore ? 370 : 367;
        int actionId = 4;

        EventData data = new EventData(elementId, actionId);
        this.eventLogger.logEvent(data);
    }

    public final void logCtaImpression(boolean isK4RRStore) {
        int elementId = isK4RRStore ? 370 : 367;
        int actionId = 3;

        EventData data = new EventData(elementId, actionId);
        // Uses the button stored by the latest bindViewHolder call.
        UserEventTextView buttonView = ctaButton;
        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logElementParams);
        buttonView.bindElement(data, this.eventLogger, logElementParams);
    }
}

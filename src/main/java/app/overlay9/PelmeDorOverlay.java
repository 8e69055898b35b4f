package app.overlay9;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.widget.SKButton;

import analytics.EventData;
import app.overlay6.AbstractOverlay;

/**
 * The e-receipt overlay ("pelmedor_overlay"): the server's title and message for one of the
 * PelmeDorOverlayScreenType steps (spec.pelmedorOverlayType), a button that opens the spec's URL and
 * a close button. Showing it logs its screen type as the e-receipt dialogs do.
 */
public class PelmeDorOverlay extends AbstractOverlay {

    public DeepLinkRouter urlOpener;
    public View contentView;

    @Override
    public void initialize(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.initialize(screenGlobals, spec);
        this.urlOpener = screenGlobals.urlHandler.createRouter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pelmedor_overlay;
    }

    @Override
    public View buildView() {
        return contentView;
    }

    @Override
    public View createView(Context context) {
        contentView = super.createView(context);
        ((TextView) contentView.findViewById(R.id.message_title)).setText(spec.title);
        ((TextView) contentView.findViewById(R.id.message_body)).setText(spec.message);

        SKButton ctaButton = (SKButton) contentView.findViewById(R.id.cta_button);
        ctaButton.setButtonText(spec.buttonTitle);
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a button URL the button only closes the overlay.
                if (spec.buttonUrl != null) {
                    urlOpener.handleUrl(spec.buttonUrl);
                }
                dismiss();
            }
        });
        contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }

    @Override
    public void onOverlayShown(Context context, OverlaySpec overlaySpec) {
        super.onOverlayShown(context, overlaySpec);
        // The same record PelmedorEventLogger.logDialogMode builds for the e-receipt dialogs.
        EventData eventData = new EventData(20002, 2);
        eventData.setPelmedorOverlayScreenType(overlaySpec.pelmedorOverlayType);
        requireEventLogger().logRecord(eventData);
    }

    @Override
    public void clearReferences() {
        contentView = null;
        super.clearReferences();
    }
}

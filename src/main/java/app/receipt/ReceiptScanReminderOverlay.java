package app.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.products.ScansForLocationScreenV2;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;

import app.overlay6.AbstractOverlay;

/**
 * The card-based receipt-scan reminder ("receipt_scan_reminder_v2"): the server's title and
 * message with the chain logo, a later and a close button that dismiss it, and a submit button
 * that opens the spec's URL, or the scans-for-location screen of the spec's location, chain and
 * product family.
 */
public class ReceiptScanReminderOverlay extends AbstractOverlay implements IImageCallback {

    public View mainView;
    public ImageManager imageManager;
    public URLDispatcher urlDispatcher;

    @Override
    public void initialize(ScreenGlobals globals, OverlaySpec overlaySpec) {
        super.initialize(globals, overlaySpec);
        this.imageManager = globals.imageManager;
        this.urlDispatcher = globals.urlDispatcherFactory.dispatcher();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_scan_reminder_overlay_v2;
    }

    @Override
    public View buildView() {
        return mainView;
    }

    @Override
    public View createView(Context context) {
        mainView = super.createView(context);

        ((TextView) mainView.findViewById(R.id.reminder_title)).setText(spec.title);
        ((TextView) mainView.findViewById(R.id.reminder_text)).setText(spec.message);

        SKButton buttonLater = (SKButton) mainView.findViewById(R.id.btn_later);
        View buttonCancel = mainView.findViewById(R.id.btn_cancel);
        SKButton buttonSubmit = (SKButton) mainView.findViewById(R.id.btn_submit);
        buttonLater.setButtonText(spec.cancelButtonTitle);
        buttonSubmit.setButtonText(spec.buttonTitle);

        if (spec.chainLogoUrl != null) {
            imageManager.fetch(spec.chainLogoUrl, this);
        }

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        buttonLater.setOnClickListener(dismissListener);
        buttonCancel.setOnClickListener(dismissListener);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A server-supplied buttonUrl takes precedence over the scans-for-location screen.
                if (spec.buttonUrl != null) {
                    urlDispatcher.dispatchURL(spec.buttonUrl);
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("location_id", spec.locationId);
                    params.put("chain_id", spec.chainId);
                    params.put("product_family_id", spec.productFamilyId);
                    params.put("chain_name", null);
                    PageIdentifierV2 pageIdentifier = new PageIdentifierV2(
                            DetailsActivity.class, ScansForLocationScreenV2.class, params);
                    urlDispatcher.dispatchURL(pageIdentifier.skUrl());
                }
                dismiss();
            }
        });
        return mainView;
    }

    @Override
    public void receivedResponse(String url, DataResponse dataResponse) {
        // Only the chain logo URL, compared case-insensitively, updates the logo view.
        if (dataResponse != null && dataResponse.success && dataResponse.responseData != null
                && mainView != null && url.equalsIgnoreCase(spec.chainLogoUrl)) {
            ImageView chainLogoImage = (ImageView) mainView.findViewById(R.id.chain_logo_image);
            TileUtils.setRoundedImage(chainLogoImage, (Bitmap) dataResponse.responseData, 3);
        }
    }

    @Override
    public void clearReferences() {
        // Cancels the pending chain logo fetch so receivedResponse is not delivered afterwards.
        if (imageManager != null) {
            imageManager.cancel(this);
        }
        mainView = null;
        super.clearReferences();
    }
}

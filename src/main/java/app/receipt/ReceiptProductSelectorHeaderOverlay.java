package app.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.widget.SKButton;

import app.overlay6.AbstractOverlay;

/**
 * The header card of the receipt product selector ("receipt_product_selector_header"): the chain
 * logo with the server's title and message, and a button that closes it.
 */
public class ReceiptProductSelectorHeaderOverlay extends AbstractOverlay implements IImageCallback {

    public View mainView;
    public ImageManager imageManager;

    @Override
    public void initialize(ScreenGlobals globals, OverlaySpec overlaySpec) {
        super.initialize(globals, overlaySpec);
        this.imageManager = globals.imageManager;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_product_selector_header_overlay;
    }

    @Override
    public View buildView() {
        return mainView;
    }

    @Override
    public View createView(Context context) {
        mainView = super.createView(context);
        ((TextView) mainView.findViewById(R.id.header_text)).setText(spec.title);
        ((TextView) mainView.findViewById(R.id.message_body)).setText(spec.message);

        if (spec.chainLogoUrl != null) {
            imageManager.fetch(spec.chainLogoUrl, this);
        }

        SKButton button = (SKButton) mainView.findViewById(R.id.cta_button);
        button.setButtonText(spec.buttonTitle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return mainView;
    }

    @Override
    public void receivedResponse(String url, DataResponse dataResponse) {
        if (dataResponse != null && dataResponse.success && dataResponse.responseData != null
                && mainView != null && url.equalsIgnoreCase(spec.chainLogoUrl)) {
            ImageView chainLogo = (ImageView) mainView.findViewById(R.id.chain_logo_image);
            TileUtils.setRoundedImage(chainLogo, (Bitmap) dataResponse.responseData, 3);
        }
    }

    @Override
    public void clearReferences() {
        if (imageManager != null) {
            imageManager.cancel(this);
        }
        mainView = null;
        super.clearReferences();
    }
}

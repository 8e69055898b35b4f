/*
 * Shows a saved product or product family with its title, image and two controls that both
 * dismiss. initialize first trims the spec to one kind of item. createView then binds both
 * controls to the event logger with the spec's product and family ids, starts the Glide image load
 * and hides the progress bar when the load ends. clearReferences clears that load.
 * buildImageUrlList is a static helper that lists the spec's image URL.
 */
package app.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.EventData;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;

import app.overlay6.AbstractOverlay;

import com.bumptech.glide.request.target.Target;

public class SaveProductOverlay extends AbstractOverlay implements View.OnClickListener {
    public View rootView;
    public ImageView productImageView;

    /**
     * Returns a one-element list with the main image URL, or an empty list when that URL is null.
     * A null spec throws.
     */
    public static ArrayList<String> buildImageUrlList(OverlaySpec overlaySpec) {
        ArrayList<String> imageUrls = new ArrayList<>();

        if (overlaySpec.mainImageUrl != null)
            imageUrls.add(overlaySpec.mainImageUrl);

        return imageUrls;
    }

    @Override
    public View buildView() {
        return rootView;
    }

    @Override
    public void initialize(ScreenGlobals appDependencies, OverlaySpec overlaySpec) {
        super.initialize(appDependencies, overlaySpec);

        // expect to receive either a single product family or a single product
        if (overlaySpec.productFamilyId != null && overlaySpec.productFamilyTitle != null) {
            overlaySpec.productId = null;
            overlaySpec.productName = null;
        } else if (overlaySpec.productId != null && overlaySpec.productName != null) {
            overlaySpec.productFamilyId = null;
            overlaySpec.productFamilyTitle = null;
        }
    }

    /**
     * Binds the view to an event carrying the given element, fixed code 50 and the spec's product
     * and family ids. When initialize found a complete pair, one of these ids is null. Unlike the
     * other overlays, no log params are passed.
     */
    public final void logElement(ViewLoggable view, int element) {
        EventData EventData = new EventData(element, 50);
        EventData.setProductId(spec.productId);
        EventData.setProductFamilyId(spec.productFamilyId);
        view.bindElement(EventData, eventLogger, null);
    }

    @Override
    public View createView(Context context) {
        rootView = super.createView(context);

        productImageView = rootView.findViewById(R.id.product_image);

        UserEventImageView closeView = rootView.findViewById(R.id.btn_close);
        SKButton dismissView = rootView.findViewById(R.id.btn_dismiss);

        ((TextView) rootView.findViewById(R.id.endcard_title)).setText(spec.title);

        logElement(dismissView, 190);
        logElement(closeView, 129);

        RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean first) {
                // On failure the progress bar is hidden, as in the other overlays' listeners.
                rootView.findViewById(com.melmetro.app.R.id.progress_bar).setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                             DataSource dataSource, boolean first) {
                rootView.findViewById(com.melmetro.app.R.id.progress_bar).setVisibility(View.GONE);
                return false;
            }
        };

        // withView ties the request to productImageView. The listener returns false, so Glide
        // still places the image or the error drawable.
        GlideApp.withView(productImageView)
                .load(spec.mainImageUrl)
                .applyDefaultOptions()
                .listener(imageListener)
                .into(productImageView);

        dismissView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void clearReferences() {
        MyAppGlideModule.clearImageForView(productImageView,productImageView);

        super.clearReferences();
    }

    @Override
    public int getThemeResId() {
        return R.style.Theme_Overlay;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.save_product_overlay;
    }

    /**
     * Both registered controls just dismiss, so the clicked view is not checked.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void updateClientLogRecord(EventData EventData) {
        super.updateClientLogRecord(EventData);
        // Each id is written only when non-null, so a field cleared in initialize doesn't
        // overwrite a value the superclass set.
        if (this.spec != null) {
            String productId = this.spec.productId;
            if (productId != null) {
                EventData.setProductId(productId);
            }
            String productFamilyId = this.spec.productFamilyId;
            if (productFamilyId != null) {
                EventData.setProductFamilyId(productFamilyId);
            }
        }
    }
}

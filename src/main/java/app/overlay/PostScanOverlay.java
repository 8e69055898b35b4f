/*
 * Shows a remote image with a close button. When the spec has a button title, it also shows a
 * divider and an action button that routes the spec's button URL through a DeepLinkRouter and then
 * dismisses. initialize creates the router; createView fills the layout, starts the Glide load
 * into mainImageView and binds the button and image to the event logger. A spinner stays until the
 * image load succeeds or fails, and clearReferences releases that load while the context is still
 * reachable.
 */
package app.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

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
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;

import app.overlay6.AbstractOverlay;

import com.bumptech.glide.request.target.Target;

/**
 * An overlay showing an image with a close button and an optional action button.
 */
public class PostScanOverlay extends AbstractOverlay {

    public DeepLinkRouter urlHandler;

    public View rootView;
    public UserEventImageView mainImageView;

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * The URL is handled before dismiss, so routing still happens even though the overlay closes
     * right after.
     */
    private void onButtonClicked(String Url, View v) {
        urlHandler.handleUrl(Url);
        dismiss();
    }

    @Override
    public View buildView() {
        return rootView;
    }

    @Override
    public void initialize(ScreenGlobals appDependencies, OverlaySpec overlaySpec) {
        super.initialize(appDependencies, overlaySpec);

        urlHandler = appDependencies.urlHandler.createRouter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View createView(Context context) {
        rootView = super.createView(context);

        mainImageView = rootView.findViewById(R.id.main_image_view);

        ((ImageView) rootView.findViewById(R.id.close_button)).setOnClickListener(this::onCloseClicked);

        // Without a button title, neither the divider nor the button is touched, so both keep the
        // visibility the layout gives them.
        if (spec.buttonTitle != null) {
            SKButton button = rootView.findViewById(R.id.main_button);

            rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

            button.setVisibility(View.VISIBLE);
            button.setButtonText(spec.buttonTitle);

            String buttonUrl = spec.buttonUrl;
            // A title without a URL still shows and logs the button, but attaches no click
            // listener, so tapping it does nothing.
            if (buttonUrl != null) {
                button.setOnClickListener((view) -> {
                    onButtonClicked(buttonUrl, view);
                });
            }

            EventData eventData = new EventData(150, 4);
            eventData.setProductFamilyId(spec.productFamilyId);

            ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
            logParams.viewabilityListener = eventLogger.getCoordinator();
            button.bindElement(eventData, eventLogger, logParams);
        }

        // Glide loads asynchronously, so createView can return before the image is set. Both
        // listener callbacks hide the spinner and return false, which leaves Glide to put the
        // image or the error drawable into the view itself.
        GlideApp.withContext(context)
                .load(spec.mainImageUrl)
                .applyDefaultOptions()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        rootView.findViewById(R.id.spinner).setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        rootView.findViewById(R.id.spinner).setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(mainImageView);

        EventData eventData = new EventData();
        eventData.setElement(149);
        eventData.setProductFamilyId(spec.productFamilyId);

        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        logParams.viewabilityListener = eventLogger.getCoordinator();
        // If no drawable is in place when this runs, the impression params get the
        // ImageConstraintKey constraint. An image that is already set skips it.
        if (mainImageView.getDrawable() == null) {
            logParams.constraintKeys = new ArrayList<>();
            logParams.constraintKeys.add("ImageConstraintKey");
        }
        logParams.trackingKey = spec.trackingUrl;

        mainImageView.bindElement(eventData, eventLogger, logParams);
        return rootView;
    }

    @Override
    public void clearReferences() {
        // only clear the image while the context is still available
        Context context = contextRef.get();
        if (context != null) {
            MyAppGlideModule.clearImage(context, mainImageView);
        }
        super.clearReferences();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.post_scan_overlay;
    }

    @Override
    public void updateClientLogRecord(EventData requestLogRecord) {
        super.updateClientLogRecord(requestLogRecord);
        // The product family id is written only when both spec and id are non-null, so a null id
        // never overwrites what the superclass set.
        if (spec != null) {
            String productFamilyId = spec.productFamilyId;
            if (productFamilyId != null) {
                requestLogRecord.setProductFamilyId(productFamilyId);
            }
        }
    }

    @Override
    public int getThemeResId() {
        return R.style.Theme_OverlayWithFadeZoomAnimation;
    }
}

/*
 * Shows an overlay with a round photo, a message, a close button and a button that opens the
 * nearby-stores screen. initialize must run before createView, because the button action uses the
 * router made there. createView builds and keeps the root view, and buildView returns that same
 * kept view. clearReferences releases the Glide image before the base class cleanup runs.
 */
package app.overlay8;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.store.storerefactor.NearbyStoresScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.SKButton;

import analytics.EventData;

import app.overlay6.AbstractOverlay;

public class OverlayScreen extends AbstractOverlay {

    public static final int IMAGE_RADIUS = 50;

    /**
     * The root view of this overlay
     */
    public View rootView;
    /**
     * Imageview for the friend photo
     */
    public RoundImageView friendImage;

    public DeepLinkRouter urlLauncher;

    @Override
    public void initialize(ScreenGlobals globals, OverlaySpec spec) {
        super.initialize(globals, spec);
        // The router created here turns the call-to-action link into navigation.
        urlLauncher = globals.urlHandler.createRouter();
    }

    @Override
    public View createView(Context context) {
        // The kept rootView is what buildView later returns, so buildView yields null if
        // createView has not run.
        rootView = super.createView(context);

        friendImage = (RoundImageView) rootView.findViewById(R.id.friend_image);
        friendImage.setRadius(IMAGE_RADIUS);
        // dontAnimate shows the loaded photo at once, without Glide's default transition.
        GlideApp.with(friendImage)
                .load(spec.mainImageUrl)
                .dontAnimate()
                .into(friendImage);

        TextView description = (TextView) rootView.findViewById(R.id.description);
        description.setText(spec.message);

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        // repeatable is set on one params object that both buttons share, so both log on every
        // tap.
        params.repeatable = true;
        SKButton close = (SKButton) rootView.findViewById(R.id.close_button);
        close.bindElement(new EventData(129, 50), eventLogger, params);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        SKButton cta = rootView.findViewById(R.id.cta_button);
        cta.bindElement(new EventData(29, 4), eventLogger, params);
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a link to the nearby-stores screen inside HomeActivity and routes its URI
                // string, then closes the overlay.
                ScreenLink link = new ScreenLink(HomeActivity.class, NearbyStoresScreen.class, null);
                urlLauncher.handleUrl(link.toUriString());
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void clearReferences() {
        // Clears the Glide load on the photo view before the base class drops its references.
        MyAppGlideModule.clearImageForView(friendImage, friendImage);
        super.clearReferences();
    }

    @Override
    public View buildView() {
        return rootView;
    }
    @Override
    public int getLayoutResId() {
        return R.layout.mika_receiver_overlay;
    }
}

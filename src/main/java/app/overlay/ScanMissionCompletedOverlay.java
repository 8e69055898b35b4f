/*
 * Shows a completed scan mission with a title, a subtitle, a logo loaded by Glide and a button
 * titled from the spec. The main button and the cancel image share one DismissClickListener, so
 * both just dismiss. The spinner is hidden once the logo load succeeds or fails. clearReferences
 * clears the logo load before the superclass cleanup, and log records get the spec's scan mission
 * id.
 */
package app.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import analytics.EventData;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.widget.SKButton;

import app.overlay6.AbstractOverlay;

import com.bumptech.glide.request.target.Target;

public class ScanMissionCompletedOverlay extends AbstractOverlay {
    public ImageView logoImageView;
    public View rootView;

    /**
     * Dismisses the overlay when clicked.
     */
    public class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    @Override
    public View buildView() {
        return rootView;
    }

    @Override
    public View createView(Context context) {
        rootView = super.createView(context);

        TextView titleView = rootView.findViewById(com.melmetro.app.R.id.title);
        TextView subtitleView = rootView.findViewById(R.id.subtitle);
        // spec must be set before createView, since the title, subtitle, button title and image
        // URL are read from it without null checks.
        titleView.setText(spec.title);
        subtitleView.setText(spec.subtitle);

        logoImageView = rootView.findViewById(R.id.logo_image);

        DismissClickListener dismissListener = new DismissClickListener();
        SKButton button = rootView.findViewById(R.id.main_button);
        UserEventImageView cancelView = rootView.findViewById(com.melmetro.app.R.id.cancel_button);
        button.setButtonText(spec.buttonTitle);

        cancelView.setOnClickListener(dismissListener);
        button.setOnClickListener(dismissListener);

        RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {
            // Both callbacks only hide the spinner. Returning false leaves Glide to place the
            // loaded or error drawable into logoImageView.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean first) {
                ((ProgressBar)rootView.findViewById(R.id.spinner)).setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                             DataSource dataSource, boolean first) {
                ((ProgressBar)rootView.findViewById(R.id.spinner)).setVisibility(View.GONE);
                return false;
            }
        };

        // withView ties the request to logoImageView, the same view whose load clearReferences
        // clears.
        GlideApp.withView(logoImageView)
                .load(spec.mainImageUrl)
                .applyDefaultOptions()
                .listener(imageListener)
                .into(logoImageView);

        return rootView;
    }

    @Override
    public void clearReferences() {
        MyAppGlideModule.clearImageForView(logoImageView,logoImageView);
        super.clearReferences();
    }

    @Override
    public void updateClientLogRecord(EventData eventData) {
        super.updateClientLogRecord(eventData);
        // The scan mission id is added only when spec and id are non-null. Otherwise the record
        // keeps what the superclass wrote.
        if (this.spec != null) {
            String scanMissionId = this.spec.scanMissionId;
            if (scanMissionId != null) {
                eventData.setScanMissionId(scanMissionId);
            }
        }
    }

    @Override
    public int getThemeResId() {
        return R.style.Theme_OverlayWithFadeZoomAnimation;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.scan_mission_completed_overlay;
    }
}

/*
 * Shows a dismissable message overlay whose title, body and button label come from the overlay
 * spec. initialize must run first, since it stores the notification centre and the router that the
 * listeners use; createView then fills the views and attaches the two listeners. The
 * call-to-action button opens the spec's button URL when one is given, and both buttons dismiss
 * the overlay. When the overlay is hidden, its content fades out over one second and a
 * receipt-scan-declined notification is posted.
 */
package app.overlay2;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;
import app.overlay6.AbstractOverlay;

public class RejectedKicksOverlay extends AbstractOverlay {
    public static final int FADE_DURATION_MS = 1000;

    public DeepLinkRouter urlOpener;
    public NotificationCenter notificationCenter;
    public View contentView;

    public View.OnClickListener ctaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URL is handled before dismissing; with a null buttonUrl the button only closes
            // the overlay.
            if (spec.buttonUrl != null) {
                urlOpener.handleUrl(spec.buttonUrl);
            }
            dismiss();
        }
    };

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public View buildView() {
        return contentView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.rejected_kicks_overlay;
    }

    @Override
    public void initialize(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.initialize(screenGlobals, spec);
        this.notificationCenter = screenGlobals.notificationCenter;
        this.urlOpener = screenGlobals.urlHandler.createRouter();
    }

    @Override
    public void onOverlayHidden(Context context, OverlaySpec spec) {
        // The fade starts after the superclass handling, and the declined notification is then
        // posted by its literal name.
        super.onOverlayHidden(context, spec);
        // Fade the content view out.
        fadeOut();
        notificationCenter.postNotification("EventReceiptScanDeclined");
    }

    public final void fadeOut() {
        Animation logoOut = new AlphaAnimation(1.0f, 0.0f);
        logoOut.setDuration(FADE_DURATION_MS);
        logoOut.setInterpolator(new AccelerateInterpolator());
        // Skips the animation if createView has not yet set contentView.
        if (contentView != null) {
            contentView.startAnimation(logoOut);
        }
    }

    @Override
    public View createView(Context context) {
        // The superclass inflates the layout; the spec fields read below rely on initialize having
        // stored a non-null spec.
        contentView = super.createView(context);

        // Load CTA view from specified id
        SKButton ctaButton = (SKButton) contentView.findViewById(R.id.cta_button);

        TextView spinTitle = ((TextView)contentView.findViewById(R.id.message_title));
        spinTitle.setText(spec.title);

        TextView rewardMessage = ((TextView)contentView.findViewById(R.id.message_body));
        rewardMessage.setText(spec.message);

        ctaButton.setButtonText(spec.buttonTitle);

        ctaButton.setOnClickListener(ctaClickListener);
        contentView.findViewById(com.melmetro.app.R.id.cancel_button).setOnClickListener(closeClickListener);
        return contentView;
    }
}

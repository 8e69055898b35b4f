/*
 * Shows the award popup layout as a failure notice whose ball closes the overlay when tapped.
 * createView inflates the layout through the base class, applies the spec's background color and
 * caches the root, ball and message views; buildView returns that cached root. The ball's tap
 * handler is removed in onOverlayShown and attached again, with the already-collected message, in
 * onOverlayHidden. clearReferences detaches it and drops every cached view.
 */
package app.bravanix;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.util.SKColor;

import java.lang.ref.WeakReference;

import app.overlay6.AbstractOverlay;

public class FailureOverlay extends AbstractOverlay {
    public RelativeLayout rootLayout = null;
    public RelativeLayout failureBall = null;
    public TextView failureMessage = null;

    /**
     * Static and holding only a weak reference, so the ball's listener does not keep the overlay
     * reachable; after collection a tap does nothing.
     */
    public static class FailureClickListener implements View.OnClickListener {
        public WeakReference<FailureOverlay> overlayRef;

        public FailureClickListener(FailureOverlay overlay) {
            overlayRef = new WeakReference<>(overlay);
        }

        @Override
        public void onClick(View view) {
            FailureOverlay overlay = overlayRef.get();
            if (overlay == null) {
                return;
            }

            onBallClicked(overlay);
        }
    }

    @Override
    public View buildView() {
        return rootLayout;
    }

    @Override
    public void onOverlayShown(Context context, OverlaySpec spec) {
        // With the listener removed, taps on the ball do nothing until onOverlayHidden attaches a
        // new one.
        failureBall.setOnClickListener(null);
        super.onOverlayShown(context, spec);
    }

    @Override
    public void onOverlayHidden(Context context, OverlaySpec spec) {
        super.onOverlayHidden(context, spec);
        failureBall.setVisibility(View.VISIBLE);
        failureBall.setOnClickListener(new FailureClickListener(this));
        failureMessage.setText(R.string.walkin_animation_already_collected_message);
        failureMessage.setVisibility(View.VISIBLE);
    }

    public static void onBallClicked(FailureOverlay overlay) {
        overlay.dismissOverlay();
    }

    public final void dismissOverlay() {
        dismiss();
    }

    @Override
    public View createView(Context context) {
        RelativeLayout rootView = (RelativeLayout)super.createView(context);
        rootLayout = rootView;

        // also bind contents where necessary
        if (spec.backgroundColor != null) {
            rootView.setBackgroundColor(SKColor.toColorInt(spec.backgroundColor));
        }

        // Both child ids must sit under main_overlay_view, or these lookups return null and later
        // calls on the fields throw.
        RelativeLayout mainOverlayView = (RelativeLayout)rootLayout.findViewById(R.id.main_overlay_view);
        failureBall = (RelativeLayout)mainOverlayView.findViewById(R.id.failure_ball);
        failureMessage = (TextView)mainOverlayView.findViewById(R.id.failure_message);
        return rootLayout;
    }

    @Override
    public void clearReferences() {
        failureMessage = null;
        // The null check lets cleanup run twice, or before createView, without throwing.
        if (failureBall != null) {
            failureBall.setOnClickListener(null);
            failureBall = null;
        }
        rootLayout = null;
        super.clearReferences();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.award_popup;
    }
}

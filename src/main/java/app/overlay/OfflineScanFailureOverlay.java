/*
 * Shows the offline scan failure layout, whose only wired control is a cancel button. createView
 * inflates the layout through the superclass, binds the button to the event logger for viewability
 * logging and makes its click dismiss the overlay. buildView returns the view stored by
 * createView, so it yields null until createView has run.
 */
package app.overlay;

import android.content.Context;
import android.view.View;

import analytics.EventData;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.logging.ViewLoggable;

import app.overlay6.AbstractOverlay;

public class OfflineScanFailureOverlay extends AbstractOverlay {

    public View rootView;

    private void onCancelClicked(View v) {
        dismiss();
    }

    @Override
    public View buildView() {
        return rootView;
    }

    @Override
    public void initialize(ScreenGlobals appDependencies, OverlaySpec overlaySpec) {
        super.initialize(appDependencies, overlaySpec);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View createView(Context context) {
        rootView = super.createView(context);

        // bind the cancel button for logging
        EventData eventData = new EventData();
        eventData.setOverlay(21);
        eventData.setAction(50);

        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        logParams.viewabilityListener = eventLogger.getCoordinator();

        ((ViewLoggable) rootView.findViewById(R.id.cancel_button)).bindElement(eventData, eventLogger, logParams);
        rootView.findViewById(R.id.cancel_button).setOnClickListener(this::onCancelClicked);

        return rootView;
    }

    @Override
    public int getLayoutResId() {
        return com.melmetro.app.R.layout.offline_scan_failure_overlay;
    }

}

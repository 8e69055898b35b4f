/*
 * Logs diagnostics about how an impression view was configured. The public
 * logInfoAndWarnings(view) waits for the view's next global layout so its height and width are
 * measured, then hands the id, offer details and size to a static checker. The checker writes one
 * info line and then warns about a missing or malformed URL, an offer ID without the "offer-"
 * prefix, a non-positive or too-high visible rate, and a size under 50px or larger than the
 * screen. Problems only produce warning logs; nothing is thrown or changed.
 */
package com.rallelio.sdk.internal.impression;

import android.view.ViewTreeObserver;

import androidx.core.util.PatternsCompat;

import com.rallelio.sdk.impression.ImpressionView;
import com.rallelio.sdk.impression.OfferDetails;
import com.rallelio.sdk.impression.VisibleRateType;
import com.rallelio.sdk.internal.util.ButtonLog;
import com.rallelio.sdk.internal.util.ButtonUtil;

public class ImpressionDebugger {

    private static final String TAG = ImpressionDebugger.class.getSimpleName();

    private static final int DIMENSION_HEIGHT_MINIMUM = 50;

    private static final int DIMENSION_WIDTH_MINIMUM = 50;

    /**
     * Upper bound for a FIXED visible rate; PERCENT rates are capped at 30, and any rate at or
     * below 0 is flagged whatever its type.
     */
    private static final int THRESHOLD_FIXED_RATE = 20;

    private static final int THRESHOLD_MINIMUM_RATE = 0;

    private static final int THRESHOLD_PERCENT_RATE = 30;

    private static void warn(final String message, final Object... args) {
        ButtonLog.warnFormat(TAG, message, args);
    }

    public void logInfoAndWarnings(final ImpressionView view) {
        final String id = view.getImpressionId();
        final OfferDetails details = view.getOfferDetails();

        // Without details there is nothing to check, so no layout listener is registered.
        if (details == null) {
            warn("Impression details were unavailable for an impression view!");
            return;
        }

        // Reading the size right away could give 0 before layout; the listener defers the read
        // until a layout pass has run.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int height = view.getHeight();
                final int width = view.getWidth();
                logInfoAndWarnings(id, details, height, width);

                // Remove the listener
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener removes itself after its first run, so later layout passes do not
                // log the same view again.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private static void logInfoAndWarnings(final String impressionId,
                                           final OfferDetails details,
                                           final int height,
                                           final int width) {

        final int screenHeight = ButtonUtil.getScreenHeight();
        final int screenWidth = ButtonUtil.getScreenWidth();

        // Info: information about the impression view
        ButtonLog.infoFormat(TAG,
                "A new impression view [%s] with dimensions [%dpx x %dpx] was configured with the following impression details: %s",
                impressionId, height, width, details.toString());

        // Warnings: something could be wrong with the instances values
        if (details.getUrl() == null) {
            warn("The provided impression details is missing a URL");
        } else if (!PatternsCompat.WEB_URL.matcher(details.getUrl()).matches()) {
            warn("The URL provided in the impression details is likely invalid: %s", details.getUrl());
        }
        if (details.getOfferId() == null) {
            warn("The provided impression details is missing an Offer ID");
        } else if (!details.getOfferId().startsWith("offer-")) {
            warn("The Offer ID provided in the impression details is likely invalid: %s", details.getOfferId());
        }

        // Example: a rate of 0.0 is warned here; a PERCENT rate of 35 passes this check but is
        // flagged by the next one.
        if (details.getVisibleRate() <= THRESHOLD_MINIMUM_RATE) {
            warn("The visible rate provided in the impression details is likely invalid: %.2f %s",
                    details.getVisibleRate(), details.getVisibleRateType());
        }
        if (VisibleRateType.PERCENT.equals(details.getVisibleRateType())
                && details.getVisibleRate() > THRESHOLD_PERCENT_RATE) {
            warn("The visible rate provided in the impression details is likely set too high: %.2f %s",
                    details.getVisibleRate(), details.getVisibleRateType());
        }
        if (VisibleRateType.FIXED.equals(details.getVisibleRateType())
                && details.getVisibleRate() > THRESHOLD_FIXED_RATE) {
            warn("The visible rate provided in the impression details is likely set too high: %.2f %s",
                    details.getVisibleRate(), details.getVisibleRateType());
        }

        // The minimum is checked first, so a 40px-high view gets only the too-short warning, never
        // both height warnings.
        if (height < DIMENSION_HEIGHT_MINIMUM) {
            warn("An impression view’s height is too short: %d", height);
        } else if (height > screenHeight) {
            warn("An impression view's height exceeds the device height: %d vs %d",
                    height, screenHeight);
        }
        if (width < DIMENSION_WIDTH_MINIMUM) {
            warn("An impression view’s width is too narrow: %d", width);
        } else if (width > screenWidth) {
            warn("An impression view's width exceeds the device width: %d vs %d",
                    width, screenWidth);
        }
    }
}

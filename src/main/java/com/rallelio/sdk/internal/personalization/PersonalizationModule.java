/*
 * Records a viewable impression as a single analytics event and then passes the same URL and
 * impression id to the impressions tracker; both trackers are supplied through the constructor and
 * used in that order.
 */
package com.rallelio.sdk.internal.personalization;

import com.rallelio.sdk.internal.events.EventTracker;
import com.rallelio.sdk.internal.impression.ImpressionsTracker;
import com.rallelio.sdk.internal.util.ButtonLog;
import com.rallelio.sdk.personalization.Personalization;
import com.rallelio.sdk.personalization.ViewableImpression;

import androidx.annotation.Nullable;

public class PersonalizationModule implements Personalization {

    /**
     * The log tag takes the interface's simple name, so warnings read "Personalization" rather
     * than the module class name.
     */
    private static final String TAG = Personalization.class.getSimpleName();

    private final EventTracker eventTracker;
    private final ImpressionsTracker impressionsTracker;

    public PersonalizationModule(EventTracker eventTracker, ImpressionsTracker impressionsTracker) {
        this.eventTracker = eventTracker;
        this.impressionsTracker = impressionsTracker;
    }

    @Override
    public void trackViewableImpression(@Nullable ViewableImpression viewableImpression) {
        // A null impression is logged as a warning and dropped: no event is sent and the
        // impressions tracker is not called.
        if (viewableImpression == null) {
            ButtonLog.warn(TAG, "ViewableImpression cannot be null!");
            return;
        }

        // Properties are alternating key/value strings, so enum-like fields go in through their
        // event values, the numeric rate through String.valueOf, and source is always "publisher".
        eventTracker.trackEventWithProperties("btn:viewable-impression",
                "url", viewableImpression.getUrl(),
                "offer_id", viewableImpression.getOfferId(),
                "visible_rate_type", viewableImpression.getVisibleRateType().getEventValue(),
                "visible_rate", String.valueOf(viewableImpression.getVisibleRate()),
                "creative_type", viewableImpression.getCreativeType().getEventValue(),
                "impression_id", viewableImpression.getImpressionId().toString(),
                "source", "publisher");

        // Runs only after the event call, using the same URL and impression id that were just
        // reported.
        impressionsTracker.addImpressionIdToURL(viewableImpression.getUrl(), viewableImpression.getImpressionId());
    }
}

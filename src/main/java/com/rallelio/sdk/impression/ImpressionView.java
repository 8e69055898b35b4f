package com.rallelio.sdk.impression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * A view that shows an offer and counts as its impression; each view has its own impression id.
 */
public class ImpressionView extends FrameLayout {

    private final String impressionId = UUID.randomUUID().toString();
    @Nullable
    private OfferDetails offerDetails;

    public ImpressionView(Context context) {
        super(context);
    }

    public ImpressionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImpressionId() {
        return impressionId;
    }

    @Nullable
    public OfferDetails getOfferDetails() {
        return offerDetails;
    }

    public void configureWith(OfferDetails offerDetails) {
        this.offerDetails = offerDetails;
    }
}

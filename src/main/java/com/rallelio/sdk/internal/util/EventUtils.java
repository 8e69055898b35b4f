/*
 * Assembles JSON property objects for analytics events, either by merging operational metrics into
 * an existing object or by building URL properties from a Uri and its meta info, with the URL
 * reduced by BrowserUtils.stripParameters.
 */
package com.rallelio.sdk.internal.util;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.rallelio.sdk.internal.browser.metrics.OperationalMetrics;
import com.rallelio.sdk.internal.models.MetaInfo;
import com.rallelio.sdk.internal.purchasepath.CheckoutManager;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventUtils {

    private final static String TAG = EventUtils.class.getSimpleName();

    private EventUtils() {
    }

    /**
     * Mutates and returns the same props object; with null metrics it comes back untouched. When
     * shouldAugmentUrl is true only the current url is added, and only if props has none;
     * otherwise the three prev_ fields are written. match_type and total_touches are written in
     * both cases.
     */
    public static JSONObject concatOperationalMetrics(@NonNull JSONObject props,
                                                      @Nullable OperationalMetrics metrics,
                                                      boolean shouldAugmentUrl) {
        if (metrics == null) {
            return props;
        }

        try {
            if (shouldAugmentUrl) {
                if (!props.has("url")) {
                    props.put("url", metrics.getUrl());
                }
            } else {
                props.put("prev_match_type", metrics.getPreviousMatchType());
                props.put("prev_url", metrics.getPreviousUrl());
                props.put("prev_touches", metrics.getPreviousTouchCount());
            }
            props.put("match_type", metrics.getCurrentMatchType());
            props.put("total_touches", metrics.getTotalTouchCount());
        } catch (JSONException e) {
            // A failing put is only logged, so props keeps whatever keys were written before it.
            ButtonLog.warn(TAG, "Error concatenating operational metrics", e);
        }

        return props;
    }

    public static JSONObject propertiesForUrl(Uri uri, MetaInfo metaInfo) {
        return JsonBuilder.toJson(
                "promotion_source_token", metaInfo.getSourceToken(),
                "url", BrowserUtils.stripParameters(uri),
                "checkout_extension", CheckoutManager.getInstance().hasExtension(),
                "is_unsupported_partner_url", !metaInfo.isPartnerUrl()
        );
    }

}

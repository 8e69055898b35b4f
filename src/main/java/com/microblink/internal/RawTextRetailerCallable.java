package com.microblink.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.merchant.MerchantResult;
import com.microblink.internal.services.RawTextRetailer;
import com.microblink.internal.services.RawTextRetailerIdentificationServiceImpl;
import com.microblink.internal.services.RawTextRetailerItem;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Identifies the retailer of a receipt from its raw text: the retailer class with the highest
 * confidence becomes the merchant, the best channel goes along with it. Null when the service
 * names no retailer.
 */
public final class RawTextRetailerCallable implements Callable<MerchantResult> {

    @NonNull
    private final Context context;

    @Nullable
    private final String text;

    public RawTextRetailerCallable(@NonNull Context context, @Nullable String text) {
        this.context = context;
        this.text = text;
    }

    @Nullable
    @Override
    public MerchantResult call() {
        if (StringUtils.isNullOrEmpty(text)) {
            return null;
        }
        final RawTextRetailer retailer = new RawTextRetailerIdentificationServiceImpl(context).identifyRetailer(text);
        if (retailer == null) {
            return null;
        }
        final RawTextRetailerItem best = best(retailer.retailer());
        if (best == null || StringUtils.isNullOrEmpty(best.itemClass())) {
            return null;
        }
        final MerchantResult result = new MerchantResult();
        result.name = best.itemClass();
        result.confidence = best.confidence();
        try {
            result.bannerId = Integer.parseInt(best.itemClass().trim());
        } catch (NumberFormatException e) {
            result.bannerId = MerchantResult.INVALID_BANNER_ID;
        }
        final RawTextRetailerItem channel = best(retailer.channel());
        if (channel != null) {
            result.channel = channel.itemClass();
            result.channelConfidence = channel.confidence();
        }
        return result;
    }

    @Nullable
    private static RawTextRetailerItem best(@Nullable List<RawTextRetailerItem> items) {
        if (CollectionUtils.isNullOrEmpty(items)) {
            return null;
        }
        RawTextRetailerItem best = null;
        for (RawTextRetailerItem item : items) {
            if (item != null && (best == null || item.confidence() > best.confidence())) {
                best = item;
            }
        }
        return best;
    }
}

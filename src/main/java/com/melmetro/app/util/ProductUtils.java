package com.melmetro.app.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Utility class to help format product pricing information into cleaner Strings for use in shopping experience.
 */
public class ProductUtils {
    public enum PriceDirection {
        HORIZONTAL,
        VERTICAL;
    }

    public static Spannable buildTilePriceSpannable(TileInfoV2 tileInfo) {
        return buildPriceSpannable(tileInfo.currentPrice, tileInfo.originalPrice, PriceDirection.VERTICAL);
    }

    /**
     * A null current price yields an empty Spannable with no spans, even when an original price is
     * given.
     */
    public static Spannable buildPriceSpannable(String currentPrice, String originalPrice, PriceDirection priceDirection) {
        int currentPriceLength = -1;
        int originalPriceLength = -1;
        String priceString = "";
        if (currentPrice != null) {
            currentPriceLength = currentPrice.length();
            if (originalPrice != null) {
                originalPriceLength = originalPrice.length();
                if (priceDirection == PriceDirection.VERTICAL) {
                    priceString = currentPrice + "\n" + originalPrice;
                } else {
                    priceString = currentPrice + " " + originalPrice;
                }
            } else {
                priceString += currentPrice;
            }
        }

        Spannable priceSpannable = new SpannableString(priceString);
        if (currentPriceLength > 0) {
            // The current price leads the text, so indexOf finds it at 0.
            int startCurrentPriceIndex = priceString.indexOf(currentPrice);
            // An empty original price gets no spans at all, so the current price is also not
            // coloured red.
            if (originalPriceLength > 0) {
                priceSpannable.setSpan(new ForegroundColorSpan(Color.RED), startCurrentPriceIndex, startCurrentPriceIndex + currentPriceLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // The search starts after the current price so that an original price equal to, or
                // contained in, the current price is not matched inside it.
                int startOriginalPriceIndex = priceString.indexOf(originalPrice, currentPriceLength);

                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                priceSpannable.setSpan(strikethroughSpan, startOriginalPriceIndex, startOriginalPriceIndex + originalPriceLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan originalPriceSpan = new ForegroundColorSpan(Color.GRAY);
                priceSpannable.setSpan(originalPriceSpan, startOriginalPriceIndex, startOriginalPriceIndex + originalPriceLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return priceSpannable;
    }

    /**
     * Builds tile price text that starts with the deal teaser, followed by the original price or,
     * if there is none, the current price. Falls back to {@link #buildPriceSpannable(String, String, PriceDirection)}
     * when the deal teaser is blank.
     * @return the price text for a tile displaying any deal or sale text
     */
    public static Spannable buildDealTeaserSpannable(String dealTeaser, String originalPriceString, String currentPriceString, Boolean isLargeTile) {

        if (StringUtils.isBlank(dealTeaser)){
            return buildPriceSpannable(currentPriceString, originalPriceString, PriceDirection.HORIZONTAL);
        }

        String priceText = "";
        // Large tiles shrink the teaser to 80% of the text size, others to 85%.
        float relativeSize = isLargeTile ? 80 : 85;
        relativeSize = relativeSize/100;
        int colorResId = Color.RED;
        int colorStart = 0;
        int colorEnd = 0;

        // deal teaser
        int startIndexDealTeaser = 0;
        priceText = dealTeaser;
        int endIndexDealTeaser = priceText.length();

        // prepare span
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(relativeSize);
        EllipsizeColorSpan colorSpan = null;

        colorStart = startIndexDealTeaser;
        colorEnd = endIndexDealTeaser;
        colorSpan = new EllipsizeColorSpan(colorResId);

        // add price text extension if there was a sale
        if (originalPriceString != null) {
            // A null currentPriceString is appended as the text "null".
            priceText += "\n" + originalPriceString;
        } else {
            // no original price, show the current price
            priceText += "\n" + currentPriceString;
        }

        // build spannable
        Spannable smallPriceSpannable = new SpannableString(priceText);

        // set the spans
        smallPriceSpannable.setSpan(relativeSizeSpan, startIndexDealTeaser, endIndexDealTeaser, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The colour span covers only the teaser, not the price line after it.
        smallPriceSpannable.setSpan(colorSpan, colorStart, colorEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return smallPriceSpannable;
    }

}

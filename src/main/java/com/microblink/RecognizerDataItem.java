/*
 * Mutable description of one frame to recognize. The receipt id and the bitmap are fixed at
 * construction. The other settings are set through chained setters that return the same instance.
 * Each property has a getter with the same name, and toString prints every field for logging.
 */
package com.microblink;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.core.Retailer;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

public final class RecognizerDataItem {

    /**
     * Required: the constructor throws NullPointerException for null.
     */
    private final String blinkReceiptId;
    @NonNull
    private final Bitmap bitmap;
    /**
     * Holds the banner id of Retailer.UNKNOWN until bannerId(int) is called. retailerId and
     * frameIndex start at 0.
     */
    private int bannerId = Retailer.UNKNOWN.bannerId();
    @Nullable
    private String countryCode;
    private int frameIndex;
    private boolean invertedOcr = false;
    private boolean ocrCorrections = false;
    private int retailerId;
    private @Nullable List<List<String>> csv;

    /**
     * Only the id is null-checked; the bitmap is stored as given.
     */
    public RecognizerDataItem(
            @NonNull String blinkReceiptId,
            @NonNull Bitmap bitmap
    ) {
        this.blinkReceiptId = Objects.requireNonNull(blinkReceiptId);
        this.bitmap = bitmap;
    }

    public int bannerId() {
        return bannerId;
    }

    @NonNull
    public Bitmap bitmap() {
        return bitmap;
    }

    @NonNull
    public String blinkReceiptId() {
        return blinkReceiptId;
    }

    @NonNull
    public RecognizerDataItem countryCode(@Nullable String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    @NonNull
    public RecognizerDataItem csv(@Nullable List<List<String>> csv) {
        this.csv = csv;
        return this;
    }

    public int frameIndex() {
        return frameIndex;
    }

    @NonNull
    public RecognizerDataItem invertedOcr(boolean invertedOcr) {
        this.invertedOcr = invertedOcr;
        return this;
    }

    @NonNull
    public RecognizerDataItem ocrCorrections(boolean ocrCorrections) {
        this.ocrCorrections = ocrCorrections;
        return this;
    }

    public int retailerId() {
        return retailerId;
    }

    @Override
    public String toString() {
        // Prints the bitmap's own toString rather than its pixels, and the whole csv list.
        return "RecognizerDataItem{" +
                "retailerId=" + retailerId +
                ", ocrCorrections=" + ocrCorrections +
                ", invertedOcr=" + invertedOcr +
                ", bitmap=" + bitmap +
                ", countryCode='" + countryCode + '\'' +
                ", blinkReceiptId='" + blinkReceiptId + '\'' +
                ", frameIndex=" + frameIndex +
                ", bannerId=" + bannerId +
                ", csv=" + csv +
                '}';
    }

    @NonNull
    public RecognizerDataItem bannerId(int bannerId) {
        this.bannerId = bannerId;
        return this;
    }

    @Nullable
    public String countryCode() {
        return countryCode;
    }

    @Nullable
    public List<List<String>> csv() {
        return csv;
    }

    @NonNull
    public RecognizerDataItem frameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
        return this;
    }

    public boolean invertedOcr() {
        return invertedOcr;
    }

    public boolean ocrCorrections() {
        return ocrCorrections;
    }

    @NonNull
    public RecognizerDataItem retailerId(int retailerId) {
        this.retailerId = retailerId;
        return this;
    }
}

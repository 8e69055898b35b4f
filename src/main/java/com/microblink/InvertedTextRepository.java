package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;


import com.google.android.gms.tasks.Task;
import com.microblink.core.DateTime;
import com.microblink.core.FloatType;
import com.microblink.core.Retailer;
import com.microblink.core.StringType;
import com.microblink.internal.MoneyUtils;
import com.microblink.internal.Sdk;
import com.microblink.internal.services.linux.LinuxResponse;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

final class InvertedTextRepository {

    private final InvertedTextService service;

    public InvertedTextRepository(@NonNull Context context, @NonNull Sdk sdk) {
        this.service = new InvertedTextServiceImpl(context, sdk);
    }

    /**
     * Checks if the banner belongs to one of the retailers handled as basket scans
     * and the scan result flag is not set.
     *
     * @param bannerId   banner of the scanned receipt
     * @param scanResult is a basket scan.
     * @return true if the banner is one of the listed retailers and scanResult is false.
     */
    public boolean checkIfBasketScan(int bannerId, boolean scanResult) {
        // True only for these four banners, and only when scanResult is false.
        return (bannerId == Retailer.COSTCO.bannerId()
                || bannerId == Retailer.BURGER_KING.bannerId()
                || bannerId == Retailer.POPEYES.bannerId()
                || bannerId == Retailer.PETCO.bannerId()) && !scanResult;
    }

    /**
     * Checks whether inverted OCR should be requested.
     * @param dateTime scanned date and time
     * @param totalFromReceipt scanned total
     * @param totalFromEdited other total
     * @return true if the date is missing, or if only the other total is non-zero.
     */
    public boolean checkIfNeedsInverted(@androidx.annotation.Nullable DateTime dateTime,
            @androidx.annotation.Nullable FloatType totalFromReceipt, @androidx.annotation.Nullable FloatType totalFromEdited) {

        final StringType date = dateTime != null ? dateTime.date() : null;

        // && binds tighter than ||, so a missing date is enough by itself; when a date exists, the
        // edited total must be non-zero and the receipt total zero.
        return date == null || MoneyUtils.nonZero(totalFromEdited)
                && !MoneyUtils.nonZero(totalFromReceipt);
    }

    /**
     * Runs the files through the linux service to look for a missing date or total.
     *
     * @param executor     executor to run on.
     * @param files        files to process
     * @param sessionId    id of session
     * @param countryCode  country code.
     * @param bannerId     for linux OCR
     */
    @SuppressWarnings("SameParameterValue")
    @NonNull
    public Task<Map<Integer, LinuxResponse>> checkLinuxForMissingDateTotal(
            @NonNull Executor executor,
            @NonNull List<File> files,
            @androidx.annotation.Nullable String sessionId, @NonNull String countryCode,
            int bannerId) {
        return service.checkLinuxForMissingDateTotal(executor, files, sessionId,
                countryCode, bannerId);
    }

    /**
     * Runs the files through OCR to look for a missing date or total.
     *
     * @param executor     executor to run on.
     * @param files        files to process
     * @param sessionId    id of session
     * @param countryCode  for premium OCR.
     * @param bannerId     for premium OCR.
     * @param retailerId   for premium OCR.
     * @param ocrCorrections for premium OCR.
     */
    @SuppressWarnings("SameParameterValue")
    @NonNull
    public Task<Map<Integer, OcrResult>> checkOcrForMissingDateTotal(
            @NonNull Executor executor,
            @NonNull List<File> files,
            @androidx.annotation.Nullable String sessionId, @NonNull String countryCode,
            int bannerId, int retailerId, boolean ocrCorrections) {
        return service.checkOcrForMissingDateTotal(executor, files, sessionId,
                countryCode, bannerId, retailerId, ocrCorrections);
    }
}

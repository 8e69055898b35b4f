/*
 * Maps a server receipt into WebScanResults. It rejects receipts without a receipt id, reformats
 * the date and time strings, maps products and qualified promotions with their own mappers, and
 * builds ScanResults with every server value wrapped at confidence 100. The submission date given
 * to the constructor is stamped on both the wrapper and the ScanResults, so one mapper instance
 * ties all its results to that date.
 */
package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.microblink.core.PaymentMethod;
import com.microblink.core.Product;
import com.microblink.core.Promotion;
import com.microblink.core.Retailer;
import com.microblink.core.ScanResults;
import com.microblink.core.internal.services.Receipt;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Converts server receipt information into final receipt object
 */
public final class WebScanResultsMapper implements Mapper<WebScanResults, Receipt> {

    /**
     * Fixed at construction and rejected if null, so every result from this mapper carries the
     * same date.
     */
    @NonNull
    public final Date submissionDate;

    public WebScanResultsMapper(@NonNull Date submissionDate) {
        this.submissionDate = Objects.requireNonNull(submissionDate);
    }

    @Nullable
    @Override
    public WebScanResults transform(@NonNull Receipt receipt) {
        // A null receipt and an empty receipt id both yield null, so callers must check the
        // result.
        if (receipt != null) {
            final String blinkReceiptId = receipt.blinkReceiptId();
            if (StringUtils.isNullOrEmpty(blinkReceiptId)) {
                return null;
            }

            final String receiptDate = receipt.date();
            final String receiptTime = receipt.time();

            // have date & time
            String date = null;
            if (!StringUtils.isNullOrEmpty(receiptDate))  {
                // the part before 'T' is yyyy-MM-dd, which is turned into MM/dd/yyyy
                String[] splitted = receiptDate.split("T");
                // If the date has no 'T', the whole string is split on '-'; anything that does not
                // give exactly three parts leaves date null.
                final String[] theDate = splitted != null ? splitted[0].split("-") : null;
                if (theDate != null && theDate.length == 3) {
                    // %1s, %2s and %3s are string conversions with minimum widths 1, 2 and 3, so a
                    // shorter part is left-padded with spaces; a two-digit month and day and a
                    // four-digit year pass through unchanged.
                    date = String.format(Locale.US, "%1s/%2s/%3s", theDate[1], theDate[2], theDate[0]);
                }
            }

            // convert time too, keeping hours and minutes
            String time = null;
            if (!StringUtils.isNullOrEmpty(receiptTime)) {
                // The time must contain exactly one 'T' followed by hours, minutes and seconds,
                // e.g. xT14:32:05 gives 14:32; a bare 14:32:05 splits into one part and leaves
                // time null.
                final String[] timeSplitter = receiptTime.split("T");
                final String[] theTime = timeSplitter != null && timeSplitter.length == 2 ? timeSplitter[1].split(":") : null;
                if (theTime != null && theTime.length == 3) {
                    // Seconds are dropped, and %2s pads a one-character minute with a leading
                    // space.
                    time = String.format(Locale.US, "%1s:%2s", theTime[0], theTime[1]);
                }
            }

            final List<Product> products = new ReceiptInfoProductsMapper().transform(receipt.products());

            // Promotions are null when the receipt has no qualified promotions, and that null is
            // passed to the builder as is.
            final List<Promotion> promotions = new ReceiptPromotionsMapper().transform(receipt.qualifiedPromotions());

            // The banner id is used twice: it is stored on the wrapper and turned into the
            // retailer for the results.
            final int bannerId = receipt.bannerId();

            // Total, subtotal, taxes and the reformatted date and time all get confidence 100;
            // text fields are wrapped only when non-empty and are otherwise set to null. Payment
            // data always forms a single PaymentMethod in a one-element list, even when its
            // method, card type and issuer are all null.
            return new WebScanResults(bannerId, submissionDate
            , ScanResults.newBuilder()
                    .retailerId(Retailer.fromBannerId(bannerId))
                    .products(products)
                    .receiptDateTime(DateUtils.datePlusTime(date, time))
                    .total(TypeValueUtils.valueOf(receipt.total(), 100f))
                    .subTotal(TypeValueUtils.valueOf(receipt.subtotal(), 100f))
                    .taxes(TypeValueUtils.valueOf(receipt.taxes(), 100f))
                    .productsPendingLookup(receipt.productsPendingLookup())
                    .receiptDate(date != null ? TypeValueUtils.valueOf(date, 100f) : null)
                    .receiptTime(time != null ? TypeValueUtils.valueOf(time, 100f) : null)
                    .last4Digits(!StringUtils.isNullOrEmpty(receipt.last4cc()) ? TypeValueUtils.valueOf(receipt.last4cc(), 100f) : null)
                    .storeNumber(!StringUtils.isNullOrEmpty(receipt.storeLocationNumber()) ? TypeValueUtils.valueOf(receipt.storeLocationNumber(), 100f) : null)
                    .merchantName(!StringUtils.isNullOrEmpty(receipt.merchantName()) ? TypeValueUtils.valueOf(receipt.merchantName(), 100f) : null)
                    .storeAddress(!StringUtils.isNullOrEmpty(receipt.address()) ? TypeValueUtils.valueOf(receipt.address(), 100f) : null)
                    .storeCity(!StringUtils.isNullOrEmpty(receipt.city()) ? TypeValueUtils.valueOf(receipt.city(), 100f) : null)
                    .storeState(!StringUtils.isNullOrEmpty(receipt.state()) ? TypeValueUtils.valueOf(receipt.state(), 100f) : null)
                    .storeZip(!StringUtils.isNullOrEmpty(receipt.zipCode()) ? TypeValueUtils.valueOf(receipt.zipCode(), 100f) : null)
                    .storeCountry(!StringUtils.isNullOrEmpty(receipt.countryCode()) ? TypeValueUtils.valueOf(receipt.countryCode(), 100f) : null)
                    .storePhone(!StringUtils.isNullOrEmpty(receipt.phoneNumber()) ? TypeValueUtils.valueOf(receipt.phoneNumber(), 100f) : null)
                    .channel(!StringUtils.isNullOrEmpty(receipt.channel()) ? TypeValueUtils.valueOf(receipt.channel(), 100f) : null)
                    .cashierId(!StringUtils.isNullOrEmpty(receipt.cashierId()) ? TypeValueUtils.valueOf(receipt.cashierId(), 100f) : null)
                    .transactionId(!StringUtils.isNullOrEmpty(receipt.transactionId()) ? TypeValueUtils.valueOf(receipt.transactionId(), 100f) : null)
                    .registerId(!StringUtils.isNullOrEmpty(receipt.registerId()) ? TypeValueUtils.valueOf(receipt.registerId(), 100f) : null)
                    .paymentMethods(Arrays.asList(new PaymentMethod[] { new PaymentMethod(
                            !StringUtils.isNullOrEmpty(receipt.paymentMethod()) ? TypeValueUtils.valueOf(receipt.paymentMethod(), 100f) : null,
                            !StringUtils.isNullOrEmpty(receipt.cardType()) ? TypeValueUtils.valueOf(receipt.cardType(), 100f) : null,
                            !StringUtils.isNullOrEmpty(receipt.cardIssuer()) ? TypeValueUtils.valueOf(receipt.cardIssuer(), 100f) : null,
                            null) }))
                    .blinkReceiptId(blinkReceiptId)
                    .taxId((!StringUtils.isNullOrEmpty(receipt.taxId())) ? TypeValueUtils.valueOf(receipt.taxId(), 100f) : null)
                    .qualifiedPromotions(promotions)
                    .build()
                    .submissionDate(submissionDate)
            );
        }

        // Reached only for a null receipt.
        return null;
    }
}

/*
 * Copies one OcrResult into a Receipt that is fixed at construction, and changes that receipt in
 * place on every transform call. When clearReceipt is set, products, discounts and payments are
 * cleared first; afterwards products and discounts are re-sorted by line number. Most other fields
 * are written only when the OCR value is present: non-empty text, an amount PricingUtils.valid
 * accepts, or a banner id other than -1. Merchant name, fuel merchant name and channel are filled
 * only when the receipt lacks them. The step order matters where two steps write the same receipt
 * field, as tip and total do.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.DateTime;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrDateTransformer;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrDiscountMapper;
import com.microblink.internal.OcrPaymentMethod;
import com.microblink.internal.OcrPaymentMethodMapper;
import com.microblink.internal.OcrPhone;
import com.microblink.internal.OcrPhoneMapper;
import com.microblink.internal.OcrProduct;

import java.util.List;

final class OcrResultsTransformer {

    /**
     * Used only when the receipt has no channel, OCR gives no channel text, and detectedQSR is
     * true; this fallback is given full confidence 1.0.
     */
    private static final float QUICK_SERVICE_CHANNEL_CONFIDENCE = 1.0f;
    private static final String QUICK_SERVICE_CHANNEL = "Quick Service";

    @NonNull
    private final Receipt receipt;
    /**
     * When false, nothing is cleared, so products and payments pass through add methods onto
     * whatever the receipt already holds.
     */
    private final boolean clearReceipt;

    /**
     * Sets clearReceipt to true, so each transform starts from empty product, discount and payment
     * lists.
     */
    public OcrResultsTransformer(@NonNull final Receipt receipt) {
        this(receipt, true);
    }

    /**
     * ocrResult is only read here; every change lands on the receipt given to the constructor.
     */
    public void transform(@NonNull final OcrResult ocrResult) {

        if (clearReceipt) {
            receipt.clearOcrProducts();
        }

        // fill products
        OcrProduct[] ocrProducts = ocrResult.products;
        if (ocrProducts != null && ocrProducts.length > 0) {
            for (OcrProduct product : ocrProducts) {
                if (product != null) {
                    receipt.addOcrProduct(product);
                }
            }
        }
        // Sorting runs even when no product was added, so products kept from earlier calls stay in
        // line order.
        receipt.sortProductsByLineNumber();

        if (clearReceipt) {
            receipt.clearDiscounts();
        }

        // fill discounts
        if (ocrResult.discounts != null) {
            // Only a non-empty mapped list reaches the receipt. A null or empty result leaves
            // discounts as they were, and those are already empty when clearReceipt is true.
            OcrDiscountMapper ocrCouponMapper = new OcrDiscountMapper();
            List<OcrDiscount> transformed = ocrCouponMapper.transform(ocrResult.discounts);
            if (!CollectionUtils.isNullOrEmpty(transformed)) {
                receipt.discounts(transformed);
            }
        }
        receipt.sortCouponsByLineNumber();

        // fill datetime
        OcrDateTransformer dateTransformer = new OcrDateTransformer();
        // The date transformer reads the whole result, and a null DateTime leaves any earlier
        // purchase date in place.
        DateTime receiptDateTime = dateTransformer.transform(ocrResult);
        if (receiptDateTime != null) {
            receipt.purchaseDateTime(receiptDateTime);
        }

        // mark if instacart shopper
        receipt.instacartShopper(ocrResult.instacartShopper);

        // override total with ocr related tip info
        if (PricingUtils.valid(ocrResult.tip)) {
            // Tip is written as the receipt's total, and the total block runs after it, so when
            // both pass PricingUtils.valid the total value is applied last. With tip 4.5 accepted
            // and total rejected, the receipt total becomes 4.5 with tip's confidence.
            float tip = ocrResult.tip;
            float tipConfidence = ocrResult.tipConfidence;
            receipt.total(TypeValueUtils.valueOf(tip, tipConfidence));
        }

        // fill totals
        if (PricingUtils.valid(ocrResult.total)) {
            float total = ocrResult.total;
            float totalConfidence = ocrResult.totalConfidence;
            receipt.total(TypeValueUtils.valueOf(total, totalConfidence));
        }

        if (PricingUtils.valid(ocrResult.subTotal)) {
            float subtotal = ocrResult.subTotal;
            float subtotalConfidence = ocrResult.subTotalConfidence;
            receipt.subTotal(TypeValueUtils.valueOf(subtotal, subtotalConfidence));
        }

        if (PricingUtils.valid(ocrResult.taxes)) {
            float taxes = ocrResult.taxes;
            float taxesConfidence = ocrResult.taxesConfidence;
            receipt.taxes(TypeValueUtils.valueOf(taxes, taxesConfidence));
        }

        // fill other ocr
        if (!StringUtils.isNullOrEmpty(ocrResult.cashier)) {
            // From here on, each text field is copied only when non-empty, so blank OCR text never
            // overwrites a value the receipt already holds.
            receipt.cashier(TypeValueUtils.valueOf(ocrResult.cashier, ocrResult.cashierConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.transaction)) {
            receipt.transaction(TypeValueUtils.valueOf(ocrResult.transaction, ocrResult.transactionConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.register)) {
            receipt.registerId(TypeValueUtils.valueOf(ocrResult.register, ocrResult.registerConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.store)) {
            receipt.storeNumber(TypeValueUtils.valueOf(ocrResult.store, ocrResult.storeConfidence));
        }

        if (clearReceipt) {
            // payment methods
            receipt.clearPayments();
        }

        // Payment methods are mapped in one batch and added only when the mapped list is
        // non-empty.
        OcrPaymentMethod[] ocrPaymentMethods = ocrResult.paymentMethods;
        if (ocrPaymentMethods != null) {
            OcrPaymentMethodMapper ocrPaymentMapper = new OcrPaymentMethodMapper();
            List<OcrPaymentMethod> transformed = ocrPaymentMapper.transform(ocrPaymentMethods);
            if (!CollectionUtils.isNullOrEmpty(transformed)) {
                receipt.addPayments(transformed);
            }
        }

        // fill address
        if (!StringUtils.isNullOrEmpty(ocrResult.street)) {
            receipt.storeAddress(TypeValueUtils.valueOf(ocrResult.street, ocrResult.streetConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.city)) {
            receipt.storeCity(TypeValueUtils.valueOf(ocrResult.city, ocrResult.cityConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.state)) {
            receipt.storeState(TypeValueUtils.valueOf(ocrResult.state, ocrResult.stateConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.zip)) {
            receipt.storeZip(TypeValueUtils.valueOf(ocrResult.zip, ocrResult.zipConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.paymentTerminalId)) {
            receipt.paymentTerminalId(TypeValueUtils.valueOf(ocrResult.paymentTerminalId, ocrResult.paymentTerminalIdConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.paymentTransactionId)) {
            receipt.paymentTransactionId(TypeValueUtils.valueOf(ocrResult.paymentTransactionId, ocrResult.paymentTransactionIdConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.taxId)) {
            receipt.taxId(TypeValueUtils.valueOf(ocrResult.taxId, ocrResult.taxIdConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.mall)) {
            receipt.mallName(TypeValueUtils.valueOf(ocrResult.mall, ocrResult.mallConfidence));
        }

        // A -1 from a missing or unparsable id is skipped, so the receipt's existing banner id
        // stays.
        int bannerId = ocrResult.detectedBannerId();
        if (bannerId != -1) {
            receipt.detectedBannerId(bannerId);
        }

        // The OCR name only fills a gap, and a merchant name already on the receipt wins.
        if (receipt.merchantName() == null) {
            String matchName = ocrResult.merchantMatchName;
            if (!StringUtils.isNullOrEmpty(matchName)) {
                receipt.merchantName(TypeValueUtils.valueOf(matchName, ocrResult.merchantMatchNameConfidence));
            }
        }

        // Copied whenever the receipt's fuel name is empty, even if the OCR value is itself null
        // or empty.
        if (StringUtils.isNullOrEmpty(receipt.merchantMatchNameIfFuel())) {
            receipt.merchantMatchNameIfFuel(ocrResult.merchantMatchNameIfFuel);
        }

        int bannerIdIfFuel = ocrResult.merchantMatchBannerIdIfFuel();
        if (bannerIdIfFuel != -1) {
            receipt.merchantMatchBannerIdIfFuel(bannerIdIfFuel);
        }

        // transforming phones
        OcrPhone[] ocrPhones = ocrResult.phones;
        if (ocrPhones != null) {
            // Any non-null array, even zero-length, is mapped and passed to storePhone.
            receipt.storePhone(new OcrPhoneMapper().transform(ocrPhones));
        }

        // transforming payment card additional info
        if (!StringUtils.isNullOrEmpty(ocrResult.last4Digits)) {
            receipt.last4Digits(TypeValueUtils.valueOf(ocrResult.last4Digits, ocrResult.last4DigitsConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.longTransactionId)) {
            receipt.longTransactionId(TypeValueUtils.valueOf(ocrResult.longTransactionId, ocrResult.longTransactionIdConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.purchaseType)) {
            receipt.purchaseType(TypeValueUtils.valueOf(ocrResult.purchaseType, ocrResult.purchaseTypeConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.subtotalMatches)) {
            receipt.subtotalMatches(TypeValueUtils.valueOf(ocrResult.subtotalMatches, ocrResult.subtotalMatchesConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.combinedRaw)) {
            receipt.combinedRaw(TypeValueUtils.valueOf(ocrResult.combinedRaw, ocrResult.combinedRawConfidence));
        }

        if (!StringUtils.isNullOrEmpty(ocrResult.merchantMatchGuess)) {
            receipt.merchantMatchGuess(TypeValueUtils.valueOf(ocrResult.merchantMatchGuess, ocrResult.merchantMatchGuessConfidence));
        }

        String rawResults = ocrResult.rawResults;
        if (!StringUtils.isNullOrEmpty(rawResults)) {
            receipt.addRawResult(rawResults);
        }

        // -1 is the skip value for these three checks. confidenceTotal and charactersTotal default
        // to 0 and so are copied unless set to -1, while ocrConfidence defaults to -1 and is
        // copied only once assigned.
        if (ocrResult.confidenceTotal != -1) {
            receipt.confidenceTotal(ocrResult.confidenceTotal);
        }

        if (ocrResult.charactersTotal != -1) {
            receipt.charactersTotal(ocrResult.charactersTotal);
        }

        if (ocrResult.ocrConfidence != -1) {
            receipt.ocrConfidence(ocrResult.ocrConfidence);
        }

        if (ocrResult.loyaltyProgram != null) {
            receipt.loyaltyProgram(ocrResult.loyaltyProgram);
        }

        // Explicit OCR channel text takes priority. Otherwise a QSR hit gives "Quick Service" at
        // confidence 1.0, and if neither applies the channel stays unset.
        if (receipt.channel() == null) {
            StringType channel = null;
            // channelText does exist
            if (!StringUtils.isNullOrEmpty(ocrResult.channel)) {
                String channelText = ocrResult.channel;
                float channelConfidence = ocrResult.channelConfidence;
                channel = TypeValueUtils.valueOf(channelText, channelConfidence);
            } else if (ocrResult.detectedQSR()) {
                channel = TypeValueUtils.valueOf(QUICK_SERVICE_CHANNEL, QUICK_SERVICE_CHANNEL_CONFIDENCE);
            }

            if (channel != null) {
                receipt.channel(channel);
            }
        }
    }

    /**
     * The receipt is held by reference, so every transform call changes the caller's object.
     */
    public OcrResultsTransformer(@NonNull final Receipt receipt, boolean clearReceipt) {
        this.receipt = receipt;
        this.clearReceipt = clearReceipt;
    }
}

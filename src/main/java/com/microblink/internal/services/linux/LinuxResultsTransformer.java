/*
 * Converts a LinuxResponse into an OcrResult, or into null when the reply failed. The single
 * transform method checks the success flag and error text, then copies each scalar field,
 * splitting every StringType or FloatType wrapper into a value and confidence pair, and builds
 * arrays for products, payment methods, phones and discounts through per-type mappers. Values
 * absent from the reply leave the matching OcrResult fields as a new OcrResult starts them. It
 * keeps no state, so one instance can serve any number of calls.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.microblink.OcrResult;
import com.microblink.core.FloatType;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrPaymentMethod;
import com.microblink.internal.OcrPhone;
import com.microblink.internal.OcrProduct;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper takes the output type first and the input type second, the same order as the item mappers
 * created below.
 */
public final class LinuxResultsTransformer implements Mapper<OcrResult, LinuxResponse> {

    public LinuxResultsTransformer() {
    }

    @Nullable
    @Override
    public OcrResult transform(@NonNull LinuxResponse input) {
        // Requires both the flag and an empty error: the flag alone rejects LinuxService.EMPTY,
        // whose success stays false, and the error test rejects a reply whose flag is true but
        // whose error reads, say, bad image.
        if (input.success() && StringUtils.isNullOrEmpty(input.error())) {
            OcrResult output = new OcrResult();

            {
                // punch in linux override data
                String paymentTerminalId = input.paymentTerminalId();
                // Null or empty ids are skipped so OcrResult keeps its initial id and confidence;
                // a present id is treated as certain and gets confidence 100.
                if (!StringUtils.isNullOrEmpty(paymentTerminalId)) {
                    output.paymentTerminalId = paymentTerminalId;
                    output.paymentTerminalIdConfidence = 100f;
                }
                // punch in linux override data
                String paymentTransactionId = input.paymentTransactionId();
                if (!StringUtils.isNullOrEmpty(paymentTransactionId)) {
                    output.paymentTransactionId = paymentTransactionId;
                    output.paymentTransactionIdConfidence = 100f;
                }

                // punch in merchant info
                output.merchantLogo = input.merchantLogo();

                output.merchantCsv = input.merchantCsv();
                output.merchantSource = input.merchantSource();
                output.merchantMatchName = input.merchantName();

                // TypeValueUtils splits each text wrapper into its value and its confidence; a
                // null wrapper leaves both result fields untouched, and the same pattern repeats
                // for the text fields below.
                StringType time = input.time();
                if (time != null) {
                    output.time = TypeValueUtils.value(time);
                    output.timeConfidence = TypeValueUtils.confidence(time);
                }
                StringType longTransactionId = input.longTransactionId();
                if (longTransactionId != null) {
                    output.longTransactionId = TypeValueUtils.value(longTransactionId);
                    output.longTransactionIdConfidence = TypeValueUtils.confidence(longTransactionId);
                }
                StringType date = input.date();
                if (date != null) {
                    output.date = TypeValueUtils.value(date);
                    output.dateConfidence = TypeValueUtils.confidence(date);
                }

                // Prices pass through PricingUtils.valid instead of a plain null check, so a
                // wrapper it rejects leaves subTotal and its confidence unset just like a missing
                // one.
                FloatType subtotal = input.subtotal();
                if (PricingUtils.valid(subtotal)) {
                    output.subTotal = TypeValueUtils.value(subtotal);
                    output.subTotalConfidence = TypeValueUtils.confidence(subtotal);
                }

                FloatType total = input.total();
                if (PricingUtils.valid(total)) {
                    output.total = TypeValueUtils.value(total);
                    output.totalConfidence = TypeValueUtils.confidence(total);
                }

                FloatType taxes = input.taxes();
                if (PricingUtils.valid(taxes)) {
                    output.taxes = TypeValueUtils.value(taxes);
                    output.taxesConfidence = TypeValueUtils.confidence(taxes);
                }

                StringType cashier = input.cashier();
                if (cashier != null) {
                    output.cashier = TypeValueUtils.value(cashier);
                    output.cashierConfidence = TypeValueUtils.confidence(cashier);
                }
                StringType transaction = input.transaction();
                if (transaction != null) {
                    output.transaction = TypeValueUtils.value(transaction);
                    output.transactionConfidence = TypeValueUtils.confidence(transaction);
                }
                StringType register = input.register();
                if (register != null) {
                    output.register = TypeValueUtils.value(register);
                    output.registerConfidence = TypeValueUtils.confidence(register);
                }
                StringType taxId = input.taxId();
                if (taxId != null) {
                    output.taxId = TypeValueUtils.value(taxId);
                    output.taxIdConfidence = TypeValueUtils.confidence(taxId);
                }
                StringType store = input.store();
                if (store != null) {
                    output.store = TypeValueUtils.value(store);
                    output.storeConfidence = TypeValueUtils.confidence(store);
                }

                {
                    // process products
                    List<Product> products = input.products();
                    // A null or empty list leaves output.products unset rather than an empty
                    // array; null entries are dropped, so a list of p1, null, p2 becomes an array
                    // of two mapped products in the same order.
                    if (!CollectionUtils.isNullOrEmpty(products)) {
                        // A fresh mapper is made on each call; LinuxProductMapper receives one
                        // Product at a time and its result is added without a null check.
                        Mapper<OcrProduct, Product> mapper = new LinuxProductMapper();
                        List<OcrProduct> buffer = new ArrayList<>();
                        for (Product product : products) {
                            if (product != null) {
                                OcrProduct buildProduct = mapper.transform(product);
                                buffer.add(buildProduct);
                            }
                        }
                        // Passing a zero-length array lets toArray allocate one of the exact size.
                        output.products = buffer.toArray(new OcrProduct[0]);
                    }

                    // process payment methods
                    List<PaymentMethod> paymentMethods = input.paymentMethods();
                    // Same filter as products: a null or empty list is skipped and null entries
                    // are dropped before mapping.
                    if (!CollectionUtils.isNullOrEmpty(paymentMethods)) {
                        Mapper<OcrPaymentMethod, PaymentMethod> mapper = new LinuxPaymentMapper();
                        List<OcrPaymentMethod> buffer = new ArrayList<>();
                        for (PaymentMethod paymentMethod : paymentMethods) {
                            if (paymentMethod != null) {
                                OcrPaymentMethod buildProduct = mapper.transform(paymentMethod);
                                buffer.add(buildProduct);
                            }
                        }
                        output.paymentMethods = buffer.toArray(new OcrPaymentMethod[0]);
                    }

                    // process phones
                    List<StringType> phones = input.phones();
                    if (!CollectionUtils.isNullOrEmpty(phones)) {
                        // Each phone arrives as a bare StringType, so LinuxPhoneMapper works on
                        // the wrapper directly.
                        Mapper<OcrPhone, StringType> mapper = new LinuxPhoneMapper();
                        List<OcrPhone> buffer = new ArrayList<>();
                        for (StringType phone : phones) {
                            if (phone != null) {
                                OcrPhone buildPhone = mapper.transform(phone);
                                buffer.add(buildPhone);
                            }
                        }
                        output.phones = buffer.toArray(new OcrPhone[0]);
                    }

                    // process discounts
                    List<Discount> discounts = input.discounts();
                    // Discounts follow the product pattern with LinuxDiscountMapper.
                    if (!CollectionUtils.isNullOrEmpty(discounts)) {
                        Mapper<OcrDiscount, Discount> mapper = new LinuxDiscountMapper();
                        List<OcrDiscount> buffer = new ArrayList<>();
                        for (Discount discount : discounts) {
                            if (discount != null) {
                                OcrDiscount buildDiscount = mapper.transform(discount);
                                buffer.add(buildDiscount);
                            }
                        }
                        output.discounts = buffer.toArray(new OcrDiscount[0]);
                    }
                }

                // The raw text is copied as is, null included.
                output.rawResults = input.rawText();

                // Street, city, state and zip come from the store_ keys and, like last4cc into
                // last4Digits below, use the null check and value and confidence split.
                StringType street = input.storeStreet();
                if (street != null) {
                    output.street = TypeValueUtils.value(street);
                    output.streetConfidence = TypeValueUtils.confidence(street);
                }

                StringType city = input.storeCity();
                if (city != null) {
                    output.city = TypeValueUtils.value(city);
                    output.cityConfidence = TypeValueUtils.confidence(city);
                }

                StringType state = input.storeState();
                if (state != null) {
                    output.state = TypeValueUtils.value(state);
                    output.stateConfidence = TypeValueUtils.confidence(state);
                }

                StringType zip = input.storeZip();
                if (zip != null) {
                    output.zip = TypeValueUtils.value(zip);
                    output.zipConfidence = TypeValueUtils.confidence(zip);
                }

                StringType last4 = input.last4cc();
                if (last4 != null) {
                    output.last4Digits = TypeValueUtils.value(last4);
                    output.last4DigitsConfidence = TypeValueUtils.confidence(last4);
                }

                // OcrResult stores this flag as text: true becomes YES, false becomes null rather
                // than a negative word, so readers of the result should test for null.
                output.subtotalMatches = input.subtotalMatches() ? "YES" : null;
                String merchantMatchGuess = input.merchantMatchGuess();
                // Like the payment ids, a non-empty guess gets a fixed confidence of 100.
                if (!StringUtils.isNullOrEmpty(merchantMatchGuess)) {
                    output.merchantMatchGuess = merchantMatchGuess;
                    output.merchantMatchGuessConfidence = 100f;
                }

                // character and confidence totals are reset
                output.charactersTotal = 0;
                output.confidenceTotal = 0f;

                // ocr confidence
                output.ocrConfidence = input.ocrConfidence();

                // loyalty program
                output.loyaltyProgram = input.loyaltyProgram();

                // Uses the same value and confidence split as the other text wrappers.
                StringType channel = input.channel();
                if (channel != null) {
                    output.channel = TypeValueUtils.value(channel);
                    output.channelConfidence = TypeValueUtils.confidence(channel);
                }
            }
            return output;
        } else {
            // Reached for EMPTY and for replies carrying an error; callers receive null, as the
            // Nullable annotation signals, and must handle it.
            Timberland.e("linux response was not successful!");
            return null;
        }
    }
}

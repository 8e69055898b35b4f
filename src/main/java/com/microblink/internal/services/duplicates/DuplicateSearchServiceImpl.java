/*
 * Runs a blocking duplicate search: the receipt fields in SearchParameters are flattened into a
 * map of string parameters, which ReceiptRemoteService's duplicateSearch sends, and the parsed
 * reply is returned. Empty or missing values are left out of the map, while product_count and each
 * product's quantity and price are always written. Failures anywhere, from building the map to the
 * HTTP call, are logged and answered with a shared empty response, so execute never returns null.
 */
package com.microblink.internal.services.duplicates;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;
import com.microblink.internal.services.FraudMapper;
import com.microblink.internal.services.receipt.ReceiptRemoteService;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;


import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

@Instrumented
public final class DuplicateSearchServiceImpl implements DuplicateSearchService {
    /**
     * Shared default-constructed response used for every failure, so its flags are false and its
     * results null.
     */
    private final static DuplicateSearchResponse EMPTY = new DuplicateSearchResponse();

    private Map<String, String> parameters(@NonNull SearchParameters args) {
        // LinkedHashMap keeps insertion order, so iteration yields the keys in the order they are
        // written below, with each product's keys grouped together.
        final Map<String, String> parameters = new LinkedHashMap<>();
        String blinkReceiptId = args.blinkReceiptId();
        if (!StringUtils.isNullOrEmpty(blinkReceiptId)) {
            parameters.put("blink_receipt_id", blinkReceiptId);
        }
        String barcode = args.barcode();
        if (!StringUtils.isNullOrEmpty(barcode)) {
            parameters.put("barcode", barcode);
        }
        // Each StringType is skipped when the wrapper is null or its unwrapped value is empty; the
        // same pattern repeats for every optional field below.
        StringType phoneNumber = args.phoneNumber();
        if (phoneNumber != null) {
            String value = TypeValueUtils.value(phoneNumber);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("phone_number", value);
            }
        }
        StringType zipCode = args.zipCode();
        if (zipCode != null) {
            String value = TypeValueUtils.value(zipCode);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("zip_code", value);
            }
        }
        FloatType total = args.total();
        if (total != null) {
            float value = TypeValueUtils.value(total);
            // Sent only when PricingUtils accepts the value; String.valueOf then formats it, e.g.
            // 12.5f becomes "12.5".
            if (PricingUtils.valid(value)) {
                parameters.put("total", String.valueOf(value));
            }
        }
        StringType last4CreditCard = args.last4CreditCard();
        if (last4CreditCard != null) {
            String value = TypeValueUtils.value(last4CreditCard);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("last_4_cc", value);
            }
        }
        StringType date = args.date();
        if (date != null) {
            String value = TypeValueUtils.value(date);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("purchased_date", value);
            }
        }
        StringType time = args.time();
        if (time != null) {
            String value = TypeValueUtils.value(time);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("purchased_time_hh_mm", value);
            }
        }
        StringType transactionId = args.transactionId();
        if (transactionId != null) {
            String value = TypeValueUtils.value(transactionId);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("transaction_id", value);
            }
        }
        StringType cashierId = args.cashierId();
        if (cashierId != null) {
            String value = TypeValueUtils.value(cashierId);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("cashier_id", value);
            }
        }
        StringType merchantName = args.merchantName();
        if (merchantName != null) {
            String value = TypeValueUtils.value(merchantName);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("merchant_name", value);
            }
        }
        StringType registerId = args.registerId();
        if (registerId != null) {
            String value = TypeValueUtils.value(registerId);
            if (!StringUtils.isNullOrEmpty(value)) {
                parameters.put("register_id", value);
            }
        }
        final List<Product> products = args.products();
        // A null list counts as zero, and product_count is written even then, e.g. "0" for no
        // products.
        final int productCount = (!CollectionUtils.isNullOrEmpty(products) ? products.size() : 0);
        parameters.put("product_count", String.valueOf(productCount));
        if (productCount > 0) {
            for (int i = 0; i < productCount; i++) {
                try {
                    // A product that throws is logged and skipped, but keys already written for it
                    // stay and product_count still includes it.
                    Product p = products.get(i);
                    String value;
                    value = TypeValueUtils.value(p.description());
                    if (!StringUtils.isNullOrEmpty(value)) {
                        // productKey gives bracketed keys such as products[0][rsd] for the first
                        // product's description.
                        parameters.put(productKey(i, "rsd"), value);
                    }
                    value = TypeValueUtils.value(p.productNumber());
                    if (!StringUtils.isNullOrEmpty(value)) {
                        parameters.put(productKey(i, "rpn"), value);
                    }
                    // Quantity is always written, whatever its value.
                    parameters.put(productKey(i, "quantity"),
                            String.valueOf(TypeValueUtils.value(p.quantity())));
                    FloatType price = p.totalPrice();
                    if (PricingUtils.valid(price)) {
                        parameters.put(productKey(i, "price"),
                                String.valueOf(TypeValueUtils.value(price)));
                    } else {
                        // A price PricingUtils rejects is sent as "0", so every product still
                        // carries a price key.
                        parameters.put(productKey(i, "price"), "0");
                    }
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }
        }

        try {
            // Builds a map from the fraud data, with the screen, merchant confidence and detection
            // results as constructor inputs; a null or empty map adds no fraud_data_json key, and
            // a failure here is logged without discarding the other parameters.
            Map<String, Object> fraudDataMap =
                    new FraudMapper(
                                    args.screenFound(),
                                    args.merchantConfidence(),
                                    args.merchantDetectionResults())
                            .transform(args.fraudData());
            if (!CollectionUtils.isNullOrEmpty(fraudDataMap)) {
                Gson gson = SerializationUtils.gson;
                // The map is serialized to one JSON string, through GsonInstrumentation when the
                // shared field holds a Gson.
                parameters.put("fraud_data_json",
                        !(gson instanceof Gson)
                                ? gson.toJson(fraudDataMap)
                                : GsonInstrumentation.toJson(gson, fraudDataMap));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return parameters;
    }

    private String productKey(int productIndex, String field) {
        // Locale.US keeps the index in ASCII digits whatever the device locale; a null or empty
        // field gives an empty bracket, e.g. products[2][].
        return String.format(
                Locale.US,
                "products[%d][%s]",
                productIndex,
                (!StringUtils.isNullOrEmpty(field) ? field : ""));
    }

    @androidx.annotation.WorkerThread
    @NonNull
    @Override
    public DuplicateSearchResponse execute(@NonNull SearchParameters args) {
        try {
            final Map<String, String> parameters = parameters(args);
            final Response<DuplicateSearchResponse> response = ServiceGenerator.getInstance()
                    .createService(ReceiptRemoteService.class)
                    .duplicateSearch(parameters)
                    .execute();

            if (response.isSuccessful()) {
                // A successful status with a null body falls through to EMPTY.
                DuplicateSearchResponse r = response.body();
                if (r != null) {
                    // A reply flagged as an error is logged but still returned, so the caller sees
                    // its error flag and message.
                    if (r.error()) {
                        Timberland.e("duplicate search error message: " + r.message());
                    }
                    return r;
                }

            } else {
                // Non-success statuses are logged and answered with EMPTY.
                Timberland.e(ServiceUtils.errorMessage(response.errorBody()));
            }

        } catch (final Exception e) {
            Timberland.e(e);
        }

        return EMPTY;
    }
}

/*
 * Runs product-intelligence lookups on an executor the caller supplies. `search` wraps the private
 * `lookup` in a Task. `lookup` checks the license through `Security`, turns the searches into a
 * flat string map with `buildParameters`, posts that map in a blocking Retrofit call built by
 * `ServiceGenerator`, and packs status code, parameters, duration, raw body and any error into a
 * `ProductIntelLookupResults`. Exceptions thrown inside `lookup` are caught and returned inside
 * the result object, so the task itself completes normally.
 */
package com.microblink.core.internal.services;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.microblink.core.Security;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds only the `Context` and license key that the authorization check needs; both are fixed at
 * construction and shared by every lookup made through this instance.
 */
@Instrumented
public final class ProductIntelServiceImpl implements ProductIntelService {

    /**
     * `requireNonNull` in the constructor makes a null context fail when the service is built
     * rather than at the first lookup.
     */
    @NonNull
    public final Context context;
    /**
     * May be null; it is handed to `Security.checkProductIntel` unchanged, and that check decides
     * whether a null key is accepted.
     */
    @Nullable
    public final String licenseKey;

    public ProductIntelServiceImpl(@NonNull Context context, @Nullable String licenseKey) {
        this.context = Objects.requireNonNull(context);
        this.licenseKey = licenseKey;
    }

    /**
     * Delegates with `addToAccount` fixed to false, so requests from this overload always carry
     * `account_linking=false`.
     */
    @NonNull
    @Override
    public Task<ProductIntelLookupResults> search(@NonNull Executor executor, @NonNull List<LookupSearch> searches, int bannerId, @Nullable String phoneNumber, @Nullable String countryCode, boolean performFuzzy, boolean qsr) {
        return search(executor, searches, bannerId, phoneNumber, countryCode, performFuzzy, false, qsr);
    }

    /**
     * `Tasks.call` runs `lookup` on the given executor, so that executor's thread does the
     * blocking network call. The task's result is whatever results object `lookup` builds,
     * including the error cases.
     */
    @NonNull
    @Override
    public Task<ProductIntelLookupResults> search(@NonNull Executor executor, @NonNull List<LookupSearch> searches, int bannerId, @Nullable String phoneNumber, @Nullable String countryCode, boolean performFuzzy, boolean addToAccount, boolean qsr) {
        return Tasks.call(executor, () -> lookup(searches, bannerId, phoneNumber, countryCode, performFuzzy, addToAccount, qsr));
    }

    /**
     * Order matters: authorization is checked before the input, so an unlicensed caller gets an
     * empty results object even with valid searches. Both early returns carry no status code,
     * parameters or duration.
     */
    private ProductIntelLookupResults lookup(List<LookupSearch> searches, int bannerId, String phoneNumber, String countryCode, boolean performFuzzy, boolean addToAccount, boolean qsr) throws Exception {
        try {
            if (!Security.checkProductIntel(context, licenseKey)) {
                Timberland.e("Unauthorized access to product intel service!");
                return new ProductIntelLookupResults();
            }

            if (CollectionUtils.isNullOrEmpty(searches)) {
                Timberland.d("look up searches null or empty");
                return new ProductIntelLookupResults();
            }

            // calling product intel lookups service
            Map<String, String> parameters = buildParameters(searches, bannerId, phoneNumber, countryCode, performFuzzy, addToAccount, qsr);

            // A new service proxy is requested from the shared `ServiceGenerator` on each lookup.
            ProductIntelServices api = ServiceGenerator.getInstance().createService(ProductIntelServices.class);
            final Call<String> call = api.execute("https://licensing.vendor.example/api/products/product_intelligence_lookup", parameters);
            // `execute` is synchronous and blocks the executor thread until the response or an I/O
            // exception arrives; an exception lands in the catch below.
            final Response<String> executed = call.execute();

            // Duration is read from the raw response before branching, so success, empty-body and
            // HTTP-error results all report it.
            long duration = ServiceGenerator.getInstance().duration(executed.raw());

            int code = executed.code();
            if (executed.isSuccessful()) {
                String raw = executed.body();
                // A 2xx reply with a null or empty body is turned into an error result: the
                // throwable message comes from the error body and `raw` holds a fixed explanation
                // instead of JSON.
                if (StringUtils.isNullOrEmpty(raw)) {
                    String message = ServiceGenerator.getInstance().errorMessage(executed.errorBody());
                    return new ProductIntelLookupResults().statusCode(code).parameters(parameters).throwable(new Throwable(message)).raw("response body couldn't be consumer").duration(duration);
                }
                // Parses the body with the shared Gson into `ProductIntelResults`, going through
                // the instrumentation wrapper; a malformed body throws here and ends in the catch
                // block.
                Gson gson = SerializationUtils.gson;
                ProductIntelResults results = (ProductIntelResults) (!(gson instanceof Gson)
                        ? gson.fromJson(raw, ProductIntelResults.class)
                        : GsonInstrumentation.fromJson(gson, raw, ProductIntelResults.class));
                // On success the raw JSON is kept alongside the parsed results so callers can
                // inspect exactly what the server sent.
                return new ProductIntelLookupResults(results).raw(raw).statusCode(code).parameters(parameters).duration(duration);
            } else {
                // Non-2xx responses still carry status code, parameters and duration, plus a
                // throwable built from the error body's message.
                String message = ServiceGenerator.getInstance().errorMessage(executed.errorBody());
                return new ProductIntelLookupResults().throwable(new Throwable(message)).statusCode(code).parameters(parameters).duration(duration);
            }
        } catch (Exception ex) {
            // Only the throwable is set here; status code, parameters and duration stay unset
            // because the failure may have happened before any of them existed.
            Timberland.e(ex);
            return new ProductIntelLookupResults().throwable(ex);
        }
    }


    /**
     * Flattens the searches into bracket-style keys, one group per list position. Example: if the
     * second search has description "MILK" and unit price 3.5, the map gains
     * `products[1][rsd]=MILK`, `products[1][unit_price]=3.50` and `products[1][has_weight]=false`
     * or `true`. The result is a `HashMap`, so key order is not kept.
     */
    public final Map<String, String> buildParameters(@NonNull List<LookupSearch> searches, int bannerId, @Nullable String phoneNumber, @Nullable String countryCode, boolean performFuzzy, boolean addToAccount, boolean qsr) {
        final String keyBrandId = "banner_id";
        final String keyPhoneNumber = "phone_number";
        final String keyCountryCode = "country_code";
        final String keyRawScannedDescription = "products[%d][rsd]";
        final String keyRawProductNumber = "products[%d][rpn]";
        final String keyUnitPrice = "products[%d][unit_price]";
        final String keyFullPrice = "products[%d][full_price]";
        final String keyRsdConfidence = "products[%d][rsd_confidence]";
        final String keyRpnConfidence = "products[%d][rpn_confidence]";
        final String keyRsdPrefix = "products[%d][rsd_prefix]";
        final String keyRsdPostfix = "products[%d][rsd_postfix]";
        // Uses positional specifiers so one format call fills in both indices: `(0, 2)` gives
        // `products[0][subproducts][2][rsd]`.
        final String keySubProductsRsd = "products[%1$d][subproducts][%2$d][rsd]";
        final String keyPerformFuzzy = "perform_fuzzy";
        final String keyAddToAccount = "account_linking";
        final String keyIsQsr = "qsr";
        // This is the key for the `has_weight` flag, which is written for every search.
        final String keyProducts = "products[%d][has_weight]";
        Map<String, String> parameters = new HashMap<>();

        // required
        parameters.put(keyBrandId, String.format(Locale.US, "%d", bannerId));

        // optional
        if (!StringUtils.isNullOrEmpty(phoneNumber)) {
            parameters.put(keyPhoneNumber, phoneNumber);
        }

        if (!StringUtils.isNullOrEmpty(countryCode)) {
            parameters.put(keyCountryCode, countryCode);
        }

        // `perform_fuzzy` appears only when true and is absent otherwise, whereas
        // `account_linking` and `qsr` below are always sent as "true" or "false".
        if (performFuzzy) {
            parameters.put(keyPerformFuzzy, "1");
        }

        // Account should be linked?
        parameters.put(keyAddToAccount, Boolean.toString(addToAccount));
        // Is it QSR?
        parameters.put(keyIsQsr, Boolean.toString(qsr));

        // one group of product parameters per search
        int index = 0;
        // `index` follows list position even for searches that add no optional keys, so server
        // indices line up with the caller's list; `has_weight` guarantees each index appears at
        // least once.
        for (LookupSearch search : searches) {
            String rsd = search.description();
            if (!StringUtils.isNullOrEmpty(rsd)) {
                parameters.put(String.format(Locale.US, keyRawScannedDescription, index), rsd);
            }

            String rpn = search.productNumber();
            if (!StringUtils.isNullOrEmpty(rpn)) {
                parameters.put(String.format(Locale.US, keyRawProductNumber, index), rpn);
            }

            float unitPrice = search.unitPrice();
            // A zero price counts as absent; any other value, negative included, is sent rounded
            // to two decimals, e.g. 2.999f becomes "3.00".
            if (unitPrice != 0) {
                parameters.put(String.format(Locale.US, keyUnitPrice, index), String.format(Locale.US, "%.2f", unitPrice));
            }

            float fullPrice = search.fullPrice();
            // Full price is filtered by `PricingUtils.valid` rather than by a zero check, so it
            // can be omitted under different conditions than unit price.
            if(PricingUtils.valid(fullPrice)) {
                parameters.put(String.format(Locale.US, keyFullPrice, index), String.format(Locale.US, "%.2f", fullPrice));
            }

            float rsdConfidence = search.rsdConfidence();
            // Confidences follow the same rule as unit price: an exact 0 is omitted and any other
            // value is sent with two decimals.
            if (rsdConfidence != 0) {
                parameters.put(String.format(Locale.US, keyRsdConfidence, index), String.format(Locale.US, "%.2f", rsdConfidence));
            }

            float rpnConfidence = search.rpnConfidence();
            if (rpnConfidence != 0) {
                parameters.put(String.format(Locale.US, keyRpnConfidence, index), String.format(Locale.US, "%.2f", rpnConfidence));
            }

            String rsdPrefix = search.rsdPrefix();
            if (!StringUtils.isNullOrEmpty(rsdPrefix)) {
                parameters.put(String.format(Locale.US, keyRsdPrefix, index), rsdPrefix);
            }

            String rsdPostfix = search.rsdPostfix();
            if (!StringUtils.isNullOrEmpty(rsdPostfix)) {
                parameters.put(String.format(Locale.US, keyRsdPostfix, index), rsdPostfix);
            }

            // Subproduct descriptions become nested keys under this search's index.
            if (!CollectionUtils.isNullOrEmpty(search.subProductsRsd())) {
                int subIndex = 0;
                for (String subProduct : search.subProductsRsd()) {
                    if (!StringUtils.isNullOrEmpty(subProduct)) {
                        parameters.put(String.format(Locale.US, keySubProductsRsd, index, subIndex), subProduct);
                    }

                    // `subIndex` advances even past skipped empty entries, so `["A", "", "B"]`
                    // produces keys 0 and 2 with a gap at 1.
                    ++subIndex;
                }
            }

            // `has_weight` is written for every search, true or false, unlike the optional fields
            // above.
            parameters.put(String.format(Locale.US, keyProducts, index), Boolean.toString(search.hasWeight()));

            index++;
        }
        return parameters;
    }
}

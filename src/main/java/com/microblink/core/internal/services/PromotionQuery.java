/*
 * Collects receipt data for promotion validation and flattens it into an ordered form map in
 * `parameters()`. Constructor fields are final. `slugs`, `clientUserId`, `submissionDate`,
 * `license` and `activations` are set afterwards through fluent setters that return `this`, so
 * they chain before `parameters()` is called. `slugs` never enters the map; it is read separately
 * through `slugs()` and sent alongside the form by the service.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.Activation;
import com.microblink.core.DateTime;
import com.microblink.core.Product;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PromotionQuery {

    @Nullable
    public final DateTime purchaseDate;
    @Nullable
    public final String merchantName;
    /**
     * `bannerId`, `total` and `preliminary` are primitives, so they are always written to the
     * form, while each nullable field is skipped when absent.
     */
    public final int bannerId;
    @Nullable
    public final String state;
    @Nullable
    public final String zipCode;
    public final float total;
    /**
     * A boxed `Float`, so null ("no subtotal") can be told apart from a subtotal of 0.
     */
    @Nullable
    public final Float subtotal;
    @Nullable
    public final List<Product> products;
    @Nullable
    public List<String> slugs;
    @Nullable
    public String clientUserId;
    @Nullable
    public Date submissionDate;
    @Nullable
    public String license;
    public final boolean preliminary;
    @Nullable
    public List<Activation> activations;

    public PromotionQuery(@Nullable DateTime purchaseDate,
                          @Nullable String merchantName,
                          int bannerId,
                          @Nullable String state,
                          @Nullable String zipCode,
                          float total,
                          @Nullable Float subtotal,
                          @Nullable List<Product> products,
                          boolean preliminary) {
        this.purchaseDate = purchaseDate;
        this.merchantName = merchantName;
        this.bannerId = bannerId;
        this.state = state;
        this.zipCode = zipCode;
        this.total = total;
        this.subtotal = subtotal;
        this.products = products;
        this.preliminary = preliminary;
    }

    /**
     * Builds a per-product key, e.g. `(2, "upc")` gives `products[2][upc]`; null or empty text
     * gives `products[2][]` instead of the text "null".
     */
    public final String productKey(int index, String text) {
        final String key = "products[%d][%s]";
        text = StringUtils.isNullOrEmpty(text) ? "" : text;
        return String.format(Locale.US, key, index, text);
    }

    @NonNull
    public PromotionQuery clientUserId(@Nullable String clientUserId) {
        this.clientUserId = clientUserId;
        return this;
    }

    @NonNull
    public PromotionQuery license(@Nullable String license) {
        this.license = license;
        return this;
    }

    @NonNull
    public Map<String, String> parameters() {
        // `LinkedHashMap` keeps insertion order, so the form fields are sent in the order written
        // below.
        Map<String, String> parameters = new LinkedHashMap<>();

        parameters.put("debugger", "true");
        // `debugger` and `user_id` are always present; with no client user id the key is sent with
        // an empty value rather than left out.
        parameters.put("user_id", !StringUtils.isNullOrEmpty(clientUserId) ? clientUserId : "");

        // validate receipt using license key
        if (!StringUtils.isNullOrEmpty(license)) {
            parameters.put("web_api_key", license);
        }

        // date
        if (submissionDate != null) {
            // A formatting failure here is logged and only `submission_date` is skipped; the rest
            // of the map is still built.
            try {
                String date = DateUtils.dateToString("MM/dd/yyyy", submissionDate);
                if (!StringUtils.isNullOrEmpty(date)) {
                    parameters.put("submission_date", date);
                }
            } catch (Exception e) {
                Timberland.e(e);
            }
        }

        // purchase date & time
        if (this.purchaseDate != null) {
            // Date and time parts are merged into one `Date`; if that yields null, neither
            // `purchased_date` nor `purchased_time` is sent.
            Date date = DateUtils.datePlusTime(TypeValueUtils.value(this.purchaseDate.date()), TypeValueUtils.value(this.purchaseDate.time()));
            if (date != null) {
                String stringPurchasedDate = DateUtils.dateToString("MM/dd/yyyy", date);
                if (!StringUtils.isNullOrEmpty(stringPurchasedDate)) {
                    parameters.put("purchased_date", stringPurchasedDate);
                }

                // `purchased_time` uses a day-first pattern with a literal 'T' and a zone offset,
                // unlike the month-first `purchased_date` above.
                String stringPurchasedTime = DateUtils.dateToString("dd-MM-yyyy'T'HH:mm:ssZZZ", date);
                if (!StringUtils.isNullOrEmpty(stringPurchasedTime)) {
                    parameters.put("purchased_time", stringPurchasedTime);
                }
            }
        }

        // merchant name
        if (!StringUtils.isNullOrEmpty(merchantName)) {
            parameters.put("merchant_name", merchantName);
        }

        // banner id
        parameters.put("banner_id", String.valueOf(bannerId));

        // preliminary
        parameters.put("preliminary", String.valueOf(preliminary));

        // state
        if (!StringUtils.isNullOrEmpty(state)) {
            parameters.put("state", state);
        }

        // zip
        if (!StringUtils.isNullOrEmpty(zipCode)) {
            parameters.put("zip_code", zipCode);
        }

        // total
        parameters.put("total", String.valueOf(total));

        // subTotal only if present
        if (subtotal != null) {
            parameters.put("subtotal", String.valueOf(subtotal));
        }

        // products
        if (!CollectionUtils.isNullOrEmpty(products)) {
            // Products are keyed by list position; `quantity` and `unit_price` are written for
            // every product, and the other fields only when non-empty.
            for (int i = 0; i < products.size(); ++i) {
                Product product = products.get(i);

                String upc = product.upc();
                if (!StringUtils.isNullOrEmpty(upc)) {
                    parameters.put(productKey(i, "upc"), upc);
                }

                parameters.put(productKey(i, "quantity"), String.valueOf(TypeValueUtils.value(product.quantity())));
                parameters.put(productKey(i, "unit_price"), String.valueOf(TypeValueUtils.value(product.unitPrice())));

                String brand = product.brand();
                if (!StringUtils.isNullOrEmpty(brand)) {
                    parameters.put(productKey(i, "brand"), brand);
                }

                String category = product.category();
                if (!StringUtils.isNullOrEmpty(category)) {
                    parameters.put(productKey(i, "category"), category);
                }

                String rsd = TypeValueUtils.value(product.description());
                if (!StringUtils.isNullOrEmpty(rsd)) {
                    parameters.put(productKey(i, "rsd"), rsd);
                }

                String rpn = TypeValueUtils.value(product.productNumber());
                if (!StringUtils.isNullOrEmpty(rpn)) {
                    parameters.put(productKey(i, "rpn"), rpn);
                }

                // possible product upc & probability
                List<Product> possibleProducts = product.possibleProducts();
                if (!CollectionUtils.isNullOrEmpty(possibleProducts)) {
                    // Each possible match gets a upc and probability pair under
                    // `possible_upcs[j]`. An empty upc is sent as "" and a probability of -1 is
                    // sent as 0.0. The try block is per entry, so one failing entry is logged and
                    // the loop continues.
                    for (int j = 0; j < possibleProducts.size(); ++j) {
                        try {
                            Product possibleProduct = possibleProducts.get(j);
                            // Concatenation gives the template
                            // `products[%d][possible_upcs][%d][upc]`, filled with the product
                            // index and then the possible-match index.
                            String upcKey = "products[%d][possible_upcs][%d]" + "[upc]";
                            String probabilityKey = "products[%d][possible_upcs][%d]" + "[probability]";
                            String value = possibleProduct.upc();
                            double probability = possibleProduct.probability();

                            parameters.put(String.format(Locale.US, upcKey, i, j), StringUtils.isNullOrEmpty(value) ? "" : value);
                            parameters.put(String.format(Locale.US, probabilityKey, i, j), String.valueOf(probability == -1 ? 0.0 : probability));
                        } catch (Exception ex) {
                            Timberland.e(ex);
                        }
                    }
                }
            }
        }

        // activation dates
        if (!CollectionUtils.isNullOrEmpty(activations)) {
            // Each activation writes a `slug` and `date` pair at its index, using "" when the slug
            // is empty or the activation date is null, so both keys always exist for an index that
            // succeeds.
            for (int i = 0; i < activations.size(); ++i) {
                try {
                    Activation activation = activations.get(i);

                    parameters.put(String.format(Locale.US, "activation_dates[%d]" + "[slug]", i), StringUtils.isNullOrEmpty(activation.slug()) ? "" : activation.slug());
                    parameters.put(String.format(Locale.US, "activation_dates[%d]" + "[date]", i), activation.activationDate() != null ? activation.activationDateAsString() : "");
                } catch (Exception ex) {
                    Timberland.e(ex);
                }
            }
        }

        return parameters;
    }

    /**
     * Sets the activations that `parameters()` writes as `activation_dates[i]` entries; null or
     * empty writes none.
     */
    public PromotionQuery pvpActivations(@Nullable List<Activation> activations) {
        this.activations = activations;
        return this;
    }

    /**
     * Kept out of the form map; the service passes this list as a separate argument to
     * `postFormWithPromotions`.
     */
    @Nullable
    public List<String> slugs() {
        return slugs;
    }

    @NonNull
    public PromotionQuery submissionDate(@Nullable Date submissionDate) {
        this.submissionDate = submissionDate;
        return this;
    }

    @Override
    public String toString() {
        return "PromotionQuery{" +
                "purchaseDate=" + purchaseDate +
                ", merchantName='" + merchantName + '\'' +
                ", bannerId=" + bannerId +
                ", state='" + state + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", total=" + total +
                ", subTotal=" + subtotal +
                ", products=" + products +
                ", slugs=" + slugs +
                ", clientUserId='" + clientUserId + '\'' +
                ", submissionDate=" + submissionDate +
                ", license='" + license + '\'' +
                '}';
    }

    @NonNull
    public PromotionQuery slugs(@Nullable List<String> slugs) {
        this.slugs = slugs;
        return this;
    }
}

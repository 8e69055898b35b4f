/*
 * Holds an application context, a country code and scan results, and flattens them in
 * toParameterMap into string pairs whose keys use bracket notation such as e_receipt[total] or
 * products[0][subproducts][1][upc]. The key helpers build those names with Locale.US so digits
 * stay ASCII. productFields and subProductFields build each product's entries, which
 * toParameterMap merges into one ordered map. Some keys are always present, holding "" or a
 * default number when the source is absent, while others are left out when their value is null or
 * empty.
 */
package com.microblink.linking.order;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.Promotion;
import com.microblink.core.ScanResults;
import com.microblink.core.Shipment;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.PackageUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.linking.BlinkReceiptLinkingSdk;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * A Summary Model which holds the e-receipt results that are sent to the server.
 */
@Deprecated
public final class ReceiptSaveRequest {

    /**
     * Stored as the application context taken from the constructor argument, read for the app and
     * SDK version names.
     */
    @NonNull
    public final Context appContext;

    @NonNull
    public final ScanResults results;

    /**
     * Not null-checked in the constructor; toParameterMap leaves out country_code when it is null
     * or empty.
     */
    @NonNull
    public final String countryCode;

    /**
     * @param context application context
     * @param countryCode iso country code
     * @param results e-receipt scan result
     */
    @SuppressWarnings("DataFlowIssue")
    public ReceiptSaveRequest(@NonNull Context context,
                              @NonNull String countryCode,
                              @NonNull ScanResults results) {
        // requireNonNull makes a null context or results fail at construction rather than later in
        // toParameterMap.
        this.appContext = Objects.requireNonNull(context).getApplicationContext();
        this.countryCode = countryCode;
        this.results = Objects.requireNonNull(results);
    }

    /**
     * Reads every field from results on each call, so the map reflects the ScanResults state at
     * that moment; top-level entries, then per-product entries, then promotion entries follow in
     * the order written below.
     */
    @NonNull
    public Map<String, String> toParameterMap() {
        // A LinkedHashMap keeps keys in insertion order, so the map iterates in the sequence the
        // steps below add them.
        final Map<String, String> parameters = new LinkedHashMap<>();

        // App Version
        final String appVersion = PackageUtils.versionName(appContext);
        if (!StringUtils.isNullOrEmpty(appVersion)) {
            parameters.put(pelmeDorKey("client_app_version"), appVersion);
        }

        // Save to Blinkreceipt
        parameters.put(pelmeDorKey("save_pelmedor"), Boolean.toString(true));

        // Purchased Date and Time
        final Date purchasedDateTime = results.receiptDateTime();

        // Country Code
        if (!StringUtils.isNullOrEmpty(countryCode)) {
            parameters.put(pelmeDorKey("country_code"), countryCode);
        }

        // Both date keys are left out when the receipt has no date-time; each is also skipped on
        // its own if formatting yields an empty string.
        if (purchasedDateTime != null) {
            final String purchasedDate = DateUtils.dateToString("dd-MM-yyyy", purchasedDateTime);
            if (!StringUtils.isNullOrEmpty(purchasedDate)) {
                parameters.put(pelmeDorKey("purchased_date"), purchasedDate);
            }

            // Unlike purchased_date, this pattern adds a literal T, the time of day and a zone
            // offset after the day-month-year part.
            final String purchasedTime = DateUtils.dateToString("dd-MM-yyyy'T'HH:mm:ssZZZ", purchasedDateTime);
            if (!StringUtils.isNullOrEmpty(purchasedTime)) {
                parameters.put(pelmeDorKey("purchased_time"), purchasedTime);
            }
        }

        // Shipping Address
        final String shippingAddress = results.pelmeDorShippingAddress();
        // These string fields are always sent, as "" when null or empty, unlike the optional keys
        // elsewhere that are left out.
        parameters.put(pelmeDorKey("shipping_address"), StringUtils.isNullOrEmpty(shippingAddress) ? "" : shippingAddress);

        // Email ID
        final String emailId = results.pelmeDorEmailId();
        parameters.put(pelmeDorKey("email_id"), StringUtils.isNullOrEmpty(emailId) ? "" : emailId);

        // Email Provider
        final String emailProvider = results.pelmeDorEmailProvider();
        parameters.put(pelmeDorKey("email_provider"), StringUtils.isNullOrEmpty(emailProvider) ? "" : emailProvider);

        // Order Number
        final String orderNumber = results.pelmeDorOrderNumber();
        parameters.put(pelmeDorKey("order_number"), StringUtils.isNullOrEmpty(orderNumber) ? "" : orderNumber);

        // Purchase Type
        final StringType purchaseType = results.purchaseType();
        // purchase_type is always present too: its value when set, otherwise "".
        if (purchaseType != null) {
            parameters.put(pelmeDorKey("purchase_type"), TypeValueUtils.value(purchaseType));
        } else {
            parameters.put(pelmeDorKey("purchase_type"), "");
        }

        // Authenticated
        final boolean pelmeDorAuthenticated = results.pelmeDorAuthenticated();
        parameters.put(pelmeDorKey("authenticated"), Boolean.toString(pelmeDorAuthenticated));

        // FulFilled By
        final String fulfilledBy = results.pelmeDorFulfilledBy();
        parameters.put(pelmeDorKey("fulfilled_by"), StringUtils.isNullOrEmpty(fulfilledBy) ? "" : fulfilledBy);

        // Sub Merchant
        final String subMerchant = results.pelmeDorSubMerchant();
        parameters.put(pelmeDorKey("sub_merchant"), StringUtils.isNullOrEmpty(subMerchant) ? "" : subMerchant);

        // POS System
        final String posSystem = results.pelmeDorPOSSystem();
        parameters.put(pelmeDorKey("pos_system"), StringUtils.isNullOrEmpty(posSystem) ? "" : posSystem);

        // Products Count
        final List<Shipment> pelmeDorShipments = results.shipments();
        // Products are collected from shipments when any exist; results.products() is used only
        // when the shipment list is null or empty. Two shipments holding 2 and 3 products give 5
        // entries indexed 0 to 4, while shipments whose product lists are all empty give no
        // product keys at all.
        final List<Product> pelmeDorProducts;
        if (!CollectionUtils.isNullOrEmpty(pelmeDorShipments)) {
            pelmeDorProducts = CollectionUtils.newArrayList();
            for (final Shipment pelmeDorShipment : pelmeDorShipments) {
                final List<Product> products = pelmeDorShipment.products();
                if (!CollectionUtils.isNullOrEmpty(products)) {
                    pelmeDorProducts.addAll(products);
                }
            }
        } else {
            pelmeDorProducts = results.products();
        }

        if (!CollectionUtils.isNullOrEmpty(pelmeDorProducts)) {
            // The count is the list size, null entries included; null entries get no fields, so
            // their index is skipped in the keys.
            parameters.put(pelmeDorKey("product_count"), String.valueOf(pelmeDorProducts.size()));
            for (int i = 0; i < pelmeDorProducts.size(); i++) {
                final Product pelmeDorProduct = pelmeDorProducts.get(i);
                if (pelmeDorProduct != null) {
                    // Keys are unique per index i, so merging never overwrites another product's
                    // entries.
                    final Map<String, String> productParameter = productFields(pelmeDorProduct, i);
                    if (!CollectionUtils.isNullOrEmpty(productParameter)) {
                        parameters.putAll(productParameter);
                    }
                    final List<Product> subProducts = pelmeDorProduct.subProducts();
                    if (!CollectionUtils.isNullOrEmpty(subProducts)) {
                        for (int j = 0; j < subProducts.size(); j++) {
                            final Product subProduct = subProducts.get(j);
                            if (subProduct != null) {
                                // Sub-product keys nest under the parent's index i; for i = 2, j =
                                // 0 they look like products[2][subproducts][0][upc].
                                final Map<String, String> subProductParameter = subProductFields(subProduct, i, j);
                                if (!CollectionUtils.isNullOrEmpty(subProductParameter)) {
                                    parameters.putAll(subProductParameter);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Subtotal
        final FloatType subtotal = results.subtotal();
        // subtotal and total are left out when null; tax is written without a null check.
        if (subtotal != null) {
            parameters.put(pelmeDorKey("subtotal"), String.valueOf(TypeValueUtils.value(subtotal)));
        }

        // Tax
        parameters.put(pelmeDorKey("tax"), String.valueOf(TypeValueUtils.value(results.taxes())));

        // Merchant name
        final StringType merchant = results.merchantName();
        final String merchantName = TypeValueUtils.value(merchant);
        if (!StringUtils.isNullOrEmpty(merchantName)) {
            parameters.put(pelmeDorKey("merchant_name"), merchantName);
        }

        // Blink Receipt Identifier
        final String blinkReceiptID = results.blinkReceiptId();
        // Written as returned, with no empty check.
        parameters.put(pelmeDorKey("blink_receipt_id"), blinkReceiptID);

        // Software Development Kit Version
        parameters.put(pelmeDorKey("sdk_version"), BlinkReceiptLinkingSdk.versionName(appContext));

        // Total
        final FloatType total = results.total();
        if (total != null) {
            parameters.put(pelmeDorKey("total"), String.valueOf(TypeValueUtils.value(total)));
        }

        // Promotion keys carry no e_receipt prefix; the position i in the qualified list is their
        // index, and null promotions leave that index unused.
        final List<Promotion> qualifiedPromotions = results.qualified();
        if (!CollectionUtils.isNullOrEmpty(qualifiedPromotions)) {
            for (int i = 0; i < qualifiedPromotions.size(); i++) {
                final Promotion promotion = qualifiedPromotions.get(i);
                if (promotion != null) {
                    // slug
                    final String promotionSlug = promotion.slug();
                    if (!StringUtils.isNullOrEmpty(promotionSlug)) {
                        final String promotionSlugKey = promotionKey(i, "slug");
                        parameters.put(promotionSlugKey, promotionSlug);
                    }

                    // reward
                    final BigDecimal reward = promotion.reward();
                    if (reward != null) {
                        final String promotionRewardKey = promotionKey(i, "total_reward_value");
                        // The reward goes through float before printing, so a BigDecimal of 1.5 is
                        // sent as "1.5" but values beyond float precision are rounded.
                        parameters.put(promotionRewardKey, Float.toString(reward.floatValue()));
                    }

                    // qualifications
                    final List<List<Integer>> promotionQualifications = promotion.qualifications();
                    // Each non-empty inner list becomes one comma-joined value: qualification [3,
                    // 7, 9] at j = 1 of promotion 0 gives
                    // qualified_promotions[0][qualifications][1] = "3,7,9". Empty or null inner
                    // lists are skipped, leaving a gap in j.
                    if (!CollectionUtils.isNullOrEmpty(promotionQualifications)) {
                        for (int j = 0; j < promotionQualifications.size(); j++) {
                            final List<Integer> qualification = promotionQualifications.get(j);
                            if (!CollectionUtils.isNullOrEmpty(qualification)) {
                                final StringBuilder sb = new StringBuilder();
                                for (int k = 0; k < qualification.size(); k++) {
                                    // The first element is appended bare and each later one with a
                                    // leading comma, so no trailing separator appears.
                                    if (k == 0) {
                                        sb.append(qualification.get(k));
                                    } else {
                                        sb.append(",")
                                            .append(qualification.get(k));
                                    }
                                }
                                final String qualificationsKey = qualificationKey(i, j);
                                parameters.put(qualificationsKey, sb.toString());
                            }
                        }
                    }
                }
            }
        }

        // Email Subject
        final String subject = results.pelmeDorEmailSubject();
        if (!StringUtils.isNullOrEmpty(subject)) {
            parameters.put(pelmeDorKey("subject"), subject);
        }

        // Currency Code.
        final String currencyCode = results.currencyCode();
        if (!StringUtils.isNullOrEmpty(currencyCode)) {
            parameters.put(pelmeDorKey("currency_code"), currencyCode);
        }

        // Shipping Costs
        final float shippingCosts = results.pelmeDorShippingCosts();
        // Always sent, as a float string such as "0.0" when there are no costs.
        parameters.put(pelmeDorKey("shipping_costs"), Float.toString(shippingCosts));

        return parameters;
    }

    /**
     * %s on an int prints the same decimal text as %d: qualificationKey(2, 0) gives
     * "qualified_promotions[2][qualifications][0]".
     */
    public final String qualificationKey(int indexOfPromotion,
                                         int indexOfQualification) {
        return String.format(Locale.US, "qualified_promotions[%d][qualifications][%s]",
                indexOfPromotion, indexOfQualification);
    }

    /**
     * A null or empty slug gives empty brackets, e.g. promotionKey(1, null) returns
     * "qualified_promotions[1][]".
     */
    public final String promotionKey(int indexOfPromotion, String slug) {
        return String.format(Locale.US, "qualified_promotions[%d][%s]",
                indexOfPromotion,
                StringUtils.isNullOrEmpty(slug) ? "" : slug);
    }

    /**
     * Wraps a field name as e_receipt[name]: "tax" gives "e_receipt[tax]", and null or empty gives
     * "e_receipt[]".
     */
    @NonNull
    public final String pelmeDorKey(@Nullable String key) {
        return String.format(Locale.US, "e_receipt[%s]",
                StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * indexOfSubProducts of -1 selects the top-level form: productKey(3, -1, "upc") gives
     * "products[3][upc]", while productKey(3, 1, "upc") gives "products[3][subproducts][1][upc]".
     */
    @NonNull
    public final String productKey(int indexOfProducts,
                                   int indexOfSubProducts,
                                   @Nullable String key) {
        if (indexOfSubProducts == -1) {
            return String.format(Locale.US, "products[%d][%s]",
                    indexOfProducts,
                    StringUtils.isNullOrEmpty(key) ? "" : key);
        } else {
            return String.format(Locale.US, "products[%d][subproducts][%d][%s]",
                    indexOfProducts, indexOfSubProducts, StringUtils.isNullOrEmpty(key) ? "" : key);
        }
    }

    /**
     * Passes -1 as the sub-product index so every key takes the top-level products[i][...] form.
     */
    @NonNull
    public final Map<String, String> productFields(@NonNull Product product, int productIndex) {
        return subProductFields(product, productIndex, -1);
    }

    /**
     * Returns a HashMap, so entries have no set order; toParameterMap's putAll fixes their order
     * only as this map iterates.
     */
    @NonNull
    public final Map<String, String> subProductFields(@NonNull Product product,
                                                      int productIndex,
                                                      int subProductIndex) {
        final Map<String, String> parameter = new HashMap<>();
        // The value is always the parent product's index, even for a sub-product.
        parameter.put(productKey(productIndex, subProductIndex, "index"), String.valueOf(productIndex));

        // Description
        final String description = TypeValueUtils.value(product.description());
        if (!StringUtils.isNullOrEmpty(description)) {
            parameter.put(productKey(productIndex, subProductIndex, "e_receipt_short_description"), description);
        }

        // Is Sensitive
        final boolean isSensitive = product.sensitive();
        // Encoded as "1" or "0", unlike the "true"/"false" text of the top-level boolean keys.
        parameter.put(productKey(productIndex, subProductIndex, "is_sensitive"), isSensitive ? "1" : "0");

        // UPC
        final String upc = product.upc();
        if (!StringUtils.isNullOrEmpty(upc)) {
            parameter.put(productKey(productIndex, subProductIndex, "upc"), upc);
        }

        // pelmeDor Product Number
        final String productNumber = TypeValueUtils.value(product.productNumber());
        if (!StringUtils.isNullOrEmpty(productNumber)) {
            parameter.put(productKey(productIndex, subProductIndex, "e_receipt_product_number"), productNumber);
        }

        // Total Price
        final float totalPrice = TypeValueUtils.value(product.totalPrice());
        // purchased_price, full_price, quantity and unit_price are always written as float
        // strings, whatever their source value.
        parameter.put(productKey(productIndex, subProductIndex, "purchased_price"), String.valueOf(totalPrice));

        // Full Price
        final float fullPrice = product.fullPrice();
        parameter.put(productKey(productIndex, subProductIndex, "full_price"), String.valueOf(fullPrice));

        // Unit of Measure
        final String uom = TypeValueUtils.value(product.unitOfMeasure());
        if (!StringUtils.isNullOrEmpty(uom)) {
            parameter.put(productKey(productIndex, subProductIndex, "uom"), uom);
        }

        // Quantity
        final float quantity = TypeValueUtils.value(product.quantity());
        parameter.put(productKey(productIndex, subProductIndex, "quantity"), String.valueOf(quantity));

        // Unit Price
        final float unitPrice = TypeValueUtils.value(product.unitPrice());
        parameter.put(productKey(productIndex, subProductIndex, "unit_price"), String.valueOf(unitPrice));

        // Brand
        final String productBrand = product.brand();
        if (!StringUtils.isNullOrEmpty(productBrand)) {
            parameter.put(productKey(productIndex, subProductIndex, "brand"), productBrand);
        }

        // Product Name
        final String productName = product.productName();
        if (!StringUtils.isNullOrEmpty(productName)) {
            parameter.put(productKey(productIndex, subProductIndex, "product_name"), productName);
        }

        // Product Size
        final String productSize = product.size();
        if (!StringUtils.isNullOrEmpty(productSize)) {
            parameter.put(productKey(productIndex, subProductIndex, "size"), productSize);
        }

        // Competitor Rewards Group
        final String competitorRewardsGroup = product.competitorRewardsGroup();
        if (!StringUtils.isNullOrEmpty(competitorRewardsGroup)) {
            // Competitor and regular rewards groups go out under distinct fetch_ keys, each only
            // when non-empty.
            parameter.put(productKey(productIndex, subProductIndex, "fetch_competitor_rewards_group"), competitorRewardsGroup);
        }

        // Rewards Group
        final String rewardsGroup = product.rewardsGroup();
        if (!StringUtils.isNullOrEmpty(rewardsGroup)) {
            parameter.put(productKey(productIndex, subProductIndex, "fetch_rewards_group"), rewardsGroup);
        }

        // Category
        final String category = product.category();
        if (!StringUtils.isNullOrEmpty(category)) {
            parameter.put(productKey(productIndex, subProductIndex, "category"), category);
        }

        return parameter;
    }

    /**
     * Shows the context and results only; countryCode is not included.
     */
    @Override
    public String toString() {
        return "SummaryModel{" +
                ", context=" + appContext +
                ", results=" + results +
                '}';
    }

}

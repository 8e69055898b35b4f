/*
 * Flattens a ScanResults receipt into an ordered map of form-style keys such as e_receipt[total],
 * products[2][upc] and qualified_promotions[0][slug]. The country code and banner id are set
 * through chained setters before transform runs, and they are read on every call. transform first
 * writes the receipt-level fields. It then writes every product, taken from the shipments when
 * there are any, together with its sub-products, and finally the qualified promotions. The small
 * key-building helpers form all keys. Most optional values are skipped when empty, but a few are
 * always written, with an empty string as the fallback.
 */
package com.microblink.digital.mail2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.Promotion;
import com.microblink.core.Retailer;
import com.microblink.core.ScanResults;
import com.microblink.core.Shipment;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PackageUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.digital.BlinkReceiptDigitalSdk;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/** @exclude */
public final class ScanResultsMapper implements Mapper<Map<String, String>, ScanResults> {

    /**
     * Holds the application context rather than the one passed in; it is read for the client app
     * and SDK version names.
     */
    @NonNull
    public final Context context;

    /**
     * Written on every transform as e_receipt[country_code]; defaults to US.
     */
    @NonNull
    public String countryCode = "US";
    /**
     * The default equals the unknown retailer's banner id, and transform writes banner_id only
     * when the value differs from it, so an unset banner is omitted.
     */
    public int bannerId = Retailer.UNKNOWN.bannerId();

    public ScanResultsMapper(@NonNull Context context) {
        Objects.requireNonNull(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Rejects null with a NullPointerException and returns this for chaining; the code itself is
     * not otherwise checked.
     */
    @NonNull
    public ScanResultsMapper setCountryCode(@NonNull String countryCode) {
        Objects.requireNonNull(countryCode);
        this.countryCode = countryCode;
        return this;
    }

    @NonNull
    public ScanResultsMapper setBannerId(int bannerId) {
        this.bannerId = bannerId;
        return this;
    }

    @NonNull
    @Override
    public Map<String, String> transform(@NonNull ScanResults from) {
        // LinkedHashMap keeps insertion order, so the fields come out in the order they are
        // written below, with each product's group appended as a block.
        final Map<String, String> params = new LinkedHashMap<>();

        // The key is left out when no version name is available.
        String clientAppVersion = PackageUtils.versionName(context);
        if (!StringUtils.isNullOrEmpty(clientAppVersion)) {
            params.put(pelmeDorField("client_app_version"), clientAppVersion);
        }

        params.put(pelmeDorField("country_code"), this.countryCode);

        if (this.bannerId != Retailer.UNKNOWN.bannerId()) {
            params.put(pelmeDorField("banner_id"),
                    String.valueOf(this.bannerId));
        }

        final StringType rawDate = from.receiptDate();
        final String dateString = rawDate != null ? rawDate.value() : null;
        // A missing or empty date string skips parsing, and if no Date comes back, purchased_date
        // is left out.
        final Date day = StringUtils.isNullOrEmpty(dateString) ? null : DateUtils.parseDateTime(dateString);

        if (day != null) {
            // Day-first with dashes, in contrast to the ISO year-first order.
            final String date = DateUtils.dateToString("dd-MM-yyyy", day);

            if (!StringUtils.isNullOrEmpty(date)) {
                params.put(pelmeDorField("purchased_date"), date);
            }
        }

        final StringType rawTime = from.receiptTime();
        // The raw date string, not the parsed day, is combined with the time; when datePlusTime
        // returns null, purchased_time is left out.
        final Date dateTime = DateUtils.datePlusTime(dateString, rawTime != null ? rawTime.value() : null);
        final String dateTimeString = dateTime == null ? null : DateUtils.dateToString("dd-MM-yyyy'T'HH:mm:ssZZZ", dateTime);

        if (!StringUtils.isNullOrEmpty(dateTimeString)) {
            params.put(pelmeDorField("purchased_time"), dateTimeString);
        }

        final String subject = from.pelmeDorEmailSubject();
        if (!StringUtils.isNullOrEmpty(subject)) {
            params.put(pelmeDorField("subject"), subject);
        }

        final String currencyCode = from.currencyCode();
        if (!StringUtils.isNullOrEmpty(currencyCode)) {
            params.put(pelmeDorField("currency_code"), currencyCode);
        }

        // Unlike the optional fields above, shipping address, email id, email provider, order
        // number and purchase type are always written, with an empty string for missing values.
        final String shippingAddress = from.pelmeDorShippingAddress();
        params.put(pelmeDorField("shipping_address"),
                StringUtils.isNullOrEmpty(shippingAddress) ? "" : shippingAddress);

        final String emailId = from.pelmeDorEmailId();
        params.put(pelmeDorField("email_id"),
                StringUtils.isNullOrEmpty(emailId) ? "" : emailId);

        final String emailProvider = from.pelmeDorEmailProvider();
        params.put(pelmeDorField("email_provider"),
                StringUtils.isNullOrEmpty(emailProvider) ? "" : emailProvider);

        final String orderNumber = from.pelmeDorOrderNumber();
        params.put(pelmeDorField("order_number"),
                StringUtils.isNullOrEmpty(orderNumber) ? "" : orderNumber);

        final StringType purchaseType = from.purchaseType();

        if (purchaseType != null) {
            params.put(pelmeDorField("purchase_type"),
                    TypeValueUtils.value(purchaseType));
        } else {
            params.put(pelmeDorField("purchase_type"), "");
        }

        List<Product> products;
        List<Shipment> shipments = from.shipments();

        // products of all shipments replace the receipt's own product list
        if (!CollectionUtils.isNullOrEmpty(shipments)) {
            // Shipments win even when all their product lists are empty; in that case no product
            // fields or product_count are written at all.
            products = CollectionUtils.newArrayList(new Product[0]);

            for (Shipment shipment : shipments) {
                List<Product> shipmentProducts = shipment.products();
                if (!CollectionUtils.isNullOrEmpty(shipmentProducts)) {
                    products.addAll(shipmentProducts);
                }
            }
        } else {
            products = from.products();
        }

        // product_count is the list size including null entries, and each product keeps its list
        // position as its index, so [a, null, c] gives a count of 3 with only products[0] and
        // products[2].
        if (!CollectionUtils.isNullOrEmpty(products)) {
            params.put(pelmeDorField("product_count"), String.valueOf(products.size()));

            for (int i = 0; i < products.size(); ++i) {
                Product product = products.get(i);

                if (product != null) {
                    final Map<String, String> productFields = productFields(product, i);

                    if (!CollectionUtils.isNullOrEmpty(productFields)) {
                        params.putAll(productFields);
                    }

                    // Sub-products are keyed under their parent's position, e.g.
                    // products[1][subproducts][0][upc], and their own index field also holds the
                    // parent's position.
                    List<Product> subProducts = product.subProducts();

                    if (!CollectionUtils.isNullOrEmpty(subProducts)) {
                        for (int ii = 0; ii < subProducts.size(); ++ii) {
                            Product subProduct = subProducts.get(ii);
                            if (subProduct != null) {
                                final Map<String, String> details = productDetails(subProduct, i, ii);
                                if (!CollectionUtils.isNullOrEmpty(details)) {
                                    params.putAll(details);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Subtotal and total are written only when present, while tax is always written by passing
        // taxes() straight to TypeValueUtils.
        FloatType subtotal = from.subtotal();
        if (subtotal != null) {
            params.put(pelmeDorField("subtotal"), String.valueOf(TypeValueUtils.value(subtotal)));
        }

        params.put(pelmeDorField("tax"), String.valueOf(TypeValueUtils.value(from.taxes())));

        final String merchantName = TypeValueUtils.value(from.merchantName());
        if (!StringUtils.isNullOrEmpty(merchantName)) {
            params.put(pelmeDorField("merchant_name"), merchantName);
        }

        final String blinkReceiptId = from.blinkReceiptId();
        if (!StringUtils.isNullOrEmpty(blinkReceiptId)) {
            params.put(pelmeDorField("blink_receipt_id"), blinkReceiptId);
        }

        params.put(pelmeDorField("sdk_version"), BlinkReceiptDigitalSdk.versionName(context));

        FloatType total = from.total();
        if (total != null) {
            params.put(pelmeDorField("total"), String.valueOf(TypeValueUtils.value(total)));
        }

        boolean pelmeDorAuthenticated = from.pelmeDorAuthenticated();
        // authenticated is always sent, as true or false.
        params.put(pelmeDorField("authenticated"), Boolean.toString(pelmeDorAuthenticated));

        final String fulfilledBy = from.pelmeDorFulfilledBy();
        if (!StringUtils.isNullOrEmpty(fulfilledBy)) {
            params.put(pelmeDorField("fulfilled_by"), fulfilledBy);
        }

        final String subMerchant = from.pelmeDorSubMerchant();
        if (!StringUtils.isNullOrEmpty(subMerchant)) {
            params.put(pelmeDorField("sub_merchant"), subMerchant);
        }

        final String posSystem = from.pelmeDorPOSSystem();
        if (!StringUtils.isNullOrEmpty(posSystem)) {
            params.put(pelmeDorField("pos_system"), posSystem);
        }

        // Promotions are numbered by list position, so a null entry leaves its index unused.
        final List<com.microblink.core.Promotion> promoList = from.qualified();
        if (!CollectionUtils.isNullOrEmpty(promoList)) {

            for (int ii = 0; ii < promoList.size(); ii++) {

                final com.microblink.core.Promotion promo = promoList.get(ii);
                if (promo != null) {
                    params.putAll(promotionFields(promo, ii));
                }
            }
        }

        // The save flag is always true, and shipping costs are always sent through Float.toString,
        // e.g. 4.5f becomes 4.5.
        params.put(pelmeDorField("save_pelmedor"), Boolean.toString(true));

        params.put(pelmeDorField("shipping_costs"), Float.toString(from.pelmeDorShippingCosts()));

        return params;
    }

    /**
     * Writes the slug and the reward, as its float value, only when present. Each non-empty
     * qualification group becomes one key, so [[3, 7], [], [2]] for promotion 0 yields
     * qualified_promotions[0][qualifications][0]=3,7 and
     * qualified_promotions[0][qualifications][2]=2.
     */
    public final Map<String, String> promotionFields(@NonNull com.microblink.core.Promotion promotion, int index) {
        Map<String, String> params = new HashMap<>();

        final String slug = promotion.slug();

        if (!StringUtils.isNullOrEmpty(slug)) params.put(promotionField(index, "slug"), slug);

        final BigDecimal reward = promotion.reward();
        if (reward != null) {
            params.put(promotionField(index, "total_reward_value"), String.valueOf(reward.floatValue()));
        }

        final List<List<Integer>> qualifications = promotion.qualifications();

        if (!CollectionUtils.isNullOrEmpty(qualifications)) {

            for (int y = 0; y < qualifications.size(); y++) {

                String qualificationItem;
                qualificationItem = String.format(Locale.US, "qualified_promotions[%1$d][qualifications][%2$d]", index, y);

                List<Integer> nestedArray = qualifications.get(y);

                if (!CollectionUtils.isNullOrEmpty(nestedArray)) {

                    // The integers are joined with commas and no spaces, with the comma added
                    // before every element except the first.
                    StringBuilder nestedArrayItems = new StringBuilder();

                    for (int x = 0; x < nestedArray.size(); x++) {

                        if (x != 0) {
                            nestedArrayItems.append(",");
                        }

                        nestedArrayItems.append(nestedArray.get(x).toString());
                    }

                    params.put(qualificationItem, nestedArrayItems.toString());
                }
            }
        }

        return params;
    }

    /**
     * For example, (1, "slug") gives qualified_promotions[1][slug].
     */
    public final String promotionField(int promoIndex, @NonNull String field) {
        return String.format(Locale.US, "qualified_promotions[%d][%s]", promoIndex, field);
    }

    /**
     * Wraps a key as e_receipt[key]; a null or empty key yields e_receipt[].
     */
    public final String pelmeDorField(@Nullable String key) {
        return String.format(Locale.US, "e_receipt[%s]", StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    // a subIndex of -1 addresses the top level product
    public final String productField(int productIndex, int subIndex, String key) {
        // For example, (2, -1, "upc") gives products[2][upc] and (2, 0, "upc") gives
        // products[2][subproducts][0][upc]; a null or empty key leaves the last brackets empty.
        return subIndex == -1 ?
                String.format(Locale.US, "products[%d][%s]", productIndex, StringUtils.isNullOrEmpty(key) ? "" : key) :
                String.format(Locale.US, "products[%d][subproducts][%d][%s]", productIndex, subIndex, StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * Top-level shortcut that passes -1 as subIndex to select the products[i][key] form.
     */
    public final Map<String, String> productFields(@NonNull Product product, int index) {
        return productDetails(product, index, -1);
    }

    /**
     * Produces the same field set for products and sub-products. Index, is_sensitive,
     * purchased_price, full_price, quantity and unit_price are always present, and the text fields
     * are written only when non-empty.
     */
    public final Map<String, String> productDetails(@NonNull Product product, int productIndex, int subIndex) {
        final Map<String, String> map = new HashMap<>();

        map.put(productField(productIndex, subIndex, "index"), String.valueOf(productIndex));

        final String shortDescription = TypeValueUtils.value(product.description());
        if (!StringUtils.isNullOrEmpty(shortDescription)) {
            map.put(productField(productIndex, subIndex, "e_receipt_short_description"), shortDescription);
        }

        // Sensitivity is encoded as 1 or 0, not as true or false.
        map.put(productField(productIndex, subIndex, "is_sensitive"), product.sensitive() ? "1" : "0");

        final String upc = product.upc();
        if (!StringUtils.isNullOrEmpty(upc)) {
            map.put(productField(productIndex, subIndex, "upc"), upc);
        }

        final String productNumber = TypeValueUtils.value(product.productNumber());
        if (!StringUtils.isNullOrEmpty(productNumber)) {
            map.put(productField(productIndex, subIndex, "e_receipt_product_number"), productNumber);
        }

        map.put(productField(productIndex, subIndex, "purchased_price"),
                String.valueOf(TypeValueUtils.value(product.totalPrice())));

        // fullPrice is converted with String.valueOf directly, without going through
        // TypeValueUtils as the other prices do.
        map.put(productField(productIndex, subIndex, "full_price"),
                String.valueOf(product.fullPrice()));

        final String uom = TypeValueUtils.value(product.unitOfMeasure());
        if (!StringUtils.isNullOrEmpty(uom)) {
            map.put(productField(productIndex, subIndex, "uom"), uom);
        }

        map.put(productField(productIndex, subIndex, "quantity"),
                String.valueOf(TypeValueUtils.value(product.quantity())));

        map.put(productField(productIndex, subIndex, "unit_price"),
                String.valueOf(TypeValueUtils.value(product.unitPrice())));

        final String brand = product.brand();
        if (!StringUtils.isNullOrEmpty(brand)) {
            map.put(productField(productIndex, subIndex, "brand"), brand);
        }

        final String productName = product.productName();
        if (!StringUtils.isNullOrEmpty(productName)) {
            map.put(productField(productIndex, subIndex, "product_name"), productName);
        }

        final String size = product.size();
        if (!StringUtils.isNullOrEmpty(size)) {
            map.put(productField(productIndex, subIndex, "size"), size);
        }

        final String competitorRewardsGroup = product.competitorRewardsGroup();
        if (!StringUtils.isNullOrEmpty(competitorRewardsGroup)) {
            map.put(productField(productIndex, subIndex, "fetch_competitor_rewards_group"), competitorRewardsGroup);
        }

        final String rewardsGroup = product.rewardsGroup();
        if (!StringUtils.isNullOrEmpty(rewardsGroup)) {
            map.put(productField(productIndex, subIndex, "fetch_rewards_group"), rewardsGroup);
        }

        final String imageUrl = product.imageUrl();
        if (!StringUtils.isNullOrEmpty(imageUrl)) {
            map.put(productField(productIndex, subIndex, "image_url"), imageUrl);
        }

        final String category = product.category();
        if (!StringUtils.isNullOrEmpty(category)) {
            map.put(productField(productIndex, subIndex, "category"), category);
        }

        return map;
    }
}

/*
 * Flattens one scanned receipt into string key/value maps whose keys are bracketed paths such as
 * "receipt[total]" or "products[0][upc]". A caller builds the model from a context, the scan
 * options and the scan results, then sets optional extras through chained setters. Those extras
 * are duplicates, statistics, merchant match, promotions, OCR candidates and flags. summary() and
 * pelmeDor() read the fields only when they run, so setters must be called before either map is
 * built. summary() covers the receipt, payments, products, store, merchant, coupons, duplicates,
 * promotions and OCR candidates. pelmeDor() builds a separate map under "e_receipt[...]" from the
 * results alone, adding shipment products and email-order fields. Both maps are LinkedHashMaps, so
 * entries come out in the order they were first put.
 */
package com.microblink.internal.services.summary;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.microblink.BlinkReceiptSdk;
import com.microblink.ScanOptions;
import com.microblink.core.Coupon;
import com.microblink.core.CouponType;
import com.microblink.core.FloatType;
import com.microblink.core.PaymentMethod;
import com.microblink.core.Product;
import com.microblink.core.Promotion;
import com.microblink.core.Retailer;
import com.microblink.core.ScanResults;
import com.microblink.core.Shipment;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.PackageUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.merchant.MerchantResult;
import com.microblink.internal.merchant.dto.Merchant;
import com.microblink.internal.merchant.dto.MerchantAddress;


import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Holds no locks and rebuilds a fresh map on every call to summary() or pelmeDor(). Calling either
 * one twice with no setter calls in between gives equal maps, as long as the results and SDK state
 * have not changed.
 */
public final class SummaryModel {

    /**
     * Optional session statistics; when null, summary() writes no ocr_speed, frame_count or
     * session_length keys.
     */
    @androidx.annotation.Nullable
    private SummaryStats stats;
    /**
     * Winning merchant match; when set it fills the merchant[...] block of summary(), and its
     * presence alone decides merchant[got_results].
     */
    @androidx.annotation.Nullable
    private Merchant.MatchTypeWinner merchant;
    /**
     * Duplicate receipt ids; summary() reads them only when the scan options have duplicate
     * detection switched on.
     */
    @androidx.annotation.Nullable
    private List<String> duplicates;
    /**
     * Promotions that summary() writes; pelmeDor() ignores this field and reads
     * results.qualified() instead.
     */
    @androidx.annotation.Nullable
    private List<Promotion> qualifiedPromotions;
    /**
     * Per-line OCR candidates written under ocrs[i][...] by summary(); null or empty writes
     * nothing.
     */
    @androidx.annotation.Nullable
    private List<OcrProduct> ocrProducts;
    /**
     * Written unconditionally as receipt[products_pending_lookup], so it reports 0 unless a caller
     * sets it.
     */
    private int productsPendingLookup;
    @androidx.annotation.Nullable
    private MerchantResult phoneMerchant;
    /**
     * Boxed so there are three states: null leaves receipt[pvp_call_succeeded] out, while true or
     * false is written as "true" or "false".
     */
    @androidx.annotation.Nullable
    private Boolean pvpCallSucceeded;
    @androidx.annotation.Nullable
    private MerchantResult backupPhoneMerchant;
    @androidx.annotation.Nullable
    private MerchantResult taxIdRetailerMatch;
    /**
     * Starts at the unknown retailer's banner id, so receipt[banner_id] always has a value even if
     * no caller sets one.
     */
    private int bannerId = Retailer.UNKNOWN.bannerId();

    /**
     * The application context, used to read the app and SDK version names.
     */
    @NonNull
    private final Context context;
    @NonNull
    private final ScanOptions options;
    @NonNull
    private final ScanResults results;
    /**
     * Defaults to false and is always written as receipt[is_fraudulent].
     */
    private boolean fraudulent;

    /**
     * Extra ready-made key/value pairs merged into the end of summary(); a key here replaces any
     * earlier entry with the same name.
     */
    @androidx.annotation.Nullable
    private Map<String, String> merchantDetectionResults;

    /**
     * Fails fast with NullPointerException on any null argument. It keeps the application context,
     * which lives as long as the process, rather than whatever component context was passed in.
     */
    public SummaryModel(@NonNull final Context context, @NonNull final ScanOptions options, @NonNull final ScanResults results) {
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.options = Objects.requireNonNull(options);
        this.results = Objects.requireNonNull(results);
    }

    /**
     * Builds the full receipt map in one pass, putting each section in a fixed order: receipt
     * fields, payments, products, totals, store, merchant, coupons, duplicates, promotions, OCR
     * candidates and finally the merchant detection results. Optional text values are skipped when
     * null or empty, while counts, prices and flags are written even when they are zero or false.
     * Because the map is a LinkedHashMap, a later put on an existing key keeps the first position
     * but replaces the value.
     */
    @NonNull
    public Map<String, String> summary() {

        // Initialize return value
        final Map<String, String> map = new LinkedHashMap<>();

        // Goes through the accessors so every section reads the same results, stats and options
        // objects.
        final ScanResults results = results();
        final SummaryStats stats = stats();
        final ScanOptions options = options();

        final Context context = this.context;

        // Left out when the version name is null or empty.
        final String appVersion = PackageUtils.versionName(context);
        if (!StringUtils.isNullOrEmpty(appVersion)) {
            map.put(receiptKey("client_app_version"), appVersion);
        }

        // Every receipt key goes through receiptKey, so "tax_id" becomes "receipt[tax_id]".
        final String taxId = TypeValueUtils.value(results.taxId());
        if (!StringUtils.isNullOrEmpty(taxId)) {
            map.put(receiptKey("tax_id"), taxId);
        }

        // A null receipt date skips both keys. Otherwise the same instant is written twice: once
        // as a day-month-year date, and once with time and zone offset appended after a literal T.
        final Date purchasedDateTime = results.receiptDateTime();
        if (purchasedDateTime != null) {

            final String purchasedDate = DateUtils.dateToString("dd-MM-yyyy", purchasedDateTime);
            if (!StringUtils.isNullOrEmpty(purchasedDate)) {
                map.put(receiptKey("purchased_date"), purchasedDate);
            }

            final String purchasedTime = DateUtils.dateToString("dd-MM-yyyy'T'HH:mm:ssZZZ", purchasedDateTime);
            if (!StringUtils.isNullOrEmpty(purchasedTime)) {
                map.put(receiptKey("purchased_time"), purchasedTime);
            }
        }

        // Only a non-null flag is written; String.valueOf(Boolean.TRUE) gives "true".
        final Boolean pvpCallSucceeded = pvpCallSucceeded();
        if (pvpCallSucceeded != null) {
            map.put(receiptKey("pvp_call_succeeded"), String.valueOf(pvpCallSucceeded));
        }

        // Get client user id
        final String clientUserId = BlinkReceiptSdk.clientUserId();
        // Always present; a null or empty SDK user id becomes the empty string, so the key exists
        // in every summary.
        map.put(receiptKey("client_user_id"), StringUtils.isNullOrEmpty(clientUserId) ? "" : clientUserId);

        // Any exception from reading the scan type is logged and only scan_settings is lost; the
        // rest of the map is still built.
        try {
            // Get scan type settings
            final String scanSettings;
            // With on-device OCR the configured scan type's name is used, otherwise the fixed
            // value "user_api".
            if (BlinkReceiptSdk.onDeviceOcr()) {
                scanSettings = BlinkReceiptSdk.scanType().type();
            } else {
                scanSettings = "user_api";
            }
            map.put(receiptKey("scan_settings"), scanSettings);
        } catch (Exception e) {
            Timberland.e(e);
        }

        // Written for both values, so the key is never missing.
        map.put(receiptKey("is_fraudulent"), String.valueOf(fraudulent));

        map.put(receiptKey("products_pending_lookup"), String.valueOf(productsPendingLookup()));
        map.put(receiptKey("banner_id"), String.valueOf(bannerId));

        // Fixed placeholders: barcode is empty, and latitude and longitude are the string "0",
        // whatever the results contain.
        map.put(receiptKey("barcode"), "");
        map.put(receiptKey("latitude"), String.valueOf(0));
        map.put(receiptKey("longitude"), String.valueOf(0));
        map.put(receiptKey("country_code"), options.countryCode());

        // Add information about the OCR
        map.put(receiptKey("sum_prices_equal_subtotal"), String.valueOf(results.subtotalMatches()));

        // save merchant source
        final String merchantSource = results.merchantSource();
        if (!StringUtils.isNullOrEmpty(merchantSource)) {
            map.put(receiptKey("merchant_source"), merchantSource);
        }

        // Save store location number
        final String storeLocationNumber = TypeValueUtils.value(results.storeNumber());
        if (!StringUtils.isNullOrEmpty(storeLocationNumber)) {
            map.put(receiptKey("store_location_number"), storeLocationNumber);
        }

        // Stats
        if (stats != null) {
            final String ocrSpeed = Long.toString(stats.averageOcrTime());
            map.put(receiptKey("ocr_speed"), ocrSpeed);

            final String frameCount = Integer.toString(stats.frameCount());
            map.put(receiptKey("frame_count"), frameCount);

            final String sessionLength = Long.toString(stats.duration());
            map.put(receiptKey("session_length"), sessionLength);
        }


        // Payment stuff
        final List<PaymentMethod> paymentMethodList = results.paymentMethods();
        // Each payment gets keys under its list index; for example the first payment's price
        // becomes "receipt[payment][0][payment_price]". The price is always written, while method,
        // card type and issuer are written only when non-empty.
        if (!CollectionUtils.isNullOrEmpty(paymentMethodList)) {

            // Collects the non-empty method names in list order for the combined
            // receipt[payment_method] value.
            final List<String> paymentMethodList2 = new ArrayList<>();

            for (int i = 0; i < paymentMethodList.size(); i++) {

                final PaymentMethod paymentMethod = paymentMethodList.get(i);

                final float paymentPrice = TypeValueUtils.value(paymentMethod.amount());
                map.put(paymentKey(i, "payment_price"), String.valueOf(paymentPrice));

                final String paymentMethodString = TypeValueUtils.value(paymentMethod.paymentMethod());
                if (!StringUtils.isNullOrEmpty(paymentMethodString)) {
                    map.put(paymentKey(i, "payment_method"), paymentMethodString);
                    paymentMethodList2.add(paymentMethodString);
                }

                final String cardType = TypeValueUtils.value(paymentMethod.cardType());
                if (!StringUtils.isNullOrEmpty(cardType)) {
                    map.put(paymentKey(i, "card_type"), cardType);
                }

                final String cardIssuer = TypeValueUtils.value(paymentMethod.cardIssuer());
                if (!StringUtils.isNullOrEmpty(cardIssuer)) {
                    map.put(paymentKey(i, "card_issuer"), cardIssuer);
                }

            }

            // Two payments named CASH and VISA give receipt[payment_method] = "CASH,VISA"; if no
            // payment has a method name the key is omitted.
            if (!CollectionUtils.isNullOrEmpty(paymentMethodList2)) {
                map.put(receiptKey("payment_method"), TextUtils.join(",", paymentMethodList2));
            }
        }

        // First payment that carries card information
        final PaymentMethod paymentWithCardInfo = findPaymentWithCardInfo(paymentMethodList);

        if (paymentWithCardInfo != null) {

            final String cardType = TypeValueUtils.value(paymentWithCardInfo.cardType());
            if (!StringUtils.isNullOrEmpty(cardType)) {
                map.put(receiptKey("card_type"), cardType);
            }

            final String cardIssuer = TypeValueUtils.value(paymentWithCardInfo.cardIssuer());
            if (!StringUtils.isNullOrEmpty(cardIssuer)) {
                map.put(receiptKey("card_issuer"), cardIssuer);
            }
        }

        final String cashierId = TypeValueUtils.value(results.cashierId());
        if (!StringUtils.isNullOrEmpty(cashierId)) {
            map.put(receiptKey("cashier_id"), cashierId);
        }

        final String registerId = TypeValueUtils.value(results.registerId());
        if (!StringUtils.isNullOrEmpty(registerId)) {
            map.put(receiptKey("register_id"), registerId);
        }

        final String last4cc = TypeValueUtils.value(results.last4cc());
        if (!StringUtils.isNullOrEmpty(last4cc)) {
            map.put(receiptKey("last_4_cc"), last4cc);
        }

        // Products
        final List<Product> productList = results.products();
        // product_count is the raw list size, so null entries are counted even though the loop
        // below writes nothing for them.
        if (!CollectionUtils.isNullOrEmpty(productList)) {
            // Add the total number of products
            map.put(receiptKey("product_count"), String.valueOf(productList.size()));

            // Now each product
            for (int i = 0; i < productList.size(); i++) {
                final Product product = productList.get(i);

                if (product != null) {
                    // Store product into map
                    final Map<String, String> productMap = product(product, i);
                    if (!CollectionUtils.isNullOrEmpty(productMap)) {
                        map.putAll(productMap);
                    }

                    // Handle sub products
                    final List<Product> subProductList = product.subProducts();
                    if (!CollectionUtils.isNullOrEmpty(subProductList)) {
                        for (int subIndex = 0; subIndex < subProductList.size(); subIndex++) {
                            final Product subProduct = subProductList.get(subIndex);

                            if (subProduct != null) {
                                // Store sub product into map
                                final Map<String, String> subProductMap = product(subProduct, i, subIndex);
                                if (!CollectionUtils.isNullOrEmpty(subProductMap)) {
                                    map.putAll(subProductMap);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Subtotal and total are written only when the results carry them, unlike taxes, which is
        // always written.
        final FloatType subtotal = results.subtotal();
        if (subtotal != null) {
            map.put(receiptKey("subtotal"), String.valueOf(TypeValueUtils.value(subtotal)));
        }

        // Taxes are written even when absent, as whatever float TypeValueUtils yields for the
        // results' taxes value.
        final float taxes = TypeValueUtils.value(results.taxes());
        map.put(receiptKey("taxes"), String.valueOf(taxes));

        final String transactionId = TypeValueUtils.value(results.transactionId());
        if (!StringUtils.isNullOrEmpty(transactionId)) {
            map.put(receiptKey("transaction_id"), transactionId);
        }

        // The merchant name is mirrored under both the receipt and the store prefixes.
        final String merchantName = TypeValueUtils.value(results.merchantName());
        if (!StringUtils.isNullOrEmpty(merchantName)) {
            map.put(receiptKey("merchant_name"), merchantName);
            map.put(storeKey("merchant_name"), merchantName);
        }

        // Written without an emptiness check, so the key exists even if the id is null.
        final String blinkReceiptId = results.blinkReceiptId();
        map.put(receiptKey("blink_receipt_id"), blinkReceiptId);

        // SDK version
        final String sdkVersion = BlinkReceiptSdk.versionName(context);
        map.put(receiptKey("sdk_version"), sdkVersion);

        final FloatType total = results.total();
        if (total != null) {
            map.put(receiptKey("total"), String.valueOf(TypeValueUtils.value(total)));
        }

        // Address, city, state, zip and phone each go under both the store[...] and the
        // receipt[...] prefix, with different key names; country is written only under store[...].
        final String storeAddress = TypeValueUtils.value(results.storeAddress());
        if (!StringUtils.isNullOrEmpty(storeAddress)) {
            map.put(storeKey("store_address"), storeAddress);
            map.put(receiptKey("address"), storeAddress);
        }

        final String storeCity = TypeValueUtils.value(results.storeCity());
        if (!StringUtils.isNullOrEmpty(storeCity)) {
            map.put(storeKey("store_city"), storeCity);
            map.put(receiptKey("city"), storeCity);
        }

        final String storeState = TypeValueUtils.value(results.storeState());
        if (!StringUtils.isNullOrEmpty(storeState)) {
            map.put(storeKey("store_state"), storeState);
            map.put(receiptKey("state"), storeState);
        }

        final String storeZip = TypeValueUtils.value(results.storeZip());
        if (!StringUtils.isNullOrEmpty(storeZip)) {
            map.put(storeKey("store_zip_code"), storeZip);
            map.put(receiptKey("zip_code"), storeZip);
        }

        final String storeCountry = TypeValueUtils.value(results.storeCountry());
        if (!StringUtils.isNullOrEmpty(storeCountry)) {
            map.put(storeKey("store_country"), storeCountry);
        }

        final String storePhone = TypeValueUtils.value(results.storePhone());
        if (!StringUtils.isNullOrEmpty(storePhone)) {
            map.put(storeKey("store_phone_number"), storePhone);
            map.put(receiptKey("phone_number"), storePhone);
        }

        // Fixed store placeholders, written regardless of the results: coordinates "0" and an
        // empty store_types.
        map.put(storeKey("store_latitude"), String.valueOf(0));
        map.put(storeKey("store_longitude"), String.valueOf(0));
        map.put(storeKey("store_types"), "");

        // Read once into a local so the block below and got_results see the same value.
        final Merchant.MatchTypeWinner merchant = this.merchant;
        if (merchant != null) {

            final MerchantAddress address = merchant.getAddress();
            // A merchant without an address, or whose formatted address is empty, simply has no
            // merchant_location_lookup key.
            final String formattedAddress = address != null ? address.toFormattedAddress() : null;
            if (!StringUtils.isNullOrEmpty(formattedAddress)) {
                map.put(merchantKey("merchant_location_lookup"), formattedAddress);
            }

            // The receipt id is copied into the merchant block as well, written even when null.
            map.put(merchantKey("blink_receipt_id"), results.blinkReceiptId());

            // The source enum's constant name is used as the value.
            final String source = merchant.getSource().name();
            if (!StringUtils.isNullOrEmpty(source)) {
                map.put(merchantKey("source"), source);
            }

            if (!StringUtils.isNullOrEmpty(merchant.getGooglePlaceId())) {
                map.put(merchantKey("google_place_id"), merchant.getGooglePlaceId());
            }

            if (!StringUtils.isNullOrEmpty(merchant.getName())) {
                map.put(merchantKey("merchant_name"), merchant.getName());
            }

            if (!StringUtils.isNullOrEmpty(merchant.getYelpId())) {
                map.put(merchantKey("yelp_place_id"), merchant.getYelpId());
            }

            // Any merchant that reaches this point is reported as accepted, with its confidence
            // written through String.valueOf.
            map.put(merchantKey("merchant_accepted"), String.valueOf(true));
            map.put(merchantKey("confidence"), String.valueOf(merchant.getConfidence()));
        }

        // Written after the merchant block as "true" or "false", so consumers can tell a missing
        // match from an empty one.
        map.put(merchantKey("got_results"), Boolean.toString(merchant != null));

        // Set up coupons
        final List<Coupon> couponList = results.coupons();

        // Coupons are keyed by list position, e.g. "coupons[1][coupon_amount]". Amount and
        // product_index are always written, while sku, description and type need a value.
        if (!CollectionUtils.isNullOrEmpty(couponList)) {

            for (int i = 0; i < couponList.size(); i++) {
                final Coupon coupon = couponList.get(i);

                final String sku = TypeValueUtils.value(coupon.sku());
                if (!StringUtils.isNullOrEmpty(sku)) {
                    map.put(couponKey(i, "coupon_sku"), sku);
                }

                final String description = TypeValueUtils.value(coupon.description());
                if (!StringUtils.isNullOrEmpty(description)) {
                    map.put(couponKey(i, "coupon_description"), description);
                }

                final float amount = TypeValueUtils.value(coupon.amount());
                map.put(couponKey(i, "coupon_amount"), String.valueOf(amount));

                // The related product index is copied as-is with no range check against the
                // product list.
                final int relatedProductIndex = coupon.relatedProductIndex();
                map.put(couponKey(i, "product_index"), String.valueOf(relatedProductIndex));

                final CouponType couponType = coupon.type();
                if (couponType != null) {
                    map.put(couponKey(i, "coupon_type"), couponType.toString());
                }
            }
        }

        // Set up duplicates
        if (options.detectDuplicates()) {

            final List<String> duplicates = duplicates();
            if (!CollectionUtils.isNullOrEmpty(duplicates)) {

                for (int i = 0; i < duplicates.size(); i++) {

                    final String duplicate = duplicates.get(i);
                    if (!StringUtils.isNullOrEmpty(duplicate)) {
                        final String key = String.format(Locale.US, "duplicate_blink_receipt_ids[%d]", i);
                        map.put(key, duplicate);
                    }
                }
            }
        }

        // Set up qualified promotions
        final List<Promotion> qualifiedPromotions = qualifiedPromotions();

        // Null promotions are skipped while their index is still used, so the keys can have gaps.
        if (!CollectionUtils.isNullOrEmpty(qualifiedPromotions)) {

            for (int i = 0; i < qualifiedPromotions.size(); i++) {

                final Promotion promotion = qualifiedPromotions.get(i);
                if (promotion != null) {
                    final String slug = promotion.slug();
                    if (!StringUtils.isNullOrEmpty(slug)) {
                        map.put(qualifiedPromotionKey(i, "slug"), slug);
                    }

                    // A failure reading the reward is logged and only total_reward_value is lost
                    // for that promotion; slug and qualifications are still written.
                    try {
                        final BigDecimal reward = promotion.reward();
                        if (reward != null) {
                            map.put(qualifiedPromotionKey(i, "total_reward_value"), String.valueOf(reward.floatValue()));
                        }
                    } catch (Exception e) {
                        Timberland.e(e);
                    }

                    final List<List<Integer>> qualifications = promotion.qualifications();
                    if (!CollectionUtils.isNullOrEmpty(qualifications)) {

                        for (int j = 0; j < qualifications.size(); j++) {

                            final List<Integer> inner = qualifications.get(j);
                            if (!CollectionUtils.isNullOrEmpty(inner)) {
                                // The promotion key is used as the format pattern with "[%d]"
                                // appended. Promotion 1 and group 0 give
                                // "qualified_promotions[1][qualifications][0]", and a group [3, 5]
                                // is stored as "3,5".
                                final String key = String.format(Locale.US, qualifiedPromotionKey(i, "qualifications") + "[%d]", j);
                                map.put(key, TextUtils.join(",", inner));
                            }
                        }
                    }
                }
            }
        }

        // OCR products
        final List<OcrProduct> ocrProducts = ocrProducts();

        // Each OCR line can carry up to three ranked candidates for both the product number (rpn)
        // and the description (rsd). A rank is written with its count and confidence only when
        // that rank's text is non-empty.
        if (!CollectionUtils.isNullOrEmpty(ocrProducts)) {

            for (int i = 0; i < ocrProducts.size(); i++) {
                final OcrProduct ocrProduct = ocrProducts.get(i);
                if (ocrProduct != null) {

                    // SKUs
                    String sku = ocrProduct.sku;
                    if (!StringUtils.isNullOrEmpty(sku)) {
                        map.put(ocrsKey(i, "rpn_1"), sku);
                        map.put(ocrsKey(i, "rpn_1_count"), String.valueOf(ocrProduct.count));
                        map.put(ocrsKey(i, "rpn_1_confidence"), String.valueOf(ocrProduct.skuConfidence));
                    }

                    String sku2 = ocrProduct.sku2;
                    if (!StringUtils.isNullOrEmpty(sku2)) {
                        map.put(ocrsKey(i, "rpn_2"), sku2);
                        map.put(ocrsKey(i, "rpn_2_count"), String.valueOf(ocrProduct.count2));
                        map.put(ocrsKey(i, "rpn_2_confidence"), String.valueOf(ocrProduct.skuConfidence2));
                    }

                    String sku3 = ocrProduct.sku3;
                    if (!StringUtils.isNullOrEmpty(sku3)) {
                        map.put(ocrsKey(i, "rpn_3"), sku3);
                        map.put(ocrsKey(i, "rpn_3_count"), String.valueOf(ocrProduct.count3));
                        map.put(ocrsKey(i, "rpn_3_confidence"), String.valueOf(ocrProduct.skuConfidence3));
                    }

                    // Description
                    final String description = ocrProduct.description;
                    if (!StringUtils.isNullOrEmpty(description)) {
                        map.put(ocrsKey(i, "rsd_1"), description);
                        map.put(ocrsKey(i, "rsd_1_confidence"), String.valueOf(ocrProduct.descriptionConfidence));
                        map.put(ocrsKey(i, "rsd_1_count"), String.valueOf(ocrProduct.descriptionCount));
                    }

                    final String description2 = ocrProduct.description2;
                    if (!StringUtils.isNullOrEmpty(description2)) {
                        map.put(ocrsKey(i, "rsd_2"), description2);
                        map.put(ocrsKey(i, "rsd_2_confidence"), String.valueOf(ocrProduct.descriptionConfidence2));
                        map.put(ocrsKey(i, "rsd_2_count"), String.valueOf(ocrProduct.descriptionCount2));
                    }

                    final String description3 = ocrProduct.description3;
                    if (!StringUtils.isNullOrEmpty(description3)) {
                        map.put(ocrsKey(i, "rsd_3"), description3);
                        map.put(ocrsKey(i, "rsd_3_confidence"), String.valueOf(ocrProduct.descriptionConfidence3));
                        map.put(ocrsKey(i, "rsd_3_count"), String.valueOf(ocrProduct.descriptionCount3));
                    }

                    // Fuzzy search and saved values
                    final String fuzzyRpn = ocrProduct.fuzzyRpn;

                    if (!StringUtils.isNullOrEmpty(fuzzyRpn)) {
                        map.put(ocrsKey(i, "fuzzy_search_rpn"), fuzzyRpn);
                    }

                    // saved_rpn prefers the fuzzy-search match and falls back to the top OCR sku.
                    // For example, fuzzyRpn empty and sku "1234" give saved_rpn "1234"; if both
                    // are empty the value is "" but the key is still written.
                    final String savedRpn = StringUtils.isNullOrEmpty(fuzzyRpn) ? sku : fuzzyRpn;
                    map.put(ocrsKey(i, "saved_rpn"), StringUtils.isNullOrEmpty(savedRpn) ? "" : savedRpn);

                    final String fuzzyRsd = ocrProduct.fuzzyRsd;
                    if (!StringUtils.isNullOrEmpty(fuzzyRsd)) {
                        map.put(ocrsKey(i, "fuzzy_search_rsd"), fuzzyRsd);
                    }

                    // saved_rsd uses the same rule as saved_rpn: the fuzzy description wins,
                    // otherwise the first description, otherwise "".
                    final String savedRsd = StringUtils.isNullOrEmpty(fuzzyRsd) ? description : fuzzyRsd;
                    map.put(ocrsKey(i, "saved_rsd"), StringUtils.isNullOrEmpty(savedRsd) ? "" : savedRsd);
                }
            }
        }

        // Merged last, so these entries replace any same-named key written above, while keys that
        // already existed keep their earlier position in the map.
        if (!CollectionUtils.isNullOrEmpty(merchantDetectionResults)) {
            map.putAll(merchantDetectionResults);
        }

        return map;
    }

    /**
     * Like the other setters, this returns this so calls can be chained before summary() or
     * pelmeDor().
     */
    @NonNull
    public SummaryModel bannerId(final int value) {
        this.bannerId = value;
        return this;
    }

    @NonNull
    public SummaryModel duplicates(@androidx.annotation.Nullable final List<String> value) {
        duplicates = value;
        return this;
    }

    @NonNull
    public SummaryModel fraudulent(final boolean value) {
        fraudulent = value;
        return this;
    }

    @NonNull
    public SummaryModel merchant(@androidx.annotation.Nullable final Merchant.MatchTypeWinner value) {
        merchant = value;
        return this;
    }

    /**
     * The map is stored as given and only read when summary() runs, so its contents at that moment
     * are what gets merged.
     */
    @NonNull
    public SummaryModel merchantDetectionResults(@NonNull final Map<String, String> value) {
        merchantDetectionResults = value;
        return this;
    }

    /**
     * Replaces any earlier list; summary() reads whatever list is set when it runs.
     */
    @NonNull
    public SummaryModel ocrProducts(@NonNull final List<OcrProduct> value) {
        ocrProducts = value;
        return this;
    }

    @androidx.annotation.Nullable
    public List<OcrProduct> ocrProducts() {
        return ocrProducts;
    }

    @NonNull
    public ScanOptions options() {
        return options;
    }

    @androidx.annotation.Nullable
    public MerchantResult phoneMerchant() {
        return phoneMerchant;
    }

    @NonNull
    public SummaryModel phoneMerchant(@androidx.annotation.Nullable final MerchantResult value) {
        phoneMerchant = value;
        return this;
    }

    /**
     * The value is written as a plain integer string, so negative values pass through unchanged.
     */
    @NonNull
    public SummaryModel productsPendingLookup(final int value) {
        productsPendingLookup = value;
        return this;
    }

    public int productsPendingLookup() {
        return productsPendingLookup;
    }

    /**
     * Passing null puts the field back into the state where summary() leaves the key out.
     */
    @NonNull
    public SummaryModel pvpCallSucceeded(@androidx.annotation.Nullable final Boolean value) {
        pvpCallSucceeded = value;
        return this;
    }

    @androidx.annotation.Nullable
    public Boolean pvpCallSucceeded() {
        return pvpCallSucceeded;
    }

    @NonNull
    public SummaryModel qualifiedPromotions(@androidx.annotation.Nullable final List<Promotion> value) {
        qualifiedPromotions = value;
        return this;
    }

    @androidx.annotation.Nullable
    public List<Promotion> qualifiedPromotions() {
        return qualifiedPromotions;
    }

    @NonNull
    public ScanResults results() {
        return results;
    }

    @NonNull
    public SummaryModel stats(@androidx.annotation.Nullable final SummaryStats value) {
        stats = value;
        return this;
    }

    @androidx.annotation.Nullable
    public SummaryStats stats() {
        return stats;
    }

    @androidx.annotation.Nullable
    public List<String> duplicates() {
        return duplicates;
    }

    @NonNull
    public SummaryModel backupPhoneMerchant(@androidx.annotation.Nullable final MerchantResult value) {
        backupPhoneMerchant = value;
        return this;
    }

    @androidx.annotation.Nullable
    public MerchantResult backupPhoneMerchant() {
        return backupPhoneMerchant;
    }

    /**
     * The setter and getter use the taxIdRetailerMerchant name, but the value is stored in the
     * taxIdRetailerMatch field.
     */
    @NonNull
    public SummaryModel taxIdRetailerMerchant(@androidx.annotation.Nullable final MerchantResult value) {
        taxIdRetailerMatch = value;
        return this;
    }

    @androidx.annotation.Nullable
    public MerchantResult taxIdRetailerMerchant() {
        return taxIdRetailerMatch;
    }

    /**
     * For example, couponKey(2, "coupon_sku") returns "coupons[2][coupon_sku]"; a null or empty
     * key gives "coupons[2][]". The US locale keeps the digits ASCII on any device.
     */
    @NonNull
    private String couponKey(final int index, @androidx.annotation.Nullable final String key) {
        return String.format(Locale.US, "coupons[%d][%s]", index, StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * Top-level form of eProduct, passing the -1 sub-index so that productKey builds
     * products[i][...] keys.
     */
    @NonNull
    private Map<String, String> eProduct(@NonNull final Product product, final int index) {
        return eProduct(product, index, -1);
    }

    /**
     * For example, pelmeDorKey("tax") returns "e_receipt[tax]"; a null key gives "e_receipt[]".
     */
    @NonNull
    private String pelmeDorKey(@androidx.annotation.Nullable final String key) {
        return String.format(Locale.US, "e_receipt[%s]", StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * Returns the first non-null payment whose card type or card issuer is non-empty, or null if
     * the list is null, empty or has no such entry. For example, for [cash, card with issuer only]
     * it returns the second payment.
     */
    @androidx.annotation.Nullable
    private PaymentMethod findPaymentWithCardInfo(@androidx.annotation.Nullable final List<PaymentMethod> paymentMethodList) {

        if (CollectionUtils.isNullOrEmpty(paymentMethodList)) {
            return null;
        }

        for (final PaymentMethod paymentMethod : paymentMethodList) {

            if (paymentMethod == null) {
                continue;
            }

            final String cardType = TypeValueUtils.value(paymentMethod.cardType());
            final String cardIssuer = TypeValueUtils.value(paymentMethod.cardIssuer());

            if (!StringUtils.isNullOrEmpty(cardType) || !StringUtils.isNullOrEmpty(cardIssuer)) {
                return paymentMethod;
            }
        }

        return null;
    }

    /**
     * merchantKey("source") returns "merchant[source]".
     */
    @NonNull
    private String merchantKey(@androidx.annotation.Nullable final String key) {
        return String.format(Locale.US, "merchant[%s]", StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * ocrsKey(0, "rpn_1") returns "ocrs[0][rpn_1]".
     */
    @NonNull
    private String ocrsKey(final int index, @androidx.annotation.Nullable final String key) {
        return String.format(Locale.US, "ocrs[%d][%s]", index, StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * paymentKey(1, "card_type") returns "receipt[payment][1][card_type]", which nests payments
     * inside the receipt prefix.
     */
    @NonNull
    private String paymentKey(final int index, @androidx.annotation.Nullable final String key) {
        return String.format(Locale.US, "receipt[payment][%d][%s]", index, StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * Top-level form of product; -1 is the sentinel that productKey reads as "no sub-product".
     */
    @NonNull
    private Map<String, String> product(@NonNull final Product product, final int index) {
        return product(product, index, -1);
    }

    /**
     * -1 selects the flat form, so productKey(2, -1, "upc") gives "products[2][upc]". Any other
     * value nests the key, so productKey(2, 0, "upc") gives "products[2][subproducts][0][upc]".
     */
    @NonNull
    private String productKey(final int index, final int subIndex, @androidx.annotation.Nullable final String key) {

        if (subIndex == -1) {
            return String.format(Locale.US, "products[%d][%s]", index, StringUtils.isNullOrEmpty(key) ? "" : key);
        } else {
            return String.format(Locale.US, "products[%d][subproducts][%d][%s]", index, subIndex, StringUtils.isNullOrEmpty(key) ? "" : key);
        }
    }

    /**
     * The int index is formatted through %s, which prints it in decimal. For example, (1, 0) gives
     * "qualified_promotions[1][qualifications][0]".
     */
    @NonNull
    private String qualificationsKey(final int index, final int qualificationIndex) {
        return String.format(Locale.US, "qualified_promotions[%d][qualifications][%s]", index, qualificationIndex);
    }

    /**
     * qualifiedPromotionKey(0, "slug") returns "qualified_promotions[0][slug]".
     */
    @NonNull
    private String qualifiedPromotionKey(final int index, @androidx.annotation.Nullable final String key) {
        return String.format(Locale.US, "qualified_promotions[%d][%s]", index, StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * Most summary() fields go through this helper: receiptKey("total") returns "receipt[total]".
     */
    @NonNull
    private String receiptKey(@androidx.annotation.Nullable final String key) {
        return String.format(Locale.US, "receipt[%s]", StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * storeKey("store_city") returns "store[store_city]".
     */
    @NonNull
    private String storeKey(@androidx.annotation.Nullable final String key) {
        return String.format(Locale.US, "store[%s]", StringUtils.isNullOrEmpty(key) ? "" : key);
    }

    /**
     * Builds the e-receipt version of a product's entries, used by pelmeDor(). Unlike product(),
     * it always writes index, purchased_price and full_price. It uses the e_receipt_ prefixed
     * names for description and product number, stores the unit of measure as "uom", and has no
     * fuel, discount or br_ fields. The HashMap has no defined order, so a product's keys land in
     * the output map in whatever order it iterates.
     */
    @NonNull
    private Map<String, String> eProduct(@NonNull final Product product, final int index, final int subIndex) {

        final Map<String, String> map = new HashMap<>();

        // The index is repeated as a value, so consumers can read the position without parsing the
        // key.
        map.put(productKey(index, subIndex, "index"), String.valueOf(index));

        // Save short description
        final String description = TypeValueUtils.value(product.description());
        if (!StringUtils.isNullOrEmpty(description)) {
            map.put(productKey(index, subIndex, "e_receipt_short_description"), description);
        }

        // Sensitivity is encoded as "1" or "0" rather than true or false.
        map.put(productKey(index, subIndex, "is_sensitive"), product.sensitive() ? "1" : "0");

        // Save UPC
        final String upc = product.upc();
        if (!StringUtils.isNullOrEmpty(upc)) {
            map.put(productKey(index, subIndex, "upc"), upc);
        }

        // Save product number
        final String productNumber = TypeValueUtils.value(product.productNumber());
        if (!StringUtils.isNullOrEmpty(productNumber)) {
            map.put(productKey(index, subIndex, "e_receipt_product_number"), productNumber);
        }

        // Save total price
        final float totalPrice = TypeValueUtils.value(product.totalPrice());
        map.put(productKey(index, subIndex, "purchased_price"), String.valueOf(totalPrice));

        // Full price is written as-is, including the -1 value that product() treats as "no regular
        // price".
        final float fullPrice = product.fullPrice();
        map.put(productKey(index, subIndex, "full_price"), String.valueOf(fullPrice));

        // Save unit of measure
        final String uom = TypeValueUtils.value(product.unitOfMeasure());
        if (!StringUtils.isNullOrEmpty(uom)) {
            map.put(productKey(index, subIndex, "uom"), uom);
        }

        // Save quantity
        final float quantity = TypeValueUtils.value(product.quantity());
        map.put(productKey(index, subIndex, "quantity"), String.valueOf(quantity));

        // Save unit price
        final float unitPrice = TypeValueUtils.value(product.unitPrice());
        map.put(productKey(index, subIndex, "unit_price"), String.valueOf(unitPrice));

        // Save brand
        final String brand = product.brand();
        if (!StringUtils.isNullOrEmpty(brand)) {
            map.put(productKey(index, subIndex, "brand"), brand);
        }

        // Save product name
        final String productName = product.productName();
        if (!StringUtils.isNullOrEmpty(productName)) {
            map.put(productKey(index, subIndex, "product_name"), productName);
        }

        // Save product size
        final String size = product.size();
        if (!StringUtils.isNullOrEmpty(size)) {
            map.put(productKey(index, subIndex, "size"), size);
        }

        // Save competitor rewards group
        final String competitorRewardsGroup = product.competitorRewardsGroup();
        if (!StringUtils.isNullOrEmpty(competitorRewardsGroup)) {
            map.put(productKey(index, subIndex, "fetch_competitor_rewards_group"), competitorRewardsGroup);
        }

        // Save fetch rewards group
        final String fetchRewardsGroup = product.rewardsGroup();
        if (!StringUtils.isNullOrEmpty(fetchRewardsGroup)) {
            map.put(productKey(index, subIndex, "fetch_rewards_group"), fetchRewardsGroup);
        }

        // Save category
        final String category = product.category();
        if (!StringUtils.isNullOrEmpty(category)) {
            map.put(productKey(index, subIndex, "category"), category);
        }

        return map;
    }

    /**
     * Builds the receipt-scan version of a product's entries, used by summary(). Optional text
     * fields are added only when non-empty, while sensitivity, discounted, quantity, unit_quantity
     * and unit_price are written for every product. As with eProduct, the HashMap gives its keys
     * no defined order.
     */
    @NonNull
    private Map<String, String> product(@NonNull final Product product, final int index, final int subIndex) {

        final Map<String, String> map = new HashMap<>();

        // Sensitivity is written as "1" or "0".
        final boolean isSensitive = product.sensitive();
        map.put(productKey(index, subIndex, "is_sensitive"), isSensitive ? "1" : "0");

        // Save short description
        final String description = TypeValueUtils.value(product.description());

        // Save fuel type
        final String fuelType = product.fuelType();
        if (!StringUtils.isNullOrEmpty(fuelType)) {
            map.put(productKey(index, subIndex, "fuel_type"), fuelType);
        }

        if (!StringUtils.isNullOrEmpty(description)) {
            map.put(productKey(index, subIndex, "receipt_short_description"), description);
        }

        // Save UPC
        final String upc = product.upc();
        if (!StringUtils.isNullOrEmpty(upc)) {
            map.put(productKey(index, subIndex, "upc"), upc);
        }

        // Save product number
        final String productNumber = TypeValueUtils.value(product.productNumber());
        if (!StringUtils.isNullOrEmpty(productNumber)) {
            map.put(productKey(index, subIndex, "receipt_product_number"), productNumber);
        }

        // Save total price
        final FloatType totalPrice = product.totalPrice();
        // Purchased price is written only when the product has a total price, so it can be missing
        // here while eProduct always writes it.
        if (totalPrice != null) {
            map.put(productKey(index, subIndex, "purchased_price"), String.valueOf(TypeValueUtils.value(totalPrice)));
        }

        // Save full price as regular price
        final float fullPrice = product.fullPrice();
        // -1 marks "no full price": regular_price is written only for other values, so 4.99 gives
        // "4.99" and -1 gives no key.
        if (fullPrice != -1) {
            map.put(productKey(index, subIndex, "regular_price"), String.valueOf(fullPrice));
        }

        // Save whether or not it is discounted
        try {
            final boolean discounted = fullPrice - TypeValueUtils.value(totalPrice) > 0.001;
            map.put(productKey(index, subIndex, "discounted"), String.valueOf(discounted));
        } catch (Exception e) {
            Timberland.e(e);
        }

        // Save unit of measure
        final String uom = TypeValueUtils.value(product.unitOfMeasure());
        if (!StringUtils.isNullOrEmpty(uom)) {
            map.put(productKey(index, subIndex, "unit_of_measure"), uom);
        }

        // Save quantity
        final float quantity = TypeValueUtils.value(product.quantity());
        map.put(productKey(index, subIndex, "quantity"), String.valueOf(quantity));
        map.put(productKey(index, subIndex, "unit_quantity"), String.valueOf(quantity));

        // Save unit price
        final float unitPrice = TypeValueUtils.value(product.unitPrice());
        // Unit price is always written, including when the product reports none.
        map.put(productKey(index, subIndex, "unit_price"), String.valueOf(unitPrice));

        // Save brand
        final String brand = product.brand();
        if (!StringUtils.isNullOrEmpty(brand)) {
            map.put(productKey(index, subIndex, "brand"), brand);
        }

        // Save product name
        final String productName = product.productName();
        if (!StringUtils.isNullOrEmpty(productName)) {
            map.put(productKey(index, subIndex, "product_name"), productName);
        }

        // Save product size
        final String size = product.size();
        if (!StringUtils.isNullOrEmpty(size)) {
            map.put(productKey(index, subIndex, "size"), size);
        }

        // Save competitor rewards group
        final String competitorRewardsGroup = product.competitorRewardsGroup();
        if (!StringUtils.isNullOrEmpty(competitorRewardsGroup)) {
            map.put(productKey(index, subIndex, "fetch_competitor_rewards_group"), competitorRewardsGroup);
        }

        // Save fetch rewards group
        final String fetchRewardsGroup = product.rewardsGroup();
        if (!StringUtils.isNullOrEmpty(fetchRewardsGroup)) {
            map.put(productKey(index, subIndex, "fetch_rewards_group"), fetchRewardsGroup);
        }

        // Save category
        final String category = product.category();
        if (!StringUtils.isNullOrEmpty(category)) {
            map.put(productKey(index, subIndex, "category"), category);
        }

        // Save blinkreceipt category/brand
        final String brCategory = product.blinkReceiptCategory();
        if (!StringUtils.isNullOrEmpty(brCategory)) {
            map.put(productKey(index, subIndex, "br_category"), brCategory);
        }

        final String brBrand = product.blinkReceiptBrand();
        if (!StringUtils.isNullOrEmpty(brBrand)) {
            map.put(productKey(index, subIndex, "br_brand"), brBrand);
        }

        return map;
    }

    /**
     * Builds the e-receipt map from the scan options and results alone; it reads none of the
     * setter-backed fields except through the results. It starts with a save flag and country
     * code, then adds email-order metadata and the products, taken from shipments when present.
     * Totals, qualified promotions, subject, currency and shipping costs come last.
     */
    @NonNull
    public Map<String, String> pelmeDor() {

        final Map<String, String> map = new LinkedHashMap<>();

        // Always present with the value "true".
        map.put(pelmeDorKey("save_pelmedor"), Boolean.toString(true));

        final Date receiptDate = results.receiptDateTime();
        map.put(pelmeDorKey("country_code"), options.countryCode());

        // The two date keys use the same patterns as summary() and are both skipped when the
        // receipt has no date.
        if (receiptDate != null) {

            final String purchaseDateString = DateUtils.dateToString("dd-MM-yyyy", receiptDate);
            if (!StringUtils.isNullOrEmpty(purchaseDateString)) {
                map.put(pelmeDorKey("purchased_date"), purchaseDateString);
            }

            final String purchaseTimeString = DateUtils.dateToString("dd-MM-yyyy'T'HH:mm:ssZZZ", receiptDate);
            if (!StringUtils.isNullOrEmpty(purchaseTimeString)) {
                map.put(pelmeDorKey("purchased_time"), purchaseTimeString);
            }
        }

        // Each of these text fields is always written, with null or empty values turned into "",
        // so consumers see a fixed set of keys.
        final String shippingAddress = results.pelmeDorShippingAddress();
        map.put(pelmeDorKey("shipping_address"), StringUtils.isNullOrEmpty(shippingAddress) ? "" : shippingAddress);

        final String emailId = results.pelmeDorEmailId();
        map.put(pelmeDorKey("email_id"), StringUtils.isNullOrEmpty(emailId) ? "" : emailId);

        final String emailProvider = results.pelmeDorEmailProvider();
        map.put(pelmeDorKey("email_provider"), StringUtils.isNullOrEmpty(emailProvider) ? "" : emailProvider);

        final String orderNumber = results.pelmeDorOrderNumber();
        map.put(pelmeDorKey("order_number"), StringUtils.isNullOrEmpty(orderNumber) ? "" : orderNumber);

        // A missing purchase type is written as "", matching the other always-present text fields.
        final StringType purchaseType = results.purchaseType();
        if (purchaseType != null) {
            final String purchaseTypeStr = TypeValueUtils.value(purchaseType);
            map.put(pelmeDorKey("purchase_type"), purchaseTypeStr);
        } else {
            map.put(pelmeDorKey("purchase_type"), "");
        }

        // The authenticated flag is written as "true" or "false".
        final boolean authenticated = results.pelmeDorAuthenticated();
        map.put(pelmeDorKey("authenticated"), Boolean.toString(authenticated));

        final String fulfilledBy = results.pelmeDorFulfilledBy();
        map.put(pelmeDorKey("fulfilled_by"), StringUtils.isNullOrEmpty(fulfilledBy) ? "" : fulfilledBy);

        final String subMerchant = results.pelmeDorSubMerchant();
        map.put(pelmeDorKey("sub_merchant"), StringUtils.isNullOrEmpty(subMerchant) ? "" : subMerchant);

        final String posSystem = results.pelmeDorPOSSystem();
        map.put(pelmeDorKey("pos_system"), StringUtils.isNullOrEmpty(posSystem) ? "" : posSystem);

        // Shipment or fallback to products
        final List<Shipment> shipments = results.shipments();
        final List<Product> products;

        if (!CollectionUtils.isNullOrEmpty(shipments)) {

            // Combine into one list
            final List<Product> combined = CollectionUtils.newArrayList(new Product[0]);
            for (final Shipment shipment : shipments) {

                final List<Product> shipmentProducts = shipment.products();
                if (!CollectionUtils.isNullOrEmpty(shipmentProducts)) {
                    combined.addAll(shipmentProducts);
                }
            }

            products = combined;
        } else {
            products = results.products();
        }

        // write products if available
        if (!CollectionUtils.isNullOrEmpty(products)) {

            // As in summary(), the count is the list size, including null entries that get no
            // product keys.
            map.put(pelmeDorKey("product_count"), String.valueOf(products.size()));

            for (int i = 0; i < products.size(); i++) {
                final Product product = products.get(i);
                if (product != null) {

                    final Map<String, String> productMap = eProduct(product, i);
                    if (!CollectionUtils.isNullOrEmpty(productMap)) {
                        map.putAll(productMap);
                    }

                    final List<Product> subProducts = product.subProducts();
                    if (!CollectionUtils.isNullOrEmpty(subProducts)) {

                        for (int j = 0; j < subProducts.size(); j++) {
                            final Product subProduct = subProducts.get(j);

                            if (subProduct != null) {
                                // Sub-products are keyed under their parent's index i with their
                                // own index j, so their keys never collide with top-level ones.
                                final Map<String, String> eSubProductDataMap = eProduct(subProduct, i, j);
                                if (!CollectionUtils.isNullOrEmpty(eSubProductDataMap)) {
                                    map.putAll(eSubProductDataMap);
                                }
                            }
                        }
                    }
                }
            }
        }

        final FloatType subtotal = results.subtotal();
        if (subtotal != null) {
            map.put(pelmeDorKey("subtotal"), String.valueOf(TypeValueUtils.value(subtotal)));
        }

        // The key here is "tax", while summary() uses "taxes"; the value is written even when the
        // results have no tax.
        final float taxes = TypeValueUtils.value(results.taxes());
        map.put(pelmeDorKey("tax"), String.valueOf(taxes));

        final String merchantName = TypeValueUtils.value(results.merchantName());
        if (!StringUtils.isNullOrEmpty(merchantName)) {
            map.put(pelmeDorKey("merchant_name"), merchantName);
        }

        final String blinkReceiptId = results.blinkReceiptId();
        map.put(pelmeDorKey("blink_receipt_id"), blinkReceiptId);

        // SDK version
        final String sdkVersion = BlinkReceiptSdk.versionName(context);
        map.put(pelmeDorKey("sdk_version"), sdkVersion);

        final FloatType total = results.total();
        if (total != null) {
            map.put(pelmeDorKey("total"), String.valueOf(TypeValueUtils.value(total)));
        }

        // Add qualified promotions
        final List<Promotion> promotions = results.qualified();
        if (!CollectionUtils.isNullOrEmpty(promotions)) {

            for (int i = 0; i < promotions.size(); i++) {
                final Promotion offer = promotions.get(i);

                if (offer != null) {

                    final String offerSlug = offer.slug();
                    if (!StringUtils.isNullOrEmpty(offerSlug)) {
                        map.put(qualifiedPromotionKey(i, "slug"), offerSlug);
                    }

                    // Unlike summary(), reading the reward here is not wrapped in try/catch, so an
                    // exception from it ends the whole pelmeDor() call.
                    final BigDecimal reward = offer.reward();
                    if (reward != null) {
                        map.put(qualifiedPromotionKey(i, "total_reward_value"), Float.toString(reward.floatValue()));
                    }

                    final List<List<Integer>> qualifications = offer.qualifications();
                    if (!CollectionUtils.isNullOrEmpty(qualifications)) {

                        for (int j = 0; j < qualifications.size(); j++) {
                            final List<Integer> list = qualifications.get(j);

                            if (!CollectionUtils.isNullOrEmpty(list)) {
                                // Joins the group with commas and no spaces, so [3, 5, 8] becomes
                                // "3,5,8", the same text that TextUtils.join gives in summary().
                                final StringBuilder sb = new StringBuilder();

                                for (int k = 0; k < list.size(); k++) {
                                    if (k != 0) {
                                        sb.append(",");
                                    }

                                    sb.append(list.get(k));
                                }

                                map.put(qualificationsKey(i, j), sb.toString());
                            }
                        }
                    }
                }
            }
        }

        // The email subject is included only when non-empty.
        final String subject = results.pelmeDorEmailSubject();
        if (!StringUtils.isNullOrEmpty(subject)) {
            map.put(pelmeDorKey("subject"), subject);
        }

        final String currencyCode = results.currencyCode();
        if (!StringUtils.isNullOrEmpty(currencyCode)) {
            map.put(pelmeDorKey("currency_code"), currencyCode);
        }

        // Shipping costs
        final float shippingCosts = results.pelmeDorShippingCosts();
        map.put(pelmeDorKey("shipping_costs"), Float.toString(shippingCosts));

        return map;
    }

    /**
     * Lists every field, including the context, options and full results objects, so its length
     * grows with the receipt's contents.
     */
    @Override
    public String toString() {
        return "SummaryModel{" +
                "stats=" + stats +
                ", merchant=" + merchant +
                ", duplicates=" + duplicates +
                ", qualifiedPromotions=" + qualifiedPromotions +
                ", ocrProducts=" + ocrProducts +
                ", productsPendingLookup=" + productsPendingLookup +
                ", phoneMerchant=" + phoneMerchant +
                ", pvpCallSucceeded=" + pvpCallSucceeded +
                ", backupPhoneMerchant=" + backupPhoneMerchant +
                ", taxIdRetailerMatch=" + taxIdRetailerMatch +
                ", bannerId=" + bannerId +
                ", context=" + context +
                ", options=" + options +
                ", results=" + results +
                ", fraudulent=" + fraudulent +
                ", merchantDetectionResults=" + merchantDetectionResults +
                '}';
    }
}

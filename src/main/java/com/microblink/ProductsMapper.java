/*
 * Converts OCR products into Product objects, preferring a summary already found by the
 * recognizer's product detector and falling back to a local ProductMapper when none matches. A
 * matched summary's product is rebuilt through its builder, with sub-products mapped recursively
 * by this same method and prefix/postfix fields taken from the OCR strings and their confidences.
 * Voided products are dropped unless the scan options ask for them. Sub-products can be lifted
 * into the main list, and the result is ordered by receipt line. Any exception is logged, and the
 * list built so far is returned.
 */
package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.ProductMapper;
import com.microblink.internal.ProductSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Mapper that merges products found by the product detector with ocr data
 */

final class ProductsMapper implements Mapper<List<Product>, List<OcrProduct>> {

    @NonNull
    private final Context context;

    @NonNull
    private final ScanOptions options;

    public ProductsMapper(@NonNull final Context context, @NonNull final ScanOptions options) {
        this.context = Objects.requireNonNull(context);
        this.options = options;
    }

    @NonNull
    @Override
    public List<Product> transform(@NonNull final List<OcrProduct> ocrProducts) {
        List<Product> products = new ArrayList<>();
        try {
            // The detector can be null, and then there are no summaries, so every OCR product goes
            // through the local mapper below.
            ProductDetector productDetector = Recognizer.getInstance(context).detector();
            final List<ProductSummary> productSummaries = productDetector != null ?
                    productDetector.foundProducts() : new ArrayList<>();
            final boolean returnVoidedProducts = options.returnVoidedProducts();
            if (!CollectionUtils.isNullOrEmpty(ocrProducts)) {
                final Mapper<Product, OcrProduct> productMapper = new ProductMapper(options);
                for (OcrProduct ocrProduct : ocrProducts) {
                    if (ocrProduct == null) continue;
                    Product product = null;
                    if (!CollectionUtils.isNullOrEmpty(productSummaries)) {
                        for (ProductSummary productSummary : productSummaries) {
                            // Only the first summary whose OCR product matches and that carries a
                            // product is used; the break below stops the search there.
                            if (productSummary == null || !ocrProduct.matches(productSummary.ocrProduct())) {
                                continue;
                            }
                            final Product productSummaryProduct = productSummary.product();
                            if (productSummaryProduct == null) continue;
                            // Recursing means sub-products get the same summary matching, voided
                            // filtering, flattening and line sorting as top-level products.
                            final List<Product> subProducts = CollectionUtils
                                    .isNullOrEmpty(ocrProduct.subProducts) ?
                                    null : transform(ocrProduct.subProducts);
                            // Each prefix or postfix is null when its OCR string is empty;
                            // otherwise it is wrapped together with its own OCR confidence.
                            final StringType descriptionPrefix = StringUtils
                                    .isNullOrEmpty(ocrProduct.descriptionPrefix) ?
                                    null : TypeValueUtils.valueOf(ocrProduct.descriptionPrefix, ocrProduct.descriptionPrefixConfidence);
                            final StringType descriptionPostfix = StringUtils
                                    .isNullOrEmpty(ocrProduct.descriptionPostfix) ?
                                    null : TypeValueUtils.valueOf(ocrProduct.descriptionPostfix, ocrProduct.descriptionPostfixConfidence);
                            final StringType skuPrefix = StringUtils
                                    .isNullOrEmpty(ocrProduct.skuPrefix) ?
                                    null : TypeValueUtils.valueOf(ocrProduct.skuPrefix, ocrProduct.skuPrefixConfidence);
                            final StringType skuPostfix = StringUtils
                                    .isNullOrEmpty(ocrProduct.skuPostfix) ?
                                    null : TypeValueUtils.valueOf(ocrProduct.skuPostfix, ocrProduct.skuPostfixConfidence);
                            product = productSummaryProduct.builder()
                                    .subProducts(subProducts)
                                    .descriptionPrefix(descriptionPrefix)
                                    .descriptionPostfix(descriptionPostfix)
                                    .skuPrefix(skuPrefix)
                                    .skuPostfix(skuPostfix)
                                    .build();
                            break;
                        }
                    }
                    // Reached when there are no summaries or none matched, so the product is built
                    // from OCR data alone.
                    if (product == null) {
                        product = productMapper.transform(ocrProduct);
                    }
                    if (product == null) continue;
                    // A voided product is kept only when returnVoidedProducts is set, and its
                    // sub-products are then dropped along with it.
                    if (!product.voided() || returnVoidedProducts) {
                        products.add(product);
                        final List<Product> subProducts = product.subProducts();
                        // When sub-products are not to be returned nested, each one with a valid
                        // total price is added as its own entry right after its parent. The list
                        // returned by subProducts() is then cleared. Sub-products with an invalid
                        // total price are dropped entirely.
                        if (!options.returnSubProducts()) {
                            if (!CollectionUtils.isNullOrEmpty(subProducts)) {
                                for (Product subProduct : subProducts) {
                                    if (!PricingUtils.valid(subProduct.totalPrice())) {
                                        continue;
                                    }
                                    products.add(subProduct);
                                }
                                subProducts.clear();
                            }
                        }
                    }
                }
            }
            if (!CollectionUtils.isNullOrEmpty(products)) {
                try {
                    Collections.sort(products, (o1, o2) -> o1.line() - o2.line());
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return products;
    }
}

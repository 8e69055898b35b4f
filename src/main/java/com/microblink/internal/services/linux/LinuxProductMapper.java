/*
 * Converts a parsed Product into an OcrProduct and recurses into nested sub-products. Wrapped
 * fields become a plain value plus confidence. Full and total prices pass through
 * PricingUtils.valid, while the other wrapped fields pass a plain null check. Info lines go
 * through LinuxInfoLinesMapper, and the four prefix and postfix strings get a fixed confidence.
 */
package com.microblink.internal.services.linux;

import androidx.annotation.NonNull;

import com.microblink.core.FloatType;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrProduct;

import java.util.ArrayList;
import java.util.List;

public final class LinuxProductMapper implements Mapper<OcrProduct, Product> {
    @NonNull
    @Override
    public OcrProduct transform(@NonNull Product product) {
        OcrProduct ocrProduct = new OcrProduct();
        // fuelType is copied as-is, without a null check.
        ocrProduct.fuelType = product.fuelType();
        FloatType fullPrice = product.fullPrice();
        // fullPrice is set only when PricingUtils.valid accepts it, which is a different gate from
        // the null checks used for price and quantity.
        if (PricingUtils.valid(fullPrice)) {
            ocrProduct.fullPrice = TypeValueUtils.value(fullPrice);
            ocrProduct.fullPriceConfidence = TypeValueUtils.confidence(fullPrice);
        }
        FloatType price = product.price();
        if (price != null) {
            ocrProduct.price = TypeValueUtils.value(price);
            ocrProduct.priceConfidence = TypeValueUtils.confidence(price);
        }
        FloatType quantity = product.quantity();
        if (quantity != null) {
            ocrProduct.quantity = TypeValueUtils.value(quantity);
            ocrProduct.quantityConfidence = TypeValueUtils.confidence(quantity);
        }
        StringType sku = product.rpn();
        if (sku != null) {
            ocrProduct.sku = TypeValueUtils.value(sku);
            ocrProduct.skuConfidence = TypeValueUtils.confidence(sku);
        } else {
            // With no rpn, sku becomes an empty string rather than staying at its default, and
            // skuConfidence is left untouched.
            ocrProduct.sku = "";
        }
        StringType description = product.rsd();
        if (description != null) {
            ocrProduct.description = TypeValueUtils.value(description);
            ocrProduct.descriptionConfidence = TypeValueUtils.confidence(description);
        }
        FloatType totalPrice = product.totalPrice();
        if (PricingUtils.valid(totalPrice)) {
            ocrProduct.totalPrice = TypeValueUtils.value(totalPrice);
            ocrProduct.totalPriceConfidence = TypeValueUtils.confidence(totalPrice);
        }
        StringType uom = product.uom();
        if (uom != null) {
            ocrProduct.uom = TypeValueUtils.value(uom);
            ocrProduct.uomConfidence = TypeValueUtils.confidence(uom);
        }
        FloatType uomPrice = product.uomPrice();
        if (uomPrice != null) {
            ocrProduct.uomPrice = TypeValueUtils.value(uomPrice);
            ocrProduct.uomPriceConfidence = TypeValueUtils.confidence(uomPrice);
        }
        ocrProduct.line = product.line();
        List<InfoLine> infoLines = product.infoLines();
        // infoLines is assigned only for a non-empty list, so an absent or empty source leaves the
        // field at its default.
        if (!CollectionUtils.isNullOrEmpty(infoLines)) {
            ocrProduct.infoLines = new LinuxInfoLinesMapper().transform(infoLines);
        }
        List<Product> subProducts = product.subProducts();
        // subProducts ends up null, not an empty list, when the source has none. For example, a
        // product with two children that have no children of their own yields a list of two
        // OcrProducts whose own subProducts are null.
        ArrayList<OcrProduct> ocrSubProducts = null;
        if (!CollectionUtils.isNullOrEmpty(subProducts)) {
            ocrSubProducts = new ArrayList<>();
            for (Product subProduct : subProducts) {
                // Recursion depth follows the nesting of the source, with one call per
                // sub-product.
                ocrSubProducts.add(transform(subProduct));
            }
        }
        ocrProduct.subProducts = ocrSubProducts;
        String stringValue = product.rsdPrefix();
        if (!StringUtils.isNullOrEmpty(stringValue)) {
            ocrProduct.descriptionPrefix = stringValue;
            // Prefix and postfix values are bare strings with no confidence of their own, so a
            // fixed 100 is recorded whenever the string is non-empty.
            ocrProduct.descriptionPrefixConfidence = 100f;
        }
        stringValue = product.rsdPostfix();
        if (!StringUtils.isNullOrEmpty(stringValue)) {
            ocrProduct.descriptionPostfix = stringValue;
            ocrProduct.descriptionPostfixConfidence = 100f;
        }
        stringValue = product.rpnPrefix();
        if (!StringUtils.isNullOrEmpty(stringValue)) {
            ocrProduct.skuPrefix = stringValue;
            ocrProduct.skuPrefixConfidence = 100f;
        }
        stringValue = product.rpnPostfix();
        if (!StringUtils.isNullOrEmpty(stringValue)) {
            ocrProduct.skuPostfix = stringValue;
            ocrProduct.skuPostfixConfidence = 100f;
        }
        return ocrProduct;
    }
}

/*
 * Builds one ProductSummary from an OCR product paired with a product-intel result, merging fields
 * read from the receipt with catalogue fields from the lookup. Intel fields come from the result's
 * product and possible matches, and OCR fields come from the OcrProduct. Sub-products come from
 * calling transform again on each sub-result, paired with the OCR sub-product its index selects.
 * The OCR product, when present, is updated as a side effect. With sensitive-data filtering on and
 * the result flagged sensitive, the product keeps only its line and sensitive flag; a null result,
 * an index of -10 or any exception gives null.
 */
package com.microblink.internal;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.microblink.ScanOptions;
import com.microblink.core.AdditionalLine;
import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.ProductIntelProductMapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.services.ProductIntelProduct;
import com.microblink.core.internal.services.ProductIntelResult;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ProductIntelligenceResultMapper implements Mapper<ProductSummary, Pair<OcrProduct, ProductIntelResult>> {

    @NonNull
    private final ScanOptions options;
    /**
     * Converts the OCR product's info lines; called only when that list is non-empty.
     */
    @NonNull
    private final Mapper<List<AdditionalLine>, List<OcrAdditionalLine>> additionalLinesMapper;

    public ProductIntelligenceResultMapper(@NonNull ScanOptions options,
                                           @NonNull Mapper<List<AdditionalLine>, List<OcrAdditionalLine>>
                                                   additionalLinesMapper) {
        this.options = options;

        this.additionalLinesMapper = additionalLinesMapper;
    }

    @Nullable
    @Override
    public ProductSummary transform(@NonNull final Pair<OcrProduct, ProductIntelResult> productAndResultPair) {
        // Only the OCR side may be null here; every OCR-derived step below sits under one null
        // check.
        final OcrProduct ocrProduct = productAndResultPair.first;
        final ProductIntelResult productResult = productAndResultPair.second;

        // A null result yields null, so no summary is ever built from OCR data alone.
        if (productResult == null) {
            return null;
        }

        // A new ProductIntelProductMapper is made on every call, recursive ones included.
        final Mapper<List<Product>, List<ProductIntelProduct>> mapper = new ProductIntelProductMapper();

        // Same index check as the matching mapper, repeated here because recursive calls for
        // sub-results do not pass through that mapper.
        if (productResult.productIndex() == -10) {
            Timberland.w("Invalid product intel index");
            return null;
        }

        // Intel-side defaults used when the result has no product: null strings and probability
        // -1.
        String brand = null;
        String category = null;
        String upc = null;
        String imageUrl = null;
        String name = null;
        String size = null;
        String rewardsGroup = null;
        String competitorRewardsGroup = null;
        double probability = -1;
        String blinkReceiptBrand = null;
        String blinkReceiptCategory = null;
        String fuzzyRsd = null;
        String fuzzyRpn = null;
        Map<String, String> extendedFields = null;
        List<Map<String, String>> attributes = null;
        String sector = null;
        String department = null;
        String majorCategory = null;
        String subCategory = null;
        String itemType = null;

        List<ProductIntelProduct> possibleProducts = productResult.possibleMatches();
        List<Product> possibleProductList = null;
        // possibleProductList stays null, not empty, when there are no possible matches.
        if (!CollectionUtils.isNullOrEmpty(possibleProducts)) {
            possibleProductList = mapper.transform(possibleProducts);
        }


        ProductIntelProduct p = productResult.product();
        if (p != null) {
            brand = p.brand();
            category = p.category();
            upc = p.upc();
            imageUrl = p.imageUrl();
            name = p.productName();
            size = p.size();
            rewardsGroup = p.rewardsGroup();
            competitorRewardsGroup = p.competitorRewardsGroup();
            probability = p.probability();
            blinkReceiptBrand = p.blinkReceiptBrand();
            blinkReceiptCategory = p.blinkReceiptCategory();
            // The fuzzy values come from the result but are read only when it has a product, so
            // without one they stay null.
            fuzzyRsd = productResult.fuzzyRsd();
            fuzzyRpn = productResult.fuzzyRpn();
            extendedFields = p.extendedFields();
            attributes = p.attributes();
            sector = p.sector();
            department = p.department();
            majorCategory = p.majorCategory();
            subCategory = p.subCategory();
            itemType = p.itemType();

        }

        String description = null;
        float descriptionConfidence = 0;
        FloatType quantity = null;
        FloatType unitPrice = null;
        String uom = null;
        float uomConfidence = 0;
        int line = -1;
        // OCR-side defaults used when no OCR product is paired: line -1, fullPrice and totalPrice
        // -1, skuConfidence -1, and null quantity, unit price and coupon price.
        float fullPrice = -1f;
        float totalPrice = -1f;
        List<AdditionalLine> infoLines = null;
        float skuConfidence = -1;
        String sku = null;
        String shippingStatus = null;
        boolean voided=false;
        String fuelType = null;
        FloatType priceAfterCoupons = null;
        List<Product> subProducts = null;
        StringType descriptionPrefixType = null;
        StringType descriptionPostfixType = null;
        StringType skuPrefixType = null;
        StringType skuPostfixType = null;

        try {
            if (ocrProduct!= null) {
                // These writes change the caller's OcrProduct and come first in the try, so they
                // remain even if a later step throws and null is returned.
                ocrProduct.sensitive = productResult.sensitive();
                // Assigned unconditionally, so when the result has no product the OCR product's
                // fuzzy fields become null.
                ocrProduct.fuzzyRsd = fuzzyRsd;
                ocrProduct.fuzzyRpn = fuzzyRpn;
                voided = ocrProduct.voided;
                fuelType = ocrProduct.fuelType;
                shippingStatus = ocrProduct.shippingStatus;
                sku = ocrProduct.sku;
                skuConfidence = ocrProduct.skuConfidence;
                description = ocrProduct.description;
                descriptionConfidence = ocrProduct.descriptionConfidence;
                quantity = new FloatType(ocrProduct.quantity, ocrProduct.quantityConfidence);
                unitPrice = new FloatType(ocrProduct.price, ocrProduct.priceConfidence);
                uom = ocrProduct.uom;
                uomConfidence = ocrProduct.uomConfidence;
                line = ocrProduct.line;
                // Prices that fail PricingUtils.valid are replaced by -1, the same value used when
                // there is no OCR product.
                fullPrice = PricingUtils.valid(ocrProduct.fullPrice) ? ocrProduct.fullPrice : -1f;
                totalPrice = PricingUtils.valid(ocrProduct.totalPrice) ? ocrProduct.totalPrice : -1f;
                // An empty info-line list maps to null, not to an empty list.
                infoLines =
                        CollectionUtils.isNullOrEmpty(ocrProduct.infoLines) ? null : additionalLinesMapper.transform(ocrProduct
                                .infoLines);
                priceAfterCoupons = new FloatType(ocrProduct.priceAfterCoupons, ocrProduct.priceAfterConfidence);

                // Sub-products are built only when the OCR product has some; intel sub-results on
                // their own are not consulted.
                if (CollectionUtils.isNullOrEmpty(ocrProduct.subProducts)) {
                    subProducts = null;
                } else {

                    // From here subProducts is a non-null list, left empty if the result has no
                    // sub-results.
                    subProducts = new ArrayList<>();
                    final List<ProductIntelResult> subTrayOcrResults = productResult.subproducts();
                    final List<OcrProduct> subProducts1 = ocrProduct.subProducts;
                    if (!CollectionUtils.isNullOrEmpty(subTrayOcrResults)) {
                        for (ProductIntelResult subProduct : subTrayOcrResults) {
                            final int productIndex = subProduct.productIndex();
                            OcrProduct op = null;
                            // The sub-result index selects the matching OCR sub-product. An index
                            // beyond the list leaves it null, and the recursive call then maps
                            // intel fields only. A negative index also leaves it null.
                            if (subProducts1 != null && productIndex >= 0
                                    && productIndex < subProducts1.size()) {
                                op = subProducts1.get(productIndex);
                            }
                            // Each sub-result is mapped by this same method, so a sub-result with
                            // index -10, or one whose mapping throws, just returns null.
                            ProductSummary optionalProduct = transform(new Pair<>(op, subProduct));

                            // Null summaries are dropped, so the sub-product list can be shorter
                            // than the sub-results; for example, sub-results with indexes 0, -10
                            // and 1 give two products.
                            Product prod = optionalProduct != null ? optionalProduct.product() : null;
                            if (prod != null) {
                                subProducts.add(prod);
                            }
                        }
                    }
                }

                // Each prefix and postfix is wrapped only when non-empty; otherwise its StringType
                // stays null.
                String descriptionPrefix = ocrProduct.descriptionPrefix;
                if (!StringUtils.isNullOrEmpty(descriptionPrefix)) {
                    descriptionPrefixType =
                            TypeValueUtils.valueOf(descriptionPrefix,
                                    ocrProduct.descriptionPrefixConfidence);
                }

                String descriptionPostfix = ocrProduct.descriptionPostfix;
                if (!StringUtils.isNullOrEmpty(descriptionPostfix)) {
                    descriptionPostfixType =
                            TypeValueUtils.valueOf(descriptionPostfix,
                                    ocrProduct.descriptionPostfixConfidence);
                }

                String skuPrefix = ocrProduct.skuPrefix;
                if (!StringUtils.isNullOrEmpty(skuPrefix)) {
                    skuPrefixType =
                            TypeValueUtils.valueOf(skuPrefix, ocrProduct.skuPrefixConfidence);
                }

                String skuPostfix = ocrProduct.skuPostfix;
                if (!StringUtils.isNullOrEmpty(skuPostfix)) {
                    skuPostfixType =
                            TypeValueUtils.valueOf(skuPostfix, ocrProduct.skuPostfixConfidence);
                }
            }

            // Read from the result again here because this point is reached also when ocrProduct
            // is null.
            boolean sensitive = productResult.sensitive();

            boolean filterSensitiveData = this.options.filterSensitiveData();

            // Filtering applies only when both the option and the result's flag are set: option on
            // with flag false builds a full product, and so does option off with flag true.
            int isSensitive = filterSensitiveData && sensitive ? 1 : 0;

            Product.Builder productBuilder =
                    Product.newBuilder()
                            .line(line);
            // A filtered product gets only line and sensitive(true); every OCR and intel field,
            // sub-products and possible matches included, is left out.
            if (isSensitive != 0) {
                productBuilder.sensitive(true);
            } else {
                // A non-empty fuzzyRpn replaces the OCR SKU, and the description is chosen the
                // same way from fuzzyRsd; the fuzzy value uses the one-argument StringType, so the
                // OCR confidence is not carried over. For example, sku 1234 at 0.8 with fuzzyRpn
                // 5678 gives product number 5678. totalPrice is likewise wrapped without a
                // confidence, while fullPrice is passed as a plain float.
                productBuilder.productNumber(StringUtils.isNullOrEmpty(fuzzyRpn)
                        ? new StringType(sku, skuConfidence)
                        : new StringType(fuzzyRpn))
                        .description(StringUtils.isNullOrEmpty(fuzzyRsd)
                                ? new StringType(description, descriptionConfidence)
                                : new StringType(fuzzyRsd))
                        .quantity(quantity)
                        .unitPrice(unitPrice)
                        .unitOfMeasure(new StringType(uom, uomConfidence))
                        .totalPrice(new FloatType(totalPrice))
                        .fullPrice(fullPrice)
                        .productName(name)
                        .brand(brand)
                        .category(category)
                        .size(size)
                        .rewardsGroup(rewardsGroup)
                        .competitorRewardsGroup(competitorRewardsGroup)
                        .upc(upc)
                        .imageUrl(imageUrl)
                        .additionalLines(infoLines)
                        .priceAfterCoupons(priceAfterCoupons)
                        .shippingStatus(shippingStatus)
                        .voided(voided)
                        .probability(probability)
                        .possibleProducts(possibleProductList)
                        .subProducts(subProducts)
                        .sensitive(sensitive)
                        .blinkReceiptBrand(blinkReceiptBrand)
                        .blinkReceiptCategory(blinkReceiptCategory)
                        .extendedFields(extendedFields)
                        .fuelType(fuelType)
                        .descriptionPrefix(descriptionPrefixType)
                        .descriptionPostfix(descriptionPostfixType)
                        .skuPrefix(skuPrefixType)
                        .skuPostfix(skuPostfixType)
                        .attributes(attributes)
                        .sector(sector)
                        .department(department)
                        .majorCategory(majorCategory)
                        .subCategory(subCategory)
                        .itemType(itemType);
            }

            // build runs inside the try, so a failure there is logged and turns into null.
            Product product = productBuilder.build();

            // The summary keeps the OCR product and result next to the built product, so callers
            // can trace it back to both.
            return new ProductSummary()
                    .ocrProduct(ocrProduct)
                    .result(productResult)
                    .product(product);

        } catch (Exception e) {
            // Any exception is logged and the whole product is dropped; both the matching mapper
            // and the sub-product loop skip the null.
            Timberland.e(e);
            return null;
        }
    }
}

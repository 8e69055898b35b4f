/*
 * Converts a list of ProductInfo service records into MailProduct objects, one product per record
 * in input order. Each record's values go through the builder with a fixed confidence of 100 on
 * sku, quantity, price, total price, uom and description, and any nested sub-product list is
 * converted by recursion into the product's subProducts.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.services.ProductInfo;

import java.util.List;

public final class MailProductMapper implements Mapper<List<MailProduct>, List<ProductInfo>> {

    @NonNull
    @Override
    public List<MailProduct> transform(@NonNull List<ProductInfo> productInfoList) {
        // The result list is created before the null check, so a null or empty input returns an
        // empty list, never null.
        List<MailProduct> mailProducts = CollectionUtils.newArrayList();

        if (!CollectionUtils.isNullOrEmpty(productInfoList)) {

            // A second mapper handles the nested lists; the class has no fields, so recursion
            // depth simply follows the nesting depth of subProducts.
            Mapper<List<MailProduct>, List<ProductInfo>> mapper = new MailProductMapper();

            for (ProductInfo productInfo : productInfoList) {

                List<ProductInfo> subProductInfos = productInfo.subProducts();
                List<MailProduct> subProducts = null;
                // An empty sub-product list is treated like null, so such a product gets
                // subProducts null rather than an empty list.
                if (!CollectionUtils.isNullOrEmpty(subProductInfos)) {
                    subProducts = mapper.transform(subProductInfos);
                }

                // Fields without a setter here, such as price2, fuzzyRsd or line, stay at their
                // defaults: 0, null, false, or -1.0 for probability.
                mailProducts.add(
                        MailProduct.newBuilder()
                                .setSku(productInfo.productNumber()).setSkuConfidence(100f)
                                .setSubProducts(subProducts)
                                .setQuantity(productInfo.quantity()).setQuantityConfidence(100f)
                                .setPrice(productInfo.unitPrice()).setPriceConfidence(100f)
                                .setTotalPrice(productInfo.totalPrice()).setTotalPriceConfidence(100f)
                                .setUom(productInfo.uom()).setUomConfidence(100f)
                                .setBrand(productInfo.brandName())
                                .setName(productInfo.productName())
                                .setImageUrl(productInfo.imageUrl())
                                .setCategory(productInfo.category())
                                .setUpc(productInfo.upc())
                                .setSize(productInfo.size())
                                .setRewardsGroup(productInfo.fetchRewardsGroup())
                                .setCompetitorRewardsGroup(productInfo.fetchCompetitorRewardsGroup())
                                .setShippingStatus(productInfo.shippingStatus())
                                .setDescription(productInfo.description()).setDescriptionConfidence(100f)
                                .build()
                );
            }
        }

        return mailProducts;
    }
}

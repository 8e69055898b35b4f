/*
 * Turns the linux service's responses, keyed by integer, into one InvertedText. Responses are
 * tried in the map's iteration order. The first one carrying a non-empty date is returned, with
 * its products and discounts converted by the linux mappers, and later responses are ignored.
 */
package com.microblink;

import androidx.annotation.NonNull;


import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.OcrDiscount;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.services.linux.Discount;
import com.microblink.internal.services.linux.LinuxDiscountMapper;
import com.microblink.internal.services.linux.LinuxProductMapper;
import com.microblink.internal.services.linux.LinuxResponse;
import com.microblink.internal.services.linux.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class InvertedTextLinuxTransformer
        implements Mapper<InvertedText, Map<Integer, LinuxResponse>> {

    /**
     * Created once and reused for every response, while the discount mapper is created anew for
     * each response that has discounts.
     */
    private final LinuxProductMapper productMapper;

    public InvertedTextLinuxTransformer() {
        this.productMapper = new LinuxProductMapper();
    }

    @androidx.annotation.Nullable
    @Override
    public InvertedText transform(@NonNull Map<Integer, LinuxResponse> payload) {
        if (!CollectionUtils.isNullOrEmpty(payload)) {
            for (Map.Entry<Integer, LinuxResponse> entry : payload.entrySet()) {
                final LinuxResponse response = entry.getValue();
                final StringType dateType = response.date();
                final List<Product> inputProducts = response.products();
                final List<OcrProduct> outputProducts = new ArrayList<>();

                if (!CollectionUtils.isNullOrEmpty(inputProducts)) {
                    for (Product product : inputProducts) {
                        // Null entries in the product and discount lists are dropped rather than
                        // mapped.
                        if (product != null) {
                            outputProducts.add(productMapper.transform(product));
                        }
                    }
                }

                final List<Discount> inputCoupons = response.discounts();
                final List<OcrDiscount> outputCoupons = new ArrayList<>();

                if (!CollectionUtils.isNullOrEmpty(inputCoupons)) {
                    Mapper<OcrDiscount, Discount> mapper = new LinuxDiscountMapper();
                    for (Discount coupon : inputCoupons) {
                        if (coupon != null) {
                            outputCoupons.add(mapper.transform(coupon));
                        }
                    }
                }

                // The date check runs after mapping, so products and coupons are built for each
                // response visited, including those then skipped.
                final String date = TypeValueUtils.value(dateType);

                if (!StringUtils.isNullOrEmpty(date)) {
                    return new InvertedText(
                            dateType,
                            response.time(),
                            response.total(),
                            outputProducts,
                            outputCoupons
                    );
                }
            }
        }

        return null;
    }
}

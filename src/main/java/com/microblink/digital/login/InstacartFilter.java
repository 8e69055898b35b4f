/*
 * Filters a merchant set into a new list on each call, changing only Instacart order addresses and
 * passing every other merchant through unchanged.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.digital.Merchant;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Replaces orders@instacart.com with a single Instacart merchant matching all Instacart
 * order addresses and drops orders+&lt;RetailName&gt;@instacart.com merchants.
 */
public final class InstacartFilter implements Callable<List<Merchant>> {

    private static final String INSTACART_ORDERS_SINGLE = "orders@instacart.com";

    private static final String INSTACART_ORDERS = "orders";

    private static final String INSTACART = "@instacart.com";

    public static final Merchant instacartMerchant = new Merchant("Instacart",
            INSTACART_ORDERS + "*" + INSTACART);

    @NonNull
    public final Set<Merchant> merchants;

    public InstacartFilter(@NonNull Set<Merchant> merchants) {
        this.merchants = Objects.requireNonNull(merchants);
    }

    @NonNull
    @Override
    public List<Merchant> call() {
        final List<Merchant> merchantList = new ArrayList<>();
        if (!CollectionUtils.isNullOrEmpty(merchants)) {
            for (Merchant merchant : merchants) {
                String value = merchant.email();
                if (INSTACART_ORDERS_SINGLE.equalsIgnoreCase(merchant.email())) {
                    merchantList.add(instacartMerchant);
                } else if (!(value.length() >= 14 && (INSTACART_ORDERS + "+").equalsIgnoreCase(value.substring(0, 7)) && INSTACART.equalsIgnoreCase(value.substring(value.length() - 14)))) {
                    merchantList.add(merchant);
                }
            }
        }
        return merchantList;
    }

}

/*
 * Holds one shipment parsed by Gson: its status, a link string and its products, each bound to the
 * JSON key in its SerializedName annotation.
 */
package com.microblink.linking.order;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

@Deprecated
public final class AmazonShipment implements Cloneable {

    @SerializedName("status")
    private String status; // shipment status

    @SerializedName("seeAllLink")
    private String seeAllLink; // link to see all shipment products

    @SerializedName("products")
    private List<OrderItem> products; // list of products in shipment

    /**
     * Returns null when the JSON has no products key, so callers must check before iterating.
     */
    @Nullable
    public List<OrderItem> getProducts() {
        return products;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "AmazonShipment{" +
                "status='" + status + '\'' +
                ", seeAllLink='" + seeAllLink + '\'' +
                ", products=" + products +
                '}';
    }

    @Nullable
    public String getSeeAllLink() {
        return seeAllLink;
    }

}

/*
 * Gson-mapped record of one product line tied to a receipt. Every value, price and index included,
 * is held as a String. There are no accessors, so the fields are exposed only through toString.
 */
package com.microblink.internal.services.receipt;

import com.google.gson.annotations.SerializedName;

public final class Product {

    @SerializedName("id")
    private String id;

    @SerializedName("receipt_id")
    private String receiptId;

    @SerializedName("purchased_price")
    private String purchasedPrice;

    @SerializedName("index")
    private String index;

    @Override
    public String toString() {
        // Price and index are printed without quotes, unlike the two ids.
        return "Product{" +
                "id='" + id + '\'' +
                ", receiptId='" + receiptId + '\'' +
                ", purchasedPrice=" + purchasedPrice +
                ", index=" + index +
                '}';
    }
}

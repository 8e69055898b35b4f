/*
 * Holds one result parsed by Gson, with each field bound to the JSON key in its SerializedName
 * annotation, for example raw_html to rawHtml and dateUTC to dateUtc. Object getters return null
 * when their key is absent, and the boolean, long and float fields default to false or zero.
 */
package com.microblink.linking.order;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.Nullable;

import java.util.List;

@Deprecated
public final class AmazonResults {

    /**
     * success is parsed and printed but has no getter, like upc, imageUrl and catNodes, so callers
     * can see these only through toString.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("orders")
    private List<AmazonOrder> orders;

    @SerializedName("aborted")
    private boolean aborted;

    @SerializedName("hasNext")
    private boolean hasNext;

    @SerializedName("error")
    private String error;

    @SerializedName("upc")
    private String upc; // universal product code

    @SerializedName("imgUrl")
    private String imageUrl; // image url

    @SerializedName("catNodes")
    private List<String> catNodes;

    @SerializedName("shipments")
    private List<AmazonShipment> shipments; // list of Shipment

    @SerializedName("raw_html")
    private String rawHtml; // raw html data

    /**
     * Gson reads this as a plain long. A missing key leaves 0, which cannot be told apart from a
     * real value of zero.
     */
    @SerializedName("dateUTC")
    private long dateUtc;

    @SerializedName("total")
    private float total;

    @Nullable
    public List<AmazonOrder> getOrders() {
        return orders;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    @Override
    public String toString() {
        // Prints every field, including the whole raw HTML string and the nested orders and
        // shipments, so the output can be very long.
        return "AmazonResults{" +
                "success=" + success +
                ", orders=" + orders +
                ", aborted=" + aborted +
                ", hasNext=" + hasNext +
                ", error='" + error + '\'' +
                ", upc='" + upc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", catNodes=" + catNodes +
                ", shipments=" + shipments +
                ", rawHtml='" + rawHtml + '\'' +
                ", dateUTC=" + dateUtc +
                ", total=" + total +
                '}';
    }

    public boolean getAborted() {
        return aborted;
    }

    @Nullable
    public List<AmazonShipment> getShipments() {
        return shipments;
    }

    public @Nullable String getError() {
        return error;
    }

    public @Nullable String getRawHtml() {
        return rawHtml;
    }

    public long getDateUtc() {
        return dateUtc;
    }

    public float getTotal() {
        return total;
    }
}

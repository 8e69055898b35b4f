/*
 * Read-only model of one store as decoded by Gson from a lookup response. Gson fills the private
 * fields by their JSON keys, and the class offers getters and no setters, so values come only from
 * deserialization. Text fields and storeTypes are null when their key is absent, while the numeric
 * fields fall back to zero.
 */
package com.microblink.internal.services.store;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Store {

    /**
     * Primitive long, so a missing or null id reads as 0 rather than null, and callers can't tell
     * absence from a real zero.
     */
    @SerializedName("id")
    private long id;

    /**
     * Also primitive, so an absent banner gives 0. The lookup queries in StoreRemoteService take
     * the banner id as the same int type.
     */
    @SerializedName("banner_id")
    private int bannerId;

    @SerializedName("banner_name")
    private String bannerName;

    @SerializedName("merchant_name")
    private String merchantName;

    @SerializedName("category")
    private String category;

    @SerializedName("channel")
    private String channel;

    /**
     * Gson accepts a JSON number or a numeric string such as "123" here. Any other text fails the
     * whole decode, and absence gives 0.
     */
    @SerializedName("store_location_number")
    private int storeLocationNumber;

    @SerializedName("store_phone_number")
    private String storePhoneNumber;

    @SerializedName("store_address")
    private String storeAddress;

    @SerializedName("store_city")
    private String storeCity;

    @SerializedName("store_state")
    private String storeState;

    @SerializedName("store_zip_code")
    private String storeZipCode;

    @SerializedName("store_manager_name")
    private String storeManagerName;

    @SerializedName("store_name")
    private String storeName;

    /**
     * Coordinates are kept as strings, so callers parse them themselves. Each is null when its key
     * is absent.
     */
    @SerializedName("store_latitude")
    private String latitude;

    @SerializedName("store_longitude")
    private String longitude;

    @SerializedName("store_country")
    private String storeCountry;

    @SerializedName("agg_data_id")
    private String aggDataId;

    @SerializedName("google_place_id")
    private String googlePlaceId;

    @SerializedName("yelp_place_id")
    private String yelpPlaceId;

    /**
     * Decoded from a JSON array. The getter returns this same array, so changes a caller makes to
     * it show up in this object.
     */
    @SerializedName("store_types")
    private String[] storeTypes;

    /**
     * Primitive float, so it is 0 when the key is absent or null.
     */
    @SerializedName("score")
    private float score;

    @Nullable
    public String aggDataId() {
        return aggDataId;
    }

    public int bannerId() {
        return bannerId;
    }

    @Nullable
    public String bannerName() {
        return bannerName;
    }

    @Nullable
    public String category() {
        return category;
    }

    @Nullable
    public String channel() {
        return channel;
    }

    @Nullable
    public String googlePlaceId() {
        return googlePlaceId;
    }

    public long id() {
        return id;
    }

    @Nullable
    public String latitude() {
        return latitude;
    }

    @Nullable
    public String longitude() {
        return longitude;
    }

    @Nullable
    public String merchantName() {
        return merchantName;
    }

    public float score() {
        return score;
    }

    @Nullable
    public String storeAddress() {
        return storeAddress;
    }

    @Nullable
    public String storeCity() {
        return storeCity;
    }

    @Nullable
    public String storeCountry() {
        return storeCountry;
    }

    public int storeLocationNumber() {
        return storeLocationNumber;
    }

    @Nullable
    public String storeManagerName() {
        return storeManagerName;
    }

    @Nullable
    public String storeName() {
        return storeName;
    }

    @Nullable
    public String storePhoneNumber() {
        return storePhoneNumber;
    }

    @Nullable
    public String storeState() {
        return storeState;
    }

    @Nullable
    public String[] storeTypes() {
        return storeTypes;
    }

    @Nullable
    public String storeZipCode() {
        return storeZipCode;
    }

    @Override
    public String toString() {
        // Arrays.toString is needed for storeTypes because an array's own toString prints only its
        // type and hash. String fields are quoted and numbers are not, so a null string prints as
        // 'null' inside quotes.
        return "Store{" +
                "id=" + id +
                ", bannerId=" + bannerId +
                ", bannerName='" + bannerName + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", category='" + category + '\'' +
                ", channel='" + channel + '\'' +
                ", storeLocationNumber=" + storeLocationNumber +
                ", storePhoneNumber='" + storePhoneNumber + '\'' +
                ", storeAddress='" + storeAddress + '\'' +
                ", storeCity='" + storeCity + '\'' +
                ", storeState='" + storeState + '\'' +
                ", storeZipCode='" + storeZipCode + '\'' +
                ", storeManagerName='" + storeManagerName + '\'' +
                ", storeName='" + storeName + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", storeCountry='" + storeCountry + '\'' +
                ", aggDataId='" + aggDataId + '\'' +
                ", googlePlaceId='" + googlePlaceId + '\'' +
                ", yelpPlaceId='" + yelpPlaceId + '\'' +
                ", storeTypes=" + Arrays.toString(storeTypes) +
                ", score=" + score +
                '}';
    }

    @Nullable
    public String yelpPlaceId() {
        return yelpPlaceId;
    }
}

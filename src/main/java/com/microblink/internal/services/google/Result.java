/*
 * Holds one place-detail record that Gson fills from JSON, each field bound by @SerializedName to
 * its snake_case key, and exposes it through read-only accessors named after the fields. Nested
 * holders such as Geometry, OpeningHours and Viewport, and the lists of AddressComponents, Photo
 * and Review, are filled in the same Gson pass. Keys missing from the JSON leave object fields
 * null and numeric fields at zero. toString prints every field and hands nested objects to their
 * own toString.
 */
package com.microblink.internal.services.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Result {
    @SerializedName("address_components")
    private List<AddressComponents> addressComponents;
    @SerializedName("adr_address")
    private String adrAddress;
    @SerializedName("formatted_address")
    private String formattedAddress;
    /**
     * The field name differs from its key: formattedNumber holds the value of
     * formatted_phone_number.
     */
    @SerializedName("formatted_phone_number")
    private String formattedNumber;
    @SerializedName("geometry")
    private Geometry geometry;
    @SerializedName("icon")
    private String icon;
    @SerializedName("id")
    private String id;
    @SerializedName("international_phone_number")
    private String internationalPhoneNumber;
    @SerializedName("name")
    private String name;
    @SerializedName("opening_hours")
    private OpeningHours openingHours;
    @SerializedName("photos")
    private List<Photo> photos;
    @SerializedName("place_id")
    private String placeId;
    /**
     * Primitive, so an absent price_level reads as 0 and cannot be told apart from a real level of
     * 0; the same holds for rating and utcOffset below.
     */
    @SerializedName("price_level")
    private int priceLevel;
    @SerializedName("rating")
    private float rating;
    @SerializedName("reference")
    private String reference;
    @SerializedName("reviews")
    private List<Review> reviews;
    @SerializedName("scope")
    private String scope;
    @SerializedName("types")
    private List<String> types;
    @SerializedName("utc_offset")
    private int utcOffset;
    @SerializedName("vicinity")
    private String vicinity;
    @SerializedName("viewport")
    private Viewport viewport;
    @SerializedName("website")
    private String website;

    // @formatter:off
    public List<AddressComponents> addressComponents() {
        // List accessors return the stored list itself, not a copy, so a caller that modifies it
        // changes this Result; the value is null when the key was absent.
        return addressComponents;
    };

    public String adrAddress() {
        return adrAddress;
    };
    public String formattedAddress() {
        return formattedAddress;
    };
    public String formattedNumber() {
        return formattedNumber;
    };

    public Geometry geometry() {
        return geometry;
    };

    public String icon() {
        return icon;
    };

    public String id() {
        return id;
    };

    public String internationalPhoneNumber() {
        return internationalPhoneNumber;
    };

    public String name() {
        return name;
    };

    public OpeningHours openingHours() {
        return openingHours;
    };

    public List<Photo> photos() {
        return photos;
    };

    public String placeId() {
        return placeId;
    };

    public int priceLevel() {
        return priceLevel;
    };

    public float rating() {
        return rating;
    };

    public String reference() {
        return reference;
    };

    public List<Review> reviews() {
        return reviews;
    };

    public String scope() {
        return scope;
    };
    // @formatter:on

    @Override
    public String toString() {
        // Lists and nested objects rely on their own toString, and a null field prints as the text
        // null.
        return "Result{" +
                "formattedAddress='" + formattedAddress + '\'' +
                ", geometry=" + geometry +
                ", icon='" + icon + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", openingHours=" + openingHours +
                ", photos=" + photos +
                ", placeId='" + placeId + '\'' +
                ", rating=" + rating +
                ", reference='" + reference + '\'' +
                ", scope='" + scope + '\'' +
                ", types=" + types +
                ", vicinity='" + vicinity + '\'' +
                ", viewport=" + viewport +
                ", addressComponents=" + addressComponents +
                ", adrAddress='" + adrAddress + '\'' +
                ", formattedNumber='" + formattedNumber + '\'' +
                ", internationalPhoneNumber='" + internationalPhoneNumber + '\'' +
                ", priceLevel=" + priceLevel +
                ", reviews=" + reviews +
                ", utcOffset=" + utcOffset +
                ", website='" + website + '\'' +
                '}';
    }

    // @formatter:off
    public List<String> types() {
        return types;
    };

    public int utcOffset() {
        return utcOffset;
    };

    public String vicinity() {
        return vicinity;
    };

    public Viewport viewport() {
        return viewport;
    };

    public String website() {
        return website;
    };
    // @formatter:on
}

/*
 * Gson model of one business record in a phone search result. Gson fills the private fields by
 * their JSON keys, and the accessors only return them, since there are no setters. A key absent
 * from the JSON leaves its field at the Java default: null for objects and arrays, false for
 * isClosed, 0 for reviewCount and rating.
 */
package com.microblink.internal.services.yelp;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public final class Business {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * The JSON key is_closed maps to this field, read through the lowercase isclosed accessor.
     */
    @SerializedName("is_closed")
    private boolean isClosed;

    @SerializedName("url")
    private String url;

    @SerializedName("review_count")
    private int reviewCount;

    @SerializedName("categories")
    private Category[] categories;

    @SerializedName("rating")
    private double rating;

    @SerializedName("coordinates")
    private Coordinate coordinates;

    @SerializedName("transactions")
    private String[] transactions;

    @SerializedName("price")
    private String price;

    @SerializedName("location")
    private Location location;

    @SerializedName("phone")
    private String phone;

    @SerializedName("display_phone")
    private String displayPhone;

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String imageUrl() {
        return imageUrl;
    }

    public boolean isclosed() {
        return isClosed;
    }

    public String url() {
        return url;
    }

    public int reviewCount() {
        return reviewCount;
    }

    /**
     * Returns the stored array itself, not a copy, so writes by a caller change this object; it is
     * null when the key was absent.
     */
    public Category[] categories() {
        return categories;
    }

    public double rating() {
        return rating;
    }

    public Coordinate coordinates() {
        return coordinates;
    }

    /**
     * Same as categories: the stored array is returned directly and may be null.
     */
    public String[] transactions() {
        return transactions;
    }

    public String price() {
        return price;
    }

    public Location location() {
        return location;
    }

    public String phone() {
        return phone;
    }

    public String displayPhone() {
        return displayPhone;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array instead of throwing, and nested models
        // print through their own toString.
        return "Business{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isClosed=" + isClosed +
                ", url='" + url + '\'' +
                ", reviewCount=" + reviewCount +
                ", categories=" + Arrays.toString(categories) +
                ", rating=" + rating +
                ", coordinates=" + coordinates +
                ", transactions=" + Arrays.toString(transactions) +
                ", price='" + price + '\'' +
                ", location=" + location +
                ", phone='" + phone + '\'' +
                ", displayPhone='" + displayPhone + '\'' +
                '}';
    }
}

/*
 * A mutable holder for one receipt merchant: name, address parts, store number, category list,
 * mall name, Yelp and Google Place ids, and source. Each field has a fluent setter of the same
 * name that assigns it and returns this, so calls can be chained, and a no-argument method that
 * reads it back. equals, hashCode and toString all cover the same twelve fields, so two merchants
 * built with the same values compare equal and hash alike.
 */
package com.microblink;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A receipt {@link Merchant}
 */
public class Merchant {
    /**
     * Kept by reference: neither the setter nor the getter copies the list.
     */
    private ArrayList<String> catTypes;
    private String city;
    private String country;
    private String googlePlaceId;
    private String mallName;
    private String name;
    private String source;
    private String state;
    /**
     * Starts at 0, so a merchant whose store number was never set cannot be told apart from one
     * set to 0.
     */
    private int storeNumber = 0;
    private String street;
    private String yelpId;
    private String zip;

    public Merchant() {
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here and change equals
     * and hashCode. A merchant used as a key in a hash collection must not have its list changed
     * afterwards.
     */
    public Merchant catTypes(ArrayList<String> catTypes) {
        this.catTypes = catTypes;
        return this;
    }

    public Merchant city(String city) {
        this.city = city;
        return this;
    }

    public Merchant country(String country) {
        this.country = country;
        return this;
    }

    /**
     * getClass is compared rather than instanceof, so an instance of a subclass is never equal to
     * a plain Merchant. Each field check is null-safe, and two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Merchant merchant = (Merchant) o;

        // The primitive store number is compared first because it is the cheapest check to reject
        // on.
        if (storeNumber != merchant.storeNumber) return false;
        if (name != null ? !name.equals(merchant.name) : merchant.name != null) return false;
        if (street != null ? !street.equals(merchant.street) : merchant.street != null)
            return false;
        if (city != null ? !city.equals(merchant.city) : merchant.city != null) return false;
        if (state != null ? !state.equals(merchant.state) : merchant.state != null) return false;
        if (zip != null ? !zip.equals(merchant.zip) : merchant.zip != null) return false;
        if (country != null ? !country.equals(merchant.country) : merchant.country != null)
            return false;
        // ArrayList equality compares elements in order, so the same categories in a different
        // order make the merchants unequal.
        if (catTypes != null ? !catTypes.equals(merchant.catTypes) : merchant.catTypes != null)
            return false;
        if (mallName != null ? !mallName.equals(merchant.mallName) : merchant.mallName != null)
            return false;
        if (yelpId != null ? !yelpId.equals(merchant.yelpId) : merchant.yelpId != null)
            return false;
        if (googlePlaceId != null ? !googlePlaceId.equals(merchant.googlePlaceId) : merchant.googlePlaceId != null)
            return false;
        return source != null ? source.equals(merchant.source) : merchant.source == null;
    }

    public Merchant googlePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
        return this;
    }

    /**
     * Folds the fields in a fixed order with the usual multiplier of 31, and a null field counts
     * as 0. For example, with only name "a" set, the start is 97 and each of the eleven later
     * steps multiplies by 31 and adds 0, giving 97 times 31 to the eleventh power in wrapped int
     * arithmetic.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + storeNumber;
        result = 31 * result + (catTypes != null ? catTypes.hashCode() : 0);
        result = 31 * result + (mallName != null ? mallName.hashCode() : 0);
        result = 31 * result + (yelpId != null ? yelpId.hashCode() : 0);
        result = 31 * result + (googlePlaceId != null ? googlePlaceId.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }

    public Merchant mallName(String mallName) {
        this.mallName = mallName;
        return this;
    }

    public Merchant name(String name) {
        this.name = name;
        return this;
    }

    public Merchant source(String source) {
        this.source = source;
        return this;
    }

    public Merchant state(String state) {
        this.state = state;
        return this;
    }

    public Merchant storeNumber(int storeNumber) {
        this.storeNumber = storeNumber;
        return this;
    }

    public Merchant street(String street) {
        this.street = street;
        return this;
    }

    /**
     * String fields are wrapped in single quotes and an unset one prints as 'null'. The store
     * number and the list print unquoted.
     */
    @NonNull
    @Override
    public String toString() {
        return "Merchant{" +
                "name='" + name + '\'' +
                ", street='" + street + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zip='" + zip + '\'' +
                ", country='" + country + '\'' +
                ", storeNumber=" + storeNumber +
                ", catTypes=" + catTypes +
                ", mallName='" + mallName + '\'' +
                ", yelpId='" + yelpId + '\'' +
                ", googlePlaceId='" + googlePlaceId + '\'' +
                ", source='" + source + '\'' +
                '}';
    }

    public Merchant yelpId(String yelpId) {
        this.yelpId = yelpId;
        return this;
    }

    public Merchant zip(String zip) {
        this.zip = zip;
        return this;
    }

    /**
     * Returns the stored list itself, so a caller who changes it also changes this merchant.
     */
    public ArrayList<String> catTypes() {
        return catTypes;
    }

    public String city() {
        return city;
    }

    public String country() {
        return country;
    }

    public String googlePlaceId() {
        return googlePlaceId;
    }

    public String mallName() {
        return mallName;
    }

    public String name() {
        return name;
    }

    public String source() {
        return source;
    }

    public String state() {
        return state;
    }

    public int storeNumber() {
        return storeNumber;
    }

    public String street() {
        return street;
    }

    public String yelpId() {
        return yelpId;
    }

    public String zip() {
        return zip;
    }
}

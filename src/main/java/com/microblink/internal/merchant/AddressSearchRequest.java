/*
 * Fluent request object for an address search. Each setter stores one field and returns this, so
 * calls can be chained, and getters with the same names read the fields back. Nothing is
 * validated.
 */
package com.microblink.internal.merchant;

import com.microblink.internal.Location;

public class AddressSearchRequest {

    private String apiKey;
    private String city;
    private Location location;
    /**
     * Stays 0 when radius(int) is never called. Unset strings and the location stay null.
     */
    private int radius;
    private String state;
    private String street;
    private String zip;

    /**
     * Setters overwrite the field, so calling one twice keeps the last value.
     */
    public AddressSearchRequest apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public AddressSearchRequest city(String city) {
        this.city = city;
        return this;
    }

    public Location location() {
        return this.location;
    }

    public int radius() {
        return this.radius;
    }

    public AddressSearchRequest state(String state) {
        this.state = state;
        return this;
    }

    public AddressSearchRequest street(String street) {
        this.street = street;
        return this;
    }

    public AddressSearchRequest zip(String zip) {
        this.zip = zip;
        return this;
    }

    public String apiKey() {
        return apiKey;
    }

    public String city() {
        return city;
    }

    public AddressSearchRequest location(Location location) {
        this.location = location;
        return this;
    }

    public AddressSearchRequest radius(int radius) {
        this.radius = radius;
        return this;
    }

    public String state() {
        return state;
    }

    public String street() {
        return street;
    }

    public String zip() {
        return zip;
    }
}

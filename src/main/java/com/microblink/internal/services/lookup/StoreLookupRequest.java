package com.microblink.internal.services.lookup;

import androidx.annotation.NonNull;

import com.microblink.internal.Location;
import com.microblink.internal.phone.PhoneNumber;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Request to look up a store.
 */
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class StoreLookupRequest {

    // A default of 0 is sent as the banner id when none is set.
    private int bannerId = 0;
    private String apiKey;
    private PhoneNumber phoneNumber;
    private String storeNumber;
    // A default of 0 when unset.
    private int radius;
    private String address;
    private Location location;
    private String rank;
    private String type;
    private String name;

    @Nullable
    private String city;
    @Nullable
    private String state;
    @Nullable
    private ArrayList<String> rawResults;

    /**
     * Constructs StoreLookupRequest.
     */
    public StoreLookupRequest() {

    }

    /**
     * Copy constructor.
     * @param request to be copied.
     */
    public StoreLookupRequest(@NonNull StoreLookupRequest request) {
        // This is a shallow copy: fields are assigned, not cloned.
        this.apiKey = request.apiKey;
        this.phoneNumber = request.phoneNumber;
        this.storeNumber = request.storeNumber;
        this.address = request.address;
        this.radius = request.radius;
        this.bannerId = request.bannerId;
        this.location = request.location;
        this.rank = request.rank;
        this.type = request.type;
        this.name = request.name;
        // The rawResults list is shared with the source request, so changes to the list show in
        // both copies.
        this.rawResults = request.rawResults;
        this.state = request.state;
        this.city = request.city;
    }

    /**
     * Adds address to request.
     *
     * @param address address string
     * @return Service builder
     */
    public StoreLookupRequest address(String address) {
        this.address = address;
        return this;
    }

    public String address() {
        return address;
    }

    /**
     * Adds api key to request.
     *
     * @param apiKey key
     * @return Service builder
     */
    public StoreLookupRequest apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public String apiKey() {
        return apiKey;
    }

    /**
     * Adds banner id to request.
     *
     * @param bannerId banner id.
     * @return Service builder
     */
    public StoreLookupRequest bannerId(int bannerId) {
        // Setters return this so calls can be chained when building a request.
        this.bannerId = bannerId;
        return this;
    }

    public int bannerId() {
        return bannerId;
    }

    /**
     * Adds city to request.
     *
     * @param city city.
     * @return Service builder
     */
    public StoreLookupRequest city(@Nullable String city) {
        this.city = city;
        return this;
    }


    @Nullable
    public String city() {
        return city;
    }



    /**
     * Sets location value.
     *
     * @param location Location.
     * @return Store lookup request builder.
     */
    public StoreLookupRequest location(Location location) {
        this.location = location;
        return this;
    }

    public Location location() {
        return location;
    }

    public StoreLookupRequest name(String name) {
        this.name = name;
        return this;
    }

    public String name() {
        return name;
    }

    /**
     * Set phone number.
     *
     * @param phoneNumber Phone number.
     * @return Store lookup request.
     */
    public StoreLookupRequest phoneNumber(PhoneNumber phoneNumber) {
        // The raw phone number is kept here. Formatting happens in the lookup service, not in this
        // request.
        this.phoneNumber = phoneNumber;
        return this;
    }

    public PhoneNumber phoneNumber() {
        return phoneNumber;
    }

    /**
     * Sets radius value.
     *
     * @param radius Radius
     * @return Store lookup request builder.
     */
    public StoreLookupRequest radius(int radius) {
        this.radius = radius;
        return this;
    }

    public int radius() {
        return radius;
    }

    /**
     * Rank.
     *
     * @param rank rank
     * @return Store lookup request builder.
     */
    public StoreLookupRequest rank(String rank) {
        this.rank = rank;
        return this;
    }

    public String rank() {
        return rank;
    }
    /**
     * Raw results.
     *
     * @param rawResults Raw results
     * @return Store lookup request builder.
     */
    public StoreLookupRequest rawResults(ArrayList<String> rawResults) {
        this.rawResults = rawResults;
        return this;
    }

    @Nullable
    public ArrayList<String> rawResults() {
        return rawResults;
    }


    /**
     * Set state of the store, if available.
     * @param state for the lookup.
     * @return Store lookup request builder.
     */
    public StoreLookupRequest state(@Nullable String state) {
        this.state = state;
        return this;
    }


    @Nullable
    public String state() {
        return state;
    }


    /**
     * Set store number.
     *
     * @param storeNumber store number.
     * @return Store lookup request builder.
     */
    public StoreLookupRequest storeNumber(String storeNumber) {
        this.storeNumber = storeNumber;
        return this;
    }


    public String storeNumber() {
        return storeNumber;
    }

    /**
     * Sets store type, if available.
     * @param type for the lookup.
     * @return Store lookup request builder.
     */
    public StoreLookupRequest type(String type) {
        this.type = type;
        return this;
    }


    public String type() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        // The api key is included in this text, so anything that prints a request also prints its
        // key.
        return "StoreLookupRequest{" +
                "apiKey='" + apiKey + '\'' +
                ", phoneNumber=" + phoneNumber +
                ", storeNumber='" + storeNumber + '\'' +
                ", radius=" + radius +
                ", address='" + address + '\'' +
                ", bannerId=" + bannerId +
                ", location=" + location +
                ", rank='" + rank + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", rawResults=" + rawResults +
                '}';
    }
}

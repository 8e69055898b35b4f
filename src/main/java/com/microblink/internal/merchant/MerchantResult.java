/*
 * Holds one merchant match as mutable public fields: the store name, postal address parts, ids
 * from lookup services, category types, confidence scores and a source tag naming the lookup that
 * produced it. Coordinators store an instance once a validator accepts it, and validators read its
 * name, city, state, zip and source. address() joins the non-empty address parts into one line,
 * and fuelType() checks the two fuel-match fields. equals and hashCode cover the same subset of
 * fields, so instances can be compared or used as hash keys.
 */
package com.microblink.internal.merchant;

import android.text.TextUtils;

import androidx.annotation.StringDef;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class MerchantResult {

    /**
     * Source tag values: the Yelp mapper sets source to YELP, and the invalid-stores validator
     * compares source to PHONE, ignoring case.
     */
    public static final String YELP = "YELP";

    public static final String ABN = "ABN";

    public static final String GOOGLE = "GOOGLE";

    public static final String CSV = "CSV";

    public static final String PHONE = "PHONE";

    public static final String LOGO = "LOGO";

    public static final String CANDIDATE_LOOKUP = "CANDIDATE LOOKUP";

    public static final String LONG_TAIL_MERCHANT_LOOKUP = "LONG TAIL MERCHANT LOOKUP";

    public static final String COUNTRY_SPECIFIC_LOOKUP = "COUNTRY LOOKUP";

    /**
     * Marks a banner id as unset; fuelType() reads merchantMatchBannerIdIfFuel equal to this value
     * as no fuel match.
     */
    public static final int INVALID_BANNER_ID = -1;

    /**
     * Retained only in source code, so it lists the allowed source strings for tooling but has no
     * effect at runtime.
     */
    @SuppressWarnings("unused")
    @StringDef({
            YELP, ABN, GOOGLE, CSV, PHONE, LONG_TAIL_MERCHANT_LOOKUP, CANDIDATE_LOOKUP, COUNTRY_SPECIFIC_LOOKUP, CANDIDATE_FOR_PHONE_LOOKUP
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Source {}

    public static final String CANDIDATE_FOR_PHONE_LOOKUP = "CANDIDATE FOR PHONE LOOKUP";

    @Nullable
    public String name;

    @Nullable
    public String street;

    @Nullable
    public String city;

    @Nullable
    public String state;

    @Nullable
    public String zip;

    @Nullable
    public String country;

    public int storeNumber = 0;

    /**
     * Starts at -1, the same value as INVALID_BANNER_ID, until a lookup fills it.
     */
    public int bannerId = -1;

    @Nullable
    public ArrayList<String> catTypes;

    @Nullable
    public String mallName;

    @Nullable
    public String yelpId;

    @Nullable
    public String googleVicinity;

    @Nullable
    public String googlePlaceId;

    @Nullable
    public String googleFormattedAddress;

    public boolean rawMatch = false;

    public float confidence;

    @Nullable
    public String channel;

    public float channelConfidence;

    @Nullable
    public String source = null;

    @Nullable
    public String merchantMatchNameIfFuel;

    /**
     * Stays INVALID_BANNER_ID unless a fuel match sets it; together with merchantMatchNameIfFuel
     * it decides what fuelType() returns.
     */
    public int merchantMatchBannerIdIfFuel = INVALID_BANNER_ID;

    /**
     * Leaves out the two fuel-match fields; a null string field is printed as null inside quotes.
     */
    @Override
    public String toString() {
        return "MerchantResult{" +
                "name='" + name + '\'' +
                ", street='" + street + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zip='" + zip + '\'' +
                ", country='" + country + '\'' +
                ", storeNumber=" + storeNumber +
                ", bannerId=" + bannerId +
                ", catTypes=" + catTypes +
                ", mallName='" + mallName + '\'' +
                ", yelpId='" + yelpId + '\'' +
                ", googleVicinity='" + googleVicinity + '\'' +
                ", googlePlaceId='" + googlePlaceId + '\'' +
                ", googleFormattedAddress='" + googleFormattedAddress + '\'' +
                ", rawMatch=" + rawMatch +
                ", confidence=" + confidence +
                ", channel='" + channel + '\'' +
                ", channelConfidence=" + channelConfidence +
                ", source='" + source + '\'' +
                '}';
    }

    /**
     * Joins street, city, state and zip, in that order, with single spaces and skips parts that
     * are null or empty; country and mall name are never included. For example, an empty street,
     * city "X", state "Y" and a null zip give "X Y". When all four parts are null or empty, the
     * list stays empty and null is returned rather than an empty string.
     */
    @Nullable
    public String address() {
        final List<String> addressTypes = CollectionUtils.newArrayList(new String[0]);
        if (!StringUtils.isNullOrEmpty(street)) addressTypes.add(street);
        if (!StringUtils.isNullOrEmpty(city)) addressTypes.add(city);
        if (!StringUtils.isNullOrEmpty(state)) addressTypes.add(state);
        if (!StringUtils.isNullOrEmpty(zip)) addressTypes.add(zip);
        return !CollectionUtils.isNullOrEmpty(addressTypes) ? TextUtils.join(" ", addressTypes) : null;
    }

    /**
     * True only when both fuel fields are set: a banner id other than -1 and a non-empty name. A
     * name with banner id -1 gives false, and so does banner id 7 with an empty name.
     */
    public boolean fuelType() {
        return merchantMatchBannerIdIfFuel != MerchantResult.INVALID_BANNER_ID && !StringUtils.isNullOrEmpty(merchantMatchNameIfFuel);
    }

    /**
     * Compares the name, address, store, banner, category, id, rawMatch, confidence and source
     * fields. channel, channelConfidence and the two fuel-match fields are ignored, so results
     * that differ only in those are equal. Float.compare treats 0.0f and -0.0f as different and
     * treats NaN as equal to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MerchantResult that = (MerchantResult) o;

        if (storeNumber != that.storeNumber) return false;
        if (bannerId != that.bannerId) return false;
        if (rawMatch != that.rawMatch) return false;
        if (Float.compare(that.confidence, confidence) != 0) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (street != null ? !street.equals(that.street) : that.street != null) return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if (zip != null ? !zip.equals(that.zip) : that.zip != null) return false;
        if (country != null ? !country.equals(that.country) : that.country != null) return false;
        if (catTypes != null ? !catTypes.equals(that.catTypes) : that.catTypes != null) return false;
        if (mallName != null ? !mallName.equals(that.mallName) : that.mallName != null) return false;
        if (yelpId != null ? !yelpId.equals(that.yelpId) : that.yelpId != null) return false;
        if (googleVicinity != null ? !googleVicinity.equals(that.googleVicinity) : that.googleVicinity != null)
            return false;
        if (googlePlaceId != null ? !googlePlaceId.equals(that.googlePlaceId) : that.googlePlaceId != null)
            return false;
        if (googleFormattedAddress != null ? !googleFormattedAddress.equals(that.googleFormattedAddress) : that.googleFormattedAddress != null)
            return false;
        return source != null ? source.equals(that.source) : that.source == null;

    }

    /**
     * Folds in the same fields that equals compares, one at a time with the usual multiply-by-31
     * step and 0 for a null field, so equal results always get equal hashes.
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
        result = 31 * result + bannerId;
        result = 31 * result + (catTypes != null ? catTypes.hashCode() : 0);
        result = 31 * result + (mallName != null ? mallName.hashCode() : 0);
        result = 31 * result + (yelpId != null ? yelpId.hashCode() : 0);
        result = 31 * result + (googleVicinity != null ? googleVicinity.hashCode() : 0);
        result = 31 * result + (googlePlaceId != null ? googlePlaceId.hashCode() : 0);
        result = 31 * result + (googleFormattedAddress != null ? googleFormattedAddress.hashCode() : 0);
        result = 31 * result + (rawMatch ? 1 : 0);
        // -0.0f compares equal to +0.0f here, so both add 0; any other confidence adds its float
        // bits.
        result = 31 * result + (confidence != +0.0f ? Float.floatToIntBits(confidence) : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }
}

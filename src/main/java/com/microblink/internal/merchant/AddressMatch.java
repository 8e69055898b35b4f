/*
 * Value holder for a street, city and state plus a zip, built from OCR output and compared field
 * by field. In equals, a null field matches only another null. hashCode folds the four fields in
 * order, multiplying the running total by 31 before adding each field's hash, with 0 for null. As
 * a result, two matches with the same four values always produce the same hash.
 */
package com.microblink.internal.merchant;

public class AddressMatch {

    private String street;
    private String city;
    private String state;
    private String zip;

    public AddressMatch(String street,
                        String city,
                        String state,
                        String zip) {
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public String city() { return this.city; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals an AddressMatch.
        if (o == null || getClass() != o.getClass()) return false;

        AddressMatch that = (AddressMatch) o;

        if (street != null ? !street.equals(that.street) : that.street != null)
            return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (state != null ? !state.equals(that.state) : that.state != null)
            return false;
        return zip != null ? zip.equals(that.zip) : that.zip == null;
    }

    @Override
    public int hashCode() {
        int result = street != null ? street.hashCode() : 0;
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        return result;
    }

    public String state() {
        return this.state;
    }

    public String street() {
        return this.street;
    }

    public String zip() {
        return this.zip;
    }
}

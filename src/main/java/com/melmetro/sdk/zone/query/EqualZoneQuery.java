/*
 * Matches a zone whose attribute, read as a String, equals one fixed value. The id "name=value" is
 * the basis of equality, hashing and ordering against any other ZoneQuery.
 */
package com.melmetro.sdk.zone.query;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melmetro.sdk.zone.Zone;

import java.util.Locale;

/**
 * {@link ZoneQuery} that tests for a simple equality between a zone attribute and a constant.
 * @hide
 */
class EqualZoneQuery extends ZoneQuery {
    private final String id;
    private final String attributeName;
    private final String value;

    public EqualZoneQuery(String attributeName, String value) {
        if (TextUtils.isEmpty(attributeName)) {
            throw new IllegalArgumentException("'attributeName' can not be empty");
        }
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("'value' can not be empty");
        }

        this.attributeName = attributeName;
        this.value = value;
        // Locale.US keeps formatting independent of the device locale; name "city" and value
        // "Paris" give the id "city=Paris".
        this.id = String.format(Locale.US, "%1$s=%2$s", attributeName, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EqualZoneQuery)) return false;
        // Equality is decided by the id string.
        return this.id.equals(((EqualZoneQuery) obj).id);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public boolean isValid(@NonNull Zone zone) {
        // An attribute stored as something other than a String makes this cast throw
        // ClassCastException; a missing attribute gives null, and the query then fails.
        String value = (String) zone.getAttribute(attributeName);
        return value != null && value.equals(this.value);
    }

    @Override
    public int compareTo(ZoneQuery query) {
        return this.id.compareTo(query.getId());
    }
}

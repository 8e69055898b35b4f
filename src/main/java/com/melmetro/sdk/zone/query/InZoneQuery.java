/*
 * Matches a zone whose String attribute is one of a fixed set of values. The values are sorted
 * before the id is built, so the same set given in any order yields the same id. That id decides
 * equals, hashCode and compareTo.
 */
package com.melmetro.sdk.zone.query;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melmetro.sdk.zone.Zone;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link ZoneQuery} that tests for membership between a zone attribute and a list of values.
 * @hide
 */
class InZoneQuery extends ZoneQuery {
    private final String id;
    private final String attributeName;
    private final List<String> values;

    public InZoneQuery(String attributeName, String[] values) {
        if (TextUtils.isEmpty(attributeName)) {
            throw new IllegalArgumentException("'attributeName' can not be empty");
        }
        // A null or zero-length array is rejected. Duplicates are kept, so {"a","a"} gives a
        // different id from {"a"}.
        if (values == null || values.length <= 0) {
            throw new IllegalArgumentException("'values' can not be empty");
        }

        this.attributeName = attributeName;
        this.values = Arrays.asList(values);
        // Arrays.asList is backed by the caller's array, so this sort also reorders that array;
        // for name "city" and values {"b","a"} the id is "city IN(a,b)".
        Collections.sort(this.values);

        StringBuilder builder = new StringBuilder(attributeName);
        builder.append(" IN(");
        for (int i = 0; i < this.values.size(); i++) {
            builder.append(this.values.get(i));
            if (i < this.values.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(")");

        this.id = builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InZoneQuery)) return false;
        // Equality is decided by the id string, which lists the sorted values.
        return this.id.equals(((InZoneQuery) obj).id);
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
        String value = (String) zone.getAttribute(attributeName);
        // Lookup is a linear equals scan over the sorted list, and a missing attribute never
        // matches.
        return value != null && this.values.contains(value);
    }

    @Override
    public int compareTo(ZoneQuery query) {
        return this.id.compareTo(query.getId());
    }
}

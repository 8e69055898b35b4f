/*
 * Matches a zone only when every clause query matches it. The id is built by sorting the clauses
 * by id and joining them with " AND ", so it does not depend on clause order. The id drives
 * equals, hashCode and compareTo, so two instances built from the same clauses in any order are
 * equal.
 */
package com.melmetro.sdk.zone.query;

import androidx.annotation.NonNull;

import com.melmetro.sdk.zone.Zone;

import java.util.Collections;
import java.util.List;

/**
 * {@link ZoneQuery} that combines several queries with boolean <code>AND</code>.
 * @hide
 */
class AndZoneQuery extends ZoneQuery {
    private final String id;
    private final List<ZoneQuery> clauses;

    public AndZoneQuery(List<ZoneQuery> clauses) {
        if (clauses == null || clauses.size() <= 0) {
            throw new IllegalArgumentException("'attributeName' can not be empty");
        }

        this.clauses = clauses;
        // Sorts the caller's list itself, using each clause's compareTo; for clauses "b=2" and
        // "a=1" the id becomes "a=1 AND b=2".
        Collections.sort(this.clauses);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.clauses.size(); i++) {
            builder.append(this.clauses.get(i).getId());
            if (i < this.clauses.size() - 1) {
                builder.append(" AND ");
            }
        }

        this.id = builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AndZoneQuery)) return false;
        // Equality is decided by the id string.
        return this.id.equals(((AndZoneQuery) obj).id);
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
        for (ZoneQuery query : this.clauses) {
            // Stops at the first clause that fails, checking clauses in sorted id order.
            if (!query.isValid(zone)) return false;
        }

        return true;
    }

    @Override
    public int compareTo(ZoneQuery query) {
        return this.id.compareTo(query.getId());
    }
}

package com.melmetro.sdk.zone.query;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melmetro.sdk.zone.Zone;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Defines a query that can be performed on a {@link com.melmetro.sdk.zone.Zone}'s
 * attributes. A {@link ZoneQuery} defines logical clauses and returns true or false depending
 * on whether the clauses match an instance's attributes.
 *
 * This parser supports only a subset of SQL query syntax. It supports <code>AND</code> but does not
 * support <code>OR</code> or parentheses.
 * @pubapi
 */
public abstract class ZoneQuery implements Comparable<ZoneQuery> {
    /**
     * {@link Pattern} for detecting a boolean <code>AND</code> statement.
     */
    private static final Pattern AND = Pattern.compile("\\s+and\\s+", Pattern.CASE_INSENSITIVE);

    /**
     * {@link Pattern} for detecting a <code>IN()</code> statement.
     */
    private static final Pattern IN = Pattern.compile("in\\s*\\(", Pattern.CASE_INSENSITIVE);

    /**
     * {@link Pattern} for detecting a comma-separated section of a <code>IN()</code> statement.
     */
    private static final Pattern COMMA = Pattern.compile(",\\s*");

    /**
     * Returned when no query was specified. This will always match a zone. This is a
     * {@link ZoneQuery} that will never return false, regardless of which instance it is evaluated
     * against.
     * @pubapi
     */
    public static final ZoneQuery ALWAYS_TRUE = new ZoneQuery() {
        private final String id = "true";

        @Override
        public boolean equals(Object obj) {
            // Any ZoneQuery whose id is "true" counts as equal, not only this instance.
            return obj instanceof ZoneQuery && this.id.equals(((ZoneQuery) obj).getId());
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
            return true;
        }

        @Override
        public int compareTo(ZoneQuery query) {
            return this.id.compareTo(query.getId());
        }
    };

    /**
     * Returned when the query String is invalid. This will never match a zone.
     * This {@link ZoneQuery} will always return false, regardless of which {@link Zone}
     * instance it is evaluated against.
     * @pubapi
     */
    public static final ZoneQuery NEVER_TRUE = new ZoneQuery() {
        private final String id = "false";

        @Override
        public boolean equals(Object obj) {
            // Any ZoneQuery whose id is "false" counts as equal, not only this instance.
            return obj instanceof ZoneQuery && this.id.equals(((ZoneQuery) obj).getId());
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
            return false;
        }

        @Override
        public int compareTo(ZoneQuery query) {
            return this.id.compareTo(query.getId());
        }
    };

    /**
     * Parses a query String into a {@link ZoneQuery}. Only queries with the <code>AND</code>
     * boolean operator are supported. Queries containing parentheses or the
     * <code>OR</code> operator are not supported.
     * @param query The query string to parse.
     * @return {@link ZoneQuery#ALWAYS_TRUE} if the query is null or empty,
     * {@link ZoneQuery#NEVER_TRUE} if it is invalid.
     * @pubapi
     */
    @NonNull
    public static ZoneQuery parse(@Nullable String query) {
        // Null and empty queries match everything rather than nothing.
        if (TextUtils.isEmpty(query)) {
            return ZoneQuery.ALWAYS_TRUE;
        }

        // The pattern needs whitespace on both sides of "and", so "a=1 and b=2" splits into
        // two clauses; each part is parsed recursively and may itself be NEVER_TRUE, which makes
        // the whole AND fail.
        String[] clauses = AND.split(query);
        if (clauses.length > 1) {
            List<ZoneQuery> subClauses = new ArrayList<>();
            for (String clause : clauses) {
                ZoneQuery subClause = ZoneQuery.parse(clause.trim());
                subClauses.add(subClause);
            }
            return new AndZoneQuery(subClauses);
        }
        else if (query.contains("=")) {
            // Only the first two parts are used, so "a=b=c" keeps "a" and "b"; "a=" yields one
            // part and is reported as never matching.
            clauses = query.split("=");
            // Empty name or value after trimming would make the constructor throw
            // IllegalArgumentException, so NEVER_TRUE is returned instead.
            if (clauses.length < 2 || clauses[0].trim().isEmpty() || clauses[1].trim().isEmpty()) {
                return ZoneQuery.NEVER_TRUE;
            }
            return new EqualZoneQuery(clauses[0].trim(), clauses[1].trim());
        }

        // The equality check runs first, so a query with "=" is never treated as IN even if it
        // contains "in(".
        clauses = IN.split(query);
        if (clauses.length > 1) {
            // The last character must be the closing parenthesis; otherwise the query is invalid.
            String rightClause = clauses[1].trim();
            if (!rightClause.endsWith(")")) {
                return ZoneQuery.NEVER_TRUE;
            }
            // Drop the closing parenthesis.
            rightClause = rightClause.trim().substring(0, rightClause.length() - 1);

            // For "dept IN(a, b)" the right side "a, b)" becomes "a, b" and splits into "a" and
            // "b".
            String[] values = COMMA.split(rightClause);
            for (int i = 0; i < values.length; i++) {
                values[i] = values[i].trim();
            }

            return new InZoneQuery(clauses[0].trim(), values);
        }

        // Anything that is neither AND, equality nor IN is reported as never matching.
        return ZoneQuery.NEVER_TRUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract boolean equals(Object obj);

    /**
     * @return A stable identifier which can be used to cache the parsed query.
     * Two queries with equal identifier should evaluate to the same result for the
     * same Zone instance.
     * @pubapi
     */
    public abstract String getId();

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract int hashCode();

    /**
     * Evaluates the query clauses against a {@link com.melmetro.sdk.zone.Zone}
     * instance's attributes.
     * @param zone The {@link com.melmetro.sdk.zone.Zone} whose attributes are evaluated.
     * Cannot be null.
     * @return True if the query clauses evaluate to true
     * @pubapi
     */
    public abstract boolean isValid(@NonNull Zone zone);
}

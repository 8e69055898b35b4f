package com.microblink;

import com.microblink.core.Product;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A simple search result that contains {@link #targetMatches}.
 */
public final class SearchTargetResult
        implements RecognizerResult {

    /**
     * List of target products that this {@link SearchTargetResult} found.
     */
    private final List<Product> targetMatches;

    /**
     * Stored as passed, with no copy and no null check. targetMatches() may therefore return null
     * or a list the caller still changes.
     */
    public SearchTargetResult(List<Product> targetMatches) {
        this.targetMatches = targetMatches;
    }

    /**
     * Create the {@link SearchTargetResult}.
     *
     * @param targetMatches List of target products found.
     * @return New instance of the {@link SearchTargetResult}.
     */
    public static SearchTargetResult create(List<Product> targetMatches) {
        // Same as the constructor.
        return new SearchTargetResult(targetMatches);
    }

    /**
     * List of targeted search results, possibly {@code null}.
     *
     * @return List of targeted search results, possibly {@code null}.
     */
    @Nullable
    public List<Product> targetMatches() {
        return targetMatches;
    }

    @Override
    public String toString() {
        return "SearchTargetResult{" +
                "targetMatches=" + targetMatches +
                '}';
    }
}

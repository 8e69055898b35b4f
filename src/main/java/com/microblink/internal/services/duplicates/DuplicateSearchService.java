/*
 * Runs a duplicate search for the given parameters; the result is declared non-null.
 */
package com.microblink.internal.services.duplicates;

import androidx.annotation.NonNull;

public interface DuplicateSearchService {
    @NonNull
    DuplicateSearchResponse execute(@NonNull SearchParameters parameters);
}

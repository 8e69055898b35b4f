/*
 * Thin facade that forwards summary uploads to a SummaryService, by default SummaryServiceImpl.
 * The only public constructor uses that default, so the service can't be swapped from outside.
 */
package com.microblink.internal.services.summary;

import androidx.annotation.NonNull;

import com.microblink.OnCompleteListener;

public final class SummaryRepository {

    private final SummaryService service;

    public SummaryRepository() {
        this(new SummaryServiceImpl());
    }

    @NonNull
    public SummaryRepository summary(@NonNull final SummaryModel model, @NonNull final OnCompleteListener<String> onCompleteListener) {
        service.summary(model, onCompleteListener);
        // Returning this allows chaining. With the default service the call is enqueued, so this
        // returns before the upload finishes.
        return this;
    }

    private SummaryRepository(@NonNull final SummaryService service) {
        this.service = service;
    }
}

/*
 * Wraps a PromotionService so that promotion debug and qualification requests run on an Executor
 * the caller supplies and come back as Play Services Tasks. Each method fills in its optional
 * inputs before calling the service. debug replaces null or empty fields and receipt id with empty
 * values. qualified turns slugs into strings, filters activations and unwraps typed values into a
 * PromotionQuery. The public constructor uses PromotionServiceImpl.
 */
package com.microblink.internal.services;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.BlinkReceiptSdk;
import com.microblink.Slug;
import com.microblink.core.Activation;
import com.microblink.core.DateTime;
import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.core.internal.services.ActivationFilter;
import com.microblink.core.internal.services.PromotionQuery;
import com.microblink.core.internal.services.PromotionService;
import com.microblink.core.internal.services.PromotionServiceImpl;
import com.microblink.core.internal.services.Promotions;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class PromotionRepository {

    @NonNull
    private final PromotionService service;

    public PromotionRepository() {
        this(new PromotionServiceImpl());
    }

    private PromotionRepository(@NonNull PromotionService service) {
        this.service = service;
    }

    @NonNull
    public Task<String> debug(@NonNull Executor executor, @NonNull Promotions request) {
        // Fields and id are read on the calling thread when debug is invoked; only the service
        // call runs later on the executor.
        final Map<String, String> debugFields = request.fields();
        final String receiptId = request.id();
        return Tasks.call(executor, () ->
                service.debug(
                        request.code(),
                        CollectionUtils.isNullOrEmpty(debugFields) ? new HashMap<>() : debugFields,
                        request,
                        StringUtils.isNullOrEmpty(receiptId) ? "" : receiptId,
                        request.duration()
                ));
    }

    @NonNull
    public Task<Promotions> qualified(@NonNull Executor executor,
                                      @NonNull String id,
                                      @Nullable DateTime purchaseDate,
                                      @Nullable StringType number,
                                      int numberOfItems,
                                      @Nullable StringType city,
                                      @Nullable StringType state,
                                      @Nullable FloatType min,
                                      @Nullable FloatType max,
                                      @Nullable List<Product> items,
                                      @Nullable List<Slug> slugs,
                                      @Nullable List<Activation> activations,
                                      boolean testLocation) {
        return Tasks.call(executor, () -> {
            // Stays null when slugs is null or empty, and SlugMapper is not invoked in that case.
            final List<String> parsedSlugs = !CollectionUtils.isNullOrEmpty(slugs) ? new SlugMapper().transform(slugs) : null;
            final List<Activation> nonExpiredActivations;
            if (!CollectionUtils.isNullOrEmpty(activations)) {
                // Collects the plain slug strings for the activation filter; with no slugs the
                // filter gets an empty list, not null.
                final List<String> slugList = new ArrayList<>();
                if (!CollectionUtils.isNullOrEmpty(slugs)) {
                    for (Slug slug : slugs) {
                        slugList.add(slug.slug());
                    }
                }
                ActivationFilter activationFilter = new ActivationFilter(slugList);
                // Only the activations that the ActivationFilter built from those slug strings
                // keeps are sent as pvp activations.
                nonExpiredActivations = activationFilter.filter(activations);
            } else {
                // With no activations, pvpActivations receives null.
                nonExpiredActivations = null;
            }
            // max is null-checked and passed as a null Float when absent, while number, city,
            // state and min go straight through TypeValueUtils.value. The client user id and web
            // API key are read from BlinkReceiptSdk when the task runs, not when it is created.
            return service.promotions(
                    id,
                    new PromotionQuery(
                            purchaseDate,
                            TypeValueUtils.value(number),
                            numberOfItems,
                            TypeValueUtils.value(city),
                            TypeValueUtils.value(state),
                            TypeValueUtils.value(min),
                            max != null ? Float.valueOf(TypeValueUtils.value(max)) : null,
                            items,
                            testLocation
                    )
                            .slugs(parsedSlugs)
                            .clientUserId(BlinkReceiptSdk.clientUserId())
                            .license(BlinkReceiptSdk.webApiKey())
                            .pvpActivations(nonExpiredActivations)
            );
        });
    }
}

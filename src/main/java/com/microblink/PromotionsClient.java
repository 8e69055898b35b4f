/*
 * Fetches the current client user's promotions on an executor and returns them as a Task. The
 * search is sent with the user id and an optional location. Targeted promotions are listed first,
 * then untargeted ones, each wrapped as a PromotionInfo with its flag. A null response or any
 * exception gives an empty list, so the task succeeds instead of failing. The overloads without an
 * executor use the shared io executor.
 */
package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.LatLng;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.services.PromoInfo;
import com.microblink.core.internal.services.PromotionService;
import com.microblink.core.internal.services.PromotionServiceImpl;
import com.microblink.core.internal.services.SearchByAudienceUser;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class PromotionsClient {

    @NonNull
    private final Context context;

    @NonNull
    private final PromotionService promotionService;

    /**
     * Creates a new instance of promotion client
     */
    public PromotionsClient(@NonNull final Context context) {
        // Keeping the application context means the client holds no reference to a shorter-lived
        // context such as an activity.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        promotionService = new PromotionServiceImpl();
    }

    /**
     * Returns the promotions from the backend
     *
     * @return list of promotions
     */
    @NonNull
    public Task<List<PromotionInfo>> promotions() {
        // No location is passed, so the search is made with a null latLng.
        return promotions(ExecutorSupplier.getInstance().io(), null);
    }

    /**
     * Returns the promotions from the backend
     *
     * @return list of promotions
     */
    @NonNull
    public Task<List<PromotionInfo>> promotions(@Nullable final LatLng latLng) {
        return promotions(ExecutorSupplier.getInstance().io(), latLng);
    }

    /**
     * Returns the promotions from the backend
     *
     * @return list of promotions
     */
    @NonNull
    public Task<List<PromotionInfo>> promotions(@NonNull final Executor executor,
                                                @Nullable final LatLng latLng) {
        return Tasks.call(executor, new Callable<List<PromotionInfo>>() {
            @Override
            public List<PromotionInfo> call() {
                try {
                    final SearchByAudienceUser response = promotionService.search(BlinkReceiptSdk
                            .clientUserId(), latLng);
                    // A null response skips the mapping and falls through to the empty list at the
                    // end.
                    if (response != null) {
                        List<PromotionInfo> promotionsInfo = new ArrayList<>();
                        List<PromoInfo> targeted = response.targeted();
                        if (!CollectionUtils.isNullOrEmpty(targeted)) {
                            // Order is kept: two targeted promotions and one untargeted give three
                            // entries, the first two flagged true and the last false.
                            for (PromoInfo targetedPromo : targeted) {
                                promotionsInfo.add(new PromotionInfo(targetedPromo.slug(), true));
                            }
                        }
                        List<PromoInfo> untargeted = response.untargeted();
                        if (!CollectionUtils.isNullOrEmpty(untargeted)) {
                            for (PromoInfo untargetedPromo : untargeted) {
                                promotionsInfo.add(new PromotionInfo(untargetedPromo.slug(), false));
                            }
                        }
                        return promotionsInfo;
                    }
                } catch (Exception exception) {
                    // The exception is only logged; the caller sees an empty list from a
                    // successful task, the same as when no promotions are found.
                    Timberland.e(exception);
                }
                return new ArrayList<>();
            }
        });
    }
}

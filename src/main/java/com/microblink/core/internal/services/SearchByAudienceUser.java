/*
 * Holds the PromoInfo lists Gson reads from the keys targeted and untargeted; the class has
 * getters only, and either list is null when its key is absent.
 */
package com.microblink.core.internal.services;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SearchByAudienceUser {

    @Nullable public List<PromoInfo> targeted() {
        return targeted;
    }

    @Nullable public List<PromoInfo> untargeted() {
        return untargeted;
    }

    @Override
    public String toString() {
        return "SearchByAudienceUser{" +
                "targeted=" + targeted +
                ", untargeted=" + untargeted +
                '}';
    }

    @SerializedName("targeted") private @Nullable List<PromoInfo> targeted;
    @SerializedName("untargeted") private @Nullable List<PromoInfo> untargeted;
}

/*
 * Converts a logo detection (merchant text and score) into a merchant result by asking the logo
 * repository for banner id, friendly name and channel. A result with source "LOGO" and the
 * detection score as confidence is returned only when the repository gives a non-empty friendly
 * name. Otherwise, or after any logged exception, the result is null.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.LogoResult;
import com.microblink.internal.logo.LogoRepository;
import com.microblink.internal.merchant.MerchantResult;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class LogoMerchantMapper implements Mapper<MerchantResult, LogoResult> {

    @NonNull
    private final LogoRepository repository;

    public LogoMerchantMapper(@NonNull LogoRepository repository) {
        this.repository = Objects.requireNonNull(repository);
    }

    @Override
    @Nullable
    public MerchantResult transform(@NonNull LogoResult value) {
        try {
            // The detected text and score are wrapped once and reused for all three repository
            // lookups.
            final StringType parsedMerchant = new StringType(value.merchant, value.score);

            int bannerId = repository.bannerId(parsedMerchant);
            String name = TypeValueUtils.value(repository.friendlyName(parsedMerchant));
            String channel = TypeValueUtils.value(repository.channel(parsedMerchant));

            // Only the friendly name decides whether a result is built; banner id and channel are
            // copied as returned, whatever their value.
            if (!StringUtils.isNullOrEmpty(name)) {
                MerchantResult merchantResult = new MerchantResult();
                merchantResult.source = "LOGO";
                merchantResult.bannerId = bannerId;
                merchantResult.name = name;
                merchantResult.confidence = value.score;
                merchantResult.channel = channel;
                return merchantResult;
            }
        } catch (Exception e) {
            Timberland.e(e);
        }

        return null;
    }
}

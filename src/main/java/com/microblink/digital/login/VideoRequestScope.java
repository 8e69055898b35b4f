/*
 * Static per-provider choices: batch size, the merchant filter applied before a search, and the
 * URL provider used for login. Each switch lists only some providers and falls back to a default
 * for the rest.
 */
package com.microblink.digital.login;

import androidx.annotation.NonNull;

import com.microblink.digital.Merchant;
import com.microblink.digital.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

public final class VideoRequestScope {

    public static int batchSize(@NonNull final Provider provider) {
        switch (provider) {
            case GMAIL:
                return 50;
            case OUTLOOK_SDK:
                return 75;
            default:
                // Integer.MAX_VALUE leaves other providers effectively unbatched.
                return Integer.MAX_VALUE;
        }
    }

    @NonNull
    public static Callable<List<Merchant>> createCallable(@NonNull final Set<Merchant> merchants,
                                                       @NonNull final Provider provider) {
        switch (Objects.requireNonNull(provider)) {
            case GMAIL:
                return new MerchantFilter(merchants);
            case OUTLOOK_SDK:
                return new InstacartFilter(merchants);
            default:
                // Other providers get the merchants unfiltered, copied into a new list when the
                // callable runs rather than when it is created.
                return () -> new ArrayList<>(merchants);
        }
    }

    @NonNull
    public static UrlProvider createService(@NonNull final Provider provider) {
        switch (Objects.requireNonNull(provider)) {
            case GMAIL:
                return new GoogleAccountUrls();
            case AOL:
                return new ProviderLoginUrls(provider);
            case YAHOO:
                return new ProviderUrls(provider);
            default:
                // OUTLOOK_SDK and any other unlisted provider throw here, which also makes the
                // EventLogger constructor throw for them.
                throw new IllegalStateException(provider + " unsupported");
        }
    }

}

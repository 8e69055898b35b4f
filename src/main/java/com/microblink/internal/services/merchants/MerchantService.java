package com.microblink.internal.services.merchants;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * The merchant list (CSV) that merchant detection matches receipts against.
 */
public interface MerchantService {

    /**
     * When the remote merchant list last changed, or null when it can't be told.
     */
    @Nullable
    Date lastModified();

    /**
     * The remote merchant list as CSV text, or null when it can't be fetched.
     */
    @Nullable
    String merchants();
}

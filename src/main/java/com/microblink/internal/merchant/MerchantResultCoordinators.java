/*
 * Tracks merchant lookups keyed by a caller's search object and keeps the last result the
 * validator accepts. A caller first registers a key with put(key) and later reports its outcome
 * with put(key, result). statusForSearch gives PENDING, FOUND, NOT_FOUND or UNKNOWN for a key, and
 * cancel drops every key.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.microblink.Cancelable;
import com.microblink.internal.services.LookupStatus;

import androidx.annotation.Nullable;

/**
 * Abstractions for multiple lookups for merchant data.
 */
public class MerchantResultCoordinators<T> implements Cancelable {

    /**
     * The lock is static, so one lock is shared by every coordinator instance and their map
     * operations never run at the same time.
     */
    private static final Object lock = new Object();

    @Nullable
    private MerchantResult foundResult;

    /**
     * Map as follows:
     * - key: has to override hashCode and equals
     * - value: merchant search response
     */
    @NonNull
    private ArrayMap<T, DetectedMerchantResponse> lookUp;

    @NonNull
    private MerchantResultValidator validator;

    public MerchantResultCoordinators(@NonNull MerchantResultValidator validator) {
        this.validator = validator;
        lookUp = new ArrayMap<>();
    }

    /**
     * Returns {@link MerchantResult} if already found
     *
     * @return merchant response or null
     */
    @Nullable
    public MerchantResult foundMerchant() {
        return foundResult;
    }

    public boolean hasResult() {
        return foundResult != null;
    }

    @NonNull
    public LookupStatus statusForSearch(@Nullable T object) {
        synchronized (lock) {
            if (lookUp.containsKey(object)) {
                final DetectedMerchantResponse response = lookUp.get(object);
                return response != null ? response.lookupStatus : LookupStatus.UNKNOWN;
            }
            return LookupStatus.UNKNOWN;
        }
    }

    /**
     * Clears the current store lookups
     */
    @Override
    public void cancel() {
        // Only the map is cleared; foundResult is kept, so hasResult and foundMerchant still
        // report an earlier match after cancel.
        synchronized (lock) {
            if (lookUp != null) {
                lookUp.clear();
            }
        }
    }

    /**
     * Adds a PENDING entry for a new key; a key that is already registered keeps its entry and
     * status.
     */
    public void put(@Nullable T object) {
        synchronized (lock) {
            if (!lookUp.containsKey(object)) {
                lookUp.put(object, new DetectedMerchantResponse());
            }
        }

    }

    /**
     * Does nothing for keys not registered by put(key). A valid result marks the key FOUND and
     * replaces foundResult, so a later valid result overwrites an earlier one. A rejected result
     * marks the key NOT_FOUND and leaves foundResult unchanged.
     */
    public void put(@Nullable T object, @Nullable MerchantResult response) {
        synchronized (lock) {
            if (lookUp.containsKey(object)) {
                final DetectedMerchantResponse r = lookUp.get(object);
                if (r != null) {
                    if (validator.valid(response)) {
                        r.response = response;
                        r.lookupStatus = LookupStatus.FOUND;
                        foundResult = response;
                    } else {
                        r.lookupStatus = LookupStatus.NOT_FOUND;
                    }
                }
            }
        }
    }

    /**
     * Per-key state that starts PENDING with no response until put(key, result) updates it.
     */
    public static final class DetectedMerchantResponse {

        MerchantResult response;

        LookupStatus lookupStatus = LookupStatus.PENDING;


        @Override
        public String toString() {
            return "DetectedMerchantResponse{" +
                    "storeLookUpResponse=" + response +
                    ", lookupStatus=" + lookupStatus +
                    '}';
        }
    }
}

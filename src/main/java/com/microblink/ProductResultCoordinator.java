package com.microblink;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.microblink.internal.ProductSummary;
import com.microblink.internal.services.LookupStatus;
import com.microblink.internal.services.ProductDetected;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the lookup status of products so that the same product is not looked up
 * more than once. All access is synchronized on a shared lock.
 */

public class ProductResultCoordinator<T> {
    /**
     * Static, so every coordinator instance, not only this one, serializes on the same lock.
     */
    private static final Object lock = new Object();

    /**
     * Keyed by T's equals and hashCode, so equal products share one entry.
     */
    private ArrayMap<T, ProductDetected> lookUp = new ArrayMap<>();

    /**
     * Add a new Product
     *
     * @param value product to add
     */
    public void add(@NonNull T value) {
        synchronized (lock) {
            // An existing entry is kept as is, so re-adding never resets its status or product.
            if (!lookUp.containsKey(value)) {
                lookUp.put(value, new ProductDetected());
            }
        }
    }

    /**
     * Clear the entire map of products
     */
    public void clear() {
        synchronized (lock) {
            lookUp.clear();
        }
    }

    /**
     * Get the LookupStatus for current product
     *
     * @param value product to be searched
     * @return LookupStatus
     */
    public LookupStatus getStatusForSearch(T value) {
        synchronized (lock) {
            // Both a missing key and a null entry report UNKNOWN.
            if (lookUp.containsKey(value)) {
                ProductDetected searched = lookUp.get(value);
                return searched != null ? searched.lookupStatus : LookupStatus.UNKNOWN;
            }
            return LookupStatus.UNKNOWN;
        }
    }

    /**
     * Returns all products
     *
     * @return products
     */
    @NonNull
    public List<ProductSummary> products() {
        synchronized (lock) {
            List<ProductSummary> products = new ArrayList<>();
            // Entries not completed by put yet contribute whatever product they currently hold.
            for (ProductDetected productDetected : lookUp.values()) {
                products.add(productDetected.product);
            }
            return products;
        }
    }

    /**
     * Put product
     *
     * @param key product key
     * @param value product
     */
    public void put(@NonNull T key, @Nullable ProductSummary value) {
        synchronized (lock) {
            // Keys never added, or removed by clear, are ignored.
            if (lookUp.containsKey(key)) {
                ProductDetected searched = lookUp.get(key);
                if (searched != null) {
                    // A null summary still marks the entry COMPLETED but keeps its previous
                    // product.
                    if (value != null) {
                        searched.product = value;
                    }
                    searched.lookupStatus = LookupStatus.COMPLETED;
                }
            }
        }
    }
}

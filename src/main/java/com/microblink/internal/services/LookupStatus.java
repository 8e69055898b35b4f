package com.microblink.internal.services;

/**
 * The status of any store lookups being done within the scan.
 */
public enum LookupStatus {

    /**
     * The current status cannot be determined.
     */
    UNKNOWN,

    /**
     * The state of the scan is pending the completion of store lookup to identify the retailer for
     * the scanned receipt.
     */
    PENDING,

    /**
     * The scan found a retailer for the scanned receipt.
     */
    FOUND,

    /**
     * Retailer not found
     */
    NOT_FOUND,

    /**
     * Completion of store lookup state
     */
    COMPLETED
}

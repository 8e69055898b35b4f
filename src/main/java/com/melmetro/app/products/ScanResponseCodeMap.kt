/*
 * Translates integer scan response codes into SKTProductsScanStatus values through a lookup table
 * filled once when the object is initialized. Codes 0 through 16 are mapped, one status each;
 * looking up any other code in statusByCode returns null, so callers must handle an unknown code
 * themselves.
 */
package com.melmetro.app.products

object ScanResponseCodeMap {
    /**
     * The declaration order matches the codes, so each constant's ordinal equals its code, but
     * lookups go only through statusByCode, so reordering constants does not change the mapping.
     */
    enum class SKTProductsScanStatus {
        SUCCESS,
        WRONG_BARCODE,
        OUTSIDE_RADIUS,
        BANNED_USER,
        DAILY_LIMIT_REACHED,
        SCANNING_TOO_FAST,
        COULDNT_ACQUIRE_LOCK,
        SCAN_LIMIT_EXCEEDED,
        REGISTRATION_REQUIRED,
        PER_PHONE_NUMBER_LIMIT_EXCEEDED,
        VERIFICATION_REQUIRED,
        MONTHLY_LIMIT_REACHED,
        GLOBAL_LIMIT_REACHED,
        INVALID_EVENT_TIMESTAMP,
        USER_AGE_REQUIREMENT_NOT_MET, OFFLINE_REQUEST_EXPIRED, FRAUD_VELOCITY
    }

    // The map translating code to a known scan status.
    val statusByCode: HashMap<Int, SKTProductsScanStatus>

    init {
        // Each of the 17 constants is entered exactly once, so codes 0 to 16 and the statuses pair
        // one to one.
        statusByCode = HashMap()
        // pre-map codes to statuses
        statusByCode.put(
            0,
            SKTProductsScanStatus.SUCCESS
        )
        statusByCode.put(
            1,
            SKTProductsScanStatus.WRONG_BARCODE
        )
        statusByCode.put(
            2,
            SKTProductsScanStatus.OUTSIDE_RADIUS
        )
        statusByCode.put(
            3,
            SKTProductsScanStatus.BANNED_USER
        )
        statusByCode.put(
            4,
            SKTProductsScanStatus.DAILY_LIMIT_REACHED
        )
        statusByCode.put(
            5,
            SKTProductsScanStatus.SCANNING_TOO_FAST
        )
        statusByCode.put(
            6,
            SKTProductsScanStatus.COULDNT_ACQUIRE_LOCK
        )
        statusByCode.put(
            7,
            SKTProductsScanStatus.SCAN_LIMIT_EXCEEDED
        )
        statusByCode.put(
            8,
            SKTProductsScanStatus.REGISTRATION_REQUIRED
        )
        statusByCode.put(
            9,
            SKTProductsScanStatus.PER_PHONE_NUMBER_LIMIT_EXCEEDED
        )
        statusByCode.put(
            10,
            SKTProductsScanStatus.VERIFICATION_REQUIRED
        )
        statusByCode.put(
            11,
            SKTProductsScanStatus.MONTHLY_LIMIT_REACHED
        )
        statusByCode.put(
            12,
            SKTProductsScanStatus.GLOBAL_LIMIT_REACHED
        )
        statusByCode.put(
            13,
            SKTProductsScanStatus.INVALID_EVENT_TIMESTAMP
        )
        statusByCode.put(
            14, SKTProductsScanStatus.USER_AGE_REQUIREMENT_NOT_MET
        )
        statusByCode.put(
            15,
            SKTProductsScanStatus.OFFLINE_REQUEST_EXPIRED
        )
        // A new status needs both a constant above and an entry here; without the entry its code
        // maps to null.
        statusByCode.put(
            16,
            SKTProductsScanStatus.FRAUD_VELOCITY
        )
    }
}

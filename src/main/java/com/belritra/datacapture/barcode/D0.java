/*
 * Scan status values; u1_2.d takes one, and the callback given to u1_2.b receives one.
 */
package com.belritra.datacapture.barcode;

public enum D0 {
    UNKNOWN,
    SCANNED,
    UNSCANNED,
    FILTERED_OUT
}

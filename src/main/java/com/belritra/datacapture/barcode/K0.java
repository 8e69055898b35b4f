/*
 * Six states: initial, idle, inactive, active collapsed or expanded, and error.
 */
package com.belritra.datacapture.barcode;

public enum K0 {
    INITIAL,
    IDLE,
    INACTIVE,
    ACTIVE_COLLAPSED,
    ACTIVE_EXPANDED,
    ERROR
}

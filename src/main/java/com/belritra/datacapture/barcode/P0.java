/*
 * Four values: Hidden, plus three prompts, MoveAway, MoveCloser and TapAnywhere.
 */
package com.belritra.datacapture.barcode;

public enum P0 {
    Hidden,
    MoveAway,
    MoveCloser,
    TapAnywhere
}

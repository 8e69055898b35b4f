/*
 * A click, or a drag up, right, down or left.
 */
package com.belritra.datacapture.barcode;

public enum F0 {
    CLICK,
    DRAG_UP,
    DRAG_RIGHT,
    DRAG_DOWN,
    DRAG_LEFT
}

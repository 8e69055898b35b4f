/*
 * List membership states; u1_2.c sets one, and the callback given to u1_2.b receives one.
 */
package com.belritra.datacapture.barcode;

public enum y0_2 {
    NOT_USING_LIST,
    IN_LIST,
    NOT_IN_LIST
}

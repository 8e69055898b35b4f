/*
 * An empty final class with no fields, constructors or methods.
 */
package com.belritra.datacapture.barcode;

public final class h2_2 {
}

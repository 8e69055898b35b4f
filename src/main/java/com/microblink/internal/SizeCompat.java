/*
 * Immutable width and height pair, created either through the constructor or the create factory;
 * it does no validation, so zero or negative sizes are stored as given.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

public class SizeCompat {

    private final int width;
    private final int height;

    public SizeCompat(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public static SizeCompat create(final int width, final int height) {
        return new SizeCompat(width, height);
    }

    public int height() {
        return height;
    }

    @NonNull
    @Override
    public String toString() {
        return "SizeCompat{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }

    public int width() {
        return width;
    }
}

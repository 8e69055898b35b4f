/*
 * Pixel sizes are computed once, when the class loads, from fixed dp values through
 * DimensionUtils, and are read through the singleton a. Most are cut to int by a cast, f and s
 * come from dpToPxInt instead, and g and h stay float. Accessor letters do not match field
 * letters: for example, a() returns l and n() returns b. Check that mapping before renaming or
 * reordering either side.
 */
package com.belritra.datacapture.barcode;

import org.jetbrains.annotations.NotNull;

import dimension.DimensionUtils;

public final class k1_2 {

    /**
     * The singleton holds no state of its own, since every field is static.
     */
    @NotNull
    public static final k1_2 a = new k1_2();

    /**
     * b and c use the same 184dp expression, so they are always equal.
     */
    public static final int b = (int) DimensionUtils.dpToPx(184.0f);

    public static final int c = (int) DimensionUtils.dpToPx(184.0f);

    public static final int d = (int) DimensionUtils.dpToPx(18.0f);

    /**
     * e and f both start from 11dp but are converted by different calls, a cast of dpToPx against
     * dpToPxInt.
     */
    public static final int e = (int) DimensionUtils.dpToPx(11.0f);

    public static final int f = DimensionUtils.dpToPxInt(11);

    public static final float g = DimensionUtils.dpToPx(24.0f);

    public static final float h = DimensionUtils.dpToPx(15.6f);

    public static final int i = (int) DimensionUtils.dpToPx(220.0f);

    public static final int j = (int) DimensionUtils.dpToPx(40.0f);

    /**
     * k, n and r all come from the same 8dp cast, so they are equal; s is also 8dp but goes
     * through dpToPxInt.
     */
    public static final int k = (int) DimensionUtils.dpToPx(8.0f);

    public static final int l = (int) DimensionUtils.dpToPx(64.0f);

    public static final int m = (int) DimensionUtils.dpToPx(16.0f);

    public static final int n = (int) DimensionUtils.dpToPx(8.0f);

    public static final int o = (int) DimensionUtils.dpToPx(4.0f);

    public static final int p = (int) DimensionUtils.dpToPx(32.0f);

    public static final int q = (int) DimensionUtils.dpToPx(74.0f);

    public static final int r = (int) DimensionUtils.dpToPx(8.0f);

    public static final int s = DimensionUtils.dpToPxInt(8);

    public final int a() {
        return l;
    }

    public final float b() {
        return g;
    }

    public final int c() {
        return q;
    }

    public final int d() {
        return r;
    }

    public final int e() {
        return p;
    }

    public final int f() {
        return o;
    }

    public final int g() {
        return n;
    }

    public final int h() {
        return m;
    }

    public final int i() {
        return s;
    }

    public final int j() {
        return e;
    }

    public final int k() {
        return c;
    }

    public final float l() {
        return h;
    }

    public final int m() {
        return d;
    }

    public final int n() {
        return b;
    }

    public final int o() {
        return i;
    }

    public final int p() {
        return f;
    }

    public final int q() {
        return j;
    }

    public final int r() {
        return k;
    }
}

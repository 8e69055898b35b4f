/*
 * A mutable float pair: the constructor stores x in a and y in b; a() and b() read and write a,
 * while c() and d() read and write b.
 */
package com.belritra.datacapture.barcode;

public final class c_2 {

    public float a;

    public float b;

    public c_2(float x, float y) {
        this.a = x;
        this.b = y;
    }

    public final float a() {
        return this.a;
    }

    public final void b(float value) {
        this.a = value;
    }

    public final float c() {
        return this.b;
    }

    public final void d(float value) {
        this.b = value;
    }
}

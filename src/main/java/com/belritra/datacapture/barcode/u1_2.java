/*
 * Setters for list membership, scan status and a nullable tracked barcode, plus b, which registers
 * a callback that receives all three.
 */
package com.belritra.datacapture.barcode;

import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode;

import kotlin.jvm.functions.Function3;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public interface u1_2 {
    void c(@NotNull y0_2 listMembership);

    void d(@NotNull D0 scanStatus);

    void a(@androidx.annotation.Nullable TrackedBarcode trackedBarcode);

    void b(@NotNull Function3<? super TrackedBarcode, ? super D0, ? super y0_2, Unit> callback);
}

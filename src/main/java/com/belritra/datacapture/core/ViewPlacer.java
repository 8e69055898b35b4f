/*
 * Positions an Android view using an anchor, a point with units and a size. The placement itself
 * is left to implementations.
 */
package com.belritra.datacapture.core;

import android.view.View;

import com.belritra.datacapture.core.common.geometry.Anchor;
import com.belritra.datacapture.core.common.geometry.PointWithUnit;
import com.belritra.datacapture.core.common.geometry.Size2;

import org.jetbrains.annotations.NotNull;

public interface ViewPlacer {

    void placeView(@NotNull View view, @NotNull Anchor anchor, @NotNull PointWithUnit pointWithUnit, @NotNull Size2 size2);
}

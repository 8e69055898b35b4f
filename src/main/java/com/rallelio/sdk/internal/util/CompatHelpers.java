package com.rallelio.sdk.internal.util;

import android.content.Context;

import annotations.AspectRatioState;
import annotations.ColorInt;

public final class CompatHelpers {

    private CompatHelpers() {
    }

    @ColorInt
    public static int getColor(Context context, @AspectRatioState int colorResId) {
        // The null theme means theme attributes in the color resource are not resolved.
        return context.getResources().getColor(colorResId, null);
    }
}

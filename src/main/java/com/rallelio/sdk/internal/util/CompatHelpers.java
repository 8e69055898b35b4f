/*
 * Resolves a color resource to its packed ARGB int through the context's resources, passing a null
 * theme.
 */
package com.rallelio.sdk.internal.util;

import android.content.Context;

import androidx.annotation.ColorRes;

public final class CompatHelpers {

    private CompatHelpers() {
    }

    @androidx.annotation.ColorInt
    public static int getColor(Context context, @ColorRes int colorResId) {
        return context.getResources().getColor(colorResId, null);
    }
}

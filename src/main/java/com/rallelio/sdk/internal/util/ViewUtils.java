package com.rallelio.sdk.internal.util;

import android.content.Context;
import android.util.TypedValue;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static int dpToPixel(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}

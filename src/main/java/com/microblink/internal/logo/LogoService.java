/*
 * Contract behind LogoRepository. Name-based queries return a banner id, channel or friendly name,
 * and detection returns the LogoResult candidates for a bitmap as a non-null list.
 */
package com.microblink.internal.logo;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.internal.LogoResult;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public
interface LogoService {
    int bannerId(@NonNull String logoName);

    String channel(String logoName);

    @NonNull ArrayList<LogoResult> detection(@NonNull Bitmap bitmap);

    @Nullable String friendlyName(@NonNull String logoName);

}

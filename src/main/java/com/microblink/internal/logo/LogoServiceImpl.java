/*
 * Implements LogoService by forwarding the name lookups to the LegacyMerchantManager singleton and
 * detection to the Sdk. The static block loads the native library when the class initializes,
 * before any instance can call into the Sdk. detection never returns null: a null result or any
 * exception from the Sdk becomes an empty list, which LogoRepository treats as no logo.
 */
package com.microblink.internal.logo;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.LegacyMerchantManager;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.internal.LogoResult;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;

import androidx.annotation.Nullable;

import java.util.ArrayList;

final class LogoServiceImpl implements LogoService {

    @NonNull
    private final Sdk sdk;

    public LogoServiceImpl(@NonNull Sdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public int bannerId(@NonNull String logoName) {
        return LegacyMerchantManager.getInstance().bannerId(logoName);
    }

    @Override
    public String channel(String logoName) {
        return LegacyMerchantManager.getInstance().channel(logoName);
    }

    @Override
    public
    @NonNull
    ArrayList<LogoResult> detection(@NonNull Bitmap bitmap) {
        try {
            ArrayList<LogoResult> logoResults = sdk.logoDetection(bitmap);
            if (logoResults == null) {
                // An empty list instead of null keeps the @NonNull contract, so callers need only
                // an emptiness check.
                return CollectionUtils.newArrayList(new LogoResult[0]);
            }
            return logoResults;
        } catch (Exception e) {
            Timberland.e(e);
            return CollectionUtils.newArrayList(new LogoResult[0]);
        }
    }

    @Override
    public
    @Nullable
    String friendlyName(@NonNull String logoName) {
        return LegacyMerchantManager.getInstance().friendlyName(logoName);
    }

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

}

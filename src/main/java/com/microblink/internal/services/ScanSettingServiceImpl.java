/*
 * Keeps scan settings in two SharedPreferences files reached through Storage, one for the scan
 * type string and one for the direct API flag, both under the key scanSetting. scanType fetches
 * settings from the licensing endpoint for the SDK version. It stores the returned direct API flag
 * and maps the scan settings string to a ScanType. Every read and write catches and logs
 * exceptions, so callers get a fallback value instead of an error.
 */
package com.microblink.internal.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.microblink.BlinkReceiptSdk;
import com.microblink.ScanType;
import com.microblink.core.Storage;
import com.microblink.core.Timberland;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.internal.Sdk;

import androidx.annotation.Nullable;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public final class ScanSettingServiceImpl implements ScanSettingService {

    private static final String NAME = "com.microblink.ScanTypes";

    private static final String DIRECT_API_NAME = "com.microblink.DirectApiEnabled";

    private static final String SCAN_SETTING = "scanSetting";

    @NonNull
    private final Context context;

    @NonNull
    private final String packageName;

    @NonNull
    private final Sdk sdk;

    public ScanSettingServiceImpl(@NonNull Context context,
                                  @NonNull Sdk sdk,
                                  @NonNull String packageName) {
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.packageName = Objects.requireNonNull(packageName);
        this.sdk = Objects.requireNonNull(sdk);
    }

    @Override
    public boolean directApi() {
        try {
            // Online, the cached flag wins and unlockFeatures only supplies the default for a
            // missing entry. Offline, the cache is ignored and unlockFeatures decides. Any
            // exception gives false.
            return !BlinkReceiptSdk.networkOffline()
                    ? Storage.get(context, DIRECT_API_NAME).getBoolean(
                    SCAN_SETTING, sdk.unlockFeatures(packageName)
            )
                    : sdk.unlockFeatures(packageName);
        } catch (Exception ex) {
            Timberland.e(ex);
        }
        return false;
    }

    @SuppressLint("ApplySharedPref")
    private void saveDirectApi(boolean value) {
        // Called only from scanType, after a successful response with a body.
        try {
            // Using commit to persist the value immediately
            Storage.get(context, DIRECT_API_NAME)
                    .edit()
                    .putBoolean(SCAN_SETTING, value)
                    .commit();
        } catch (Exception ex) {
            Timberland.e(ex);
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void saveScanType(@NonNull ScanType scanState) {
        try {
            // Using commit to persist the value immediately
            Storage.get(context, NAME)
                    .edit()
                    .putString(SCAN_SETTING, scanState.type())
                    .commit();
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    @NonNull
    @Override
    public ScanType savedScanType() {
        try {
            final SharedPreferences prefs = Storage.get(context, NAME);
            // A missing entry falls back to the DEFAULT type string, which ScanType.match then
            // maps.
            final String type = prefs.getString(SCAN_SETTING, ScanType.DEFAULT.type());
            return ScanType.match(type);
        } catch (Exception e) {
            Timberland.e(e);
        }
        return ScanType.DEFAULT;
    }

    @Nullable
    @Override
    public ScanType scanType(@NonNull String sdkVersion) {
        try {
            // The absolute URL replaces the Retrofit base URL for this call, and sdkVersion is
            // sent as the sdk_version query parameter.
            final Call<ScanSettings> service = ServiceGenerator
                    .getInstance()
                    .createService(ScanSettingServices.class)
                    .scanType("https://licensing.service.example/api/licensees/scan_settings", sdkVersion);
            final Response<ScanSettings> response = service.execute();
            if (response.isSuccessful()) {
                final ScanSettings settings = response.body();
                if (settings != null) {
                    saveDirectApi(settings.directApi());
                }
                // A successful response with no body still reaches ScanType.match, with null. An
                // unsuccessful response or an exception returns null, and the repository then
                // falls back to the saved type.
                return ScanType.match(settings != null ? settings.scanSettings() : null);
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }
}

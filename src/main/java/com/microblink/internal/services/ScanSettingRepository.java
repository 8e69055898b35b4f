/*
 * Exposes scan settings as Tasks run on the shared io executor, delegating to a
 * ScanSettingServiceImpl built with the package name. scanType asks the remote service first and
 * saves and returns any type it fetches. It falls back to the saved type when the remote gives
 * none, and returns DEFAULT if anything throws.
 */
package com.microblink.internal.services;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.BlinkReceiptSdk;
import com.microblink.ScanType;
import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.internal.Sdk;

import java.util.Objects;

public final class ScanSettingRepository {

    private final Context context;

    private final ScanSettingService service;

    public ScanSettingRepository(@NonNull Context context, @NonNull Sdk sdk) {
        // Keeps the application context; requireNonNull fails at once on a null context.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        service = new ScanSettingServiceImpl(
                context,
                sdk,
                BlinkReceiptCoreSdk.packageName(this.context)
        );
    }

    @NonNull
    public Task<Boolean> directApi() {
        return Tasks.call(ExecutorSupplier.getInstance().io(), service::directApi);
    }

    public Task<ScanType> scanType() {
        return Tasks.call(ExecutorSupplier.getInstance().io(), () -> {
            try {
                // requireNonNull throws when the version name is null, and the catch below turns
                // that into DEFAULT.
                final ScanType scanType = service.scanType(Objects.requireNonNull(BlinkReceiptSdk.versionName(context)));
                if (scanType != null) {
                    service.saveScanType(scanType);
                    return scanType;
                }
                return service.savedScanType();
            } catch (Exception e) {
                Timberland.e(e);
            }
            return ScanType.DEFAULT;
        });
    }
}

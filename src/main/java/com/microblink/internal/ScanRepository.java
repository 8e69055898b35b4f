package com.microblink.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.BlinkReceiptSdk;
import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Stores finished scans off the calling thread, first pruning scans older than the retention set
 * in the manifest (or, when none is set there, the one stored before).
 */
public final class ScanRepository {

    @NonNull
    private final Context context;

    public ScanRepository(@NonNull Context context) {
        this.context = Objects.requireNonNull(context).getApplicationContext();
    }

    @NonNull
    public Task<File> store(@NonNull ScanResults results, @Nullable List<File> images) {
        return Tasks.call(ExecutorSupplier.getInstance().io(), () -> {
            final ScanService service = new ScanServiceImpl(context);
            try {
                Integer days = BlinkReceiptSdk.daysToStoreScan(context);
                if (days != null) {
                    service.daysToStore(days);
                } else {
                    days = service.daysToStore();
                }
                if (days != null && days >= 0) {
                    service.deletePastDaysToStore(days);
                }
            } catch (Exception e) {
                Timberland.e(e);
            }
            return service.store(results, images);
        });
    }
}

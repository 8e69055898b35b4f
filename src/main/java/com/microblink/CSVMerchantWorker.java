package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Periodic job (see {@link MerchantRepository#callMerchants(Context)}) that downloads the merchant
 * list when the remote copy changed since the last download and stores it for
 * {@link CSVMerchantRunner}.
 */
public final class CSVMerchantWorker extends Worker {

    public CSVMerchantWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final MerchantRepository repository = new MerchantRepository(context);
        try {
            final File file = MerchantRepository.file(context);
            final Date remote = repository.lastModified();
            final Date cached = repository.cachedLastModified();
            if (file.exists() && remote != null && cached != null && !remote.after(cached)) {
                Timberland.d("merchant list is up to date");
                return Result.success();
            }

            final String merchants = repository.merchants();
            if (StringUtils.isNullOrEmpty(merchants)) {
                return Result.retry();
            }

            final File directory = MerchantRepository.directory(context);
            if (!directory.exists() && !directory.mkdirs()) {
                Timberland.w("unable to create " + directory.getAbsolutePath());
                return Result.failure();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(merchants.getBytes(StandardCharsets.UTF_8));
            }
            repository.cacheLastModified(remote != null ? remote.getTime() : System.currentTimeMillis());
            return Result.success();
        } catch (Exception e) {
            Timberland.e(e);
            repository.clearLastModified();
            return Result.retry();
        }
    }
}

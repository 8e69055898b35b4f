package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.IOUtils;
import com.microblink.internal.Sdk;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Loads the merchant list for the scan's country into {@link LegacyMerchantManager}: the copy
 * downloaded by {@link CSVMerchantWorker} when there is one, else the one shipped in the assets.
 * Then schedules the periodic download.
 */
final class CSVMerchantRunner implements Runnable {

    @NonNull
    private final ScanOptions options;

    CSVMerchantRunner(@NonNull ScanOptions options, @NonNull Sdk sdk) {
        this.options = Objects.requireNonNull(options);
        Objects.requireNonNull(sdk);
    }

    @Override
    public void run() {
        final Context context = BlinkReceiptCoreSdk.applicationContext();
        if (context == null) {
            Timberland.w("no application context, merchant list not loaded");
            return;
        }
        try {
            final String text = text(context);
            if (text != null) {
                final Pair<List<List<String>>, Map<String, CsvMerchant>> csv =
                        new MerchantRepository(context).csv(options.countryCode(), text);
                if (csv != null) {
                    LegacyMerchantManager.getInstance()
                            .merchants(csv.first)
                            .matches(csv.second);
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        try {
            MerchantRepository.callMerchants(context);
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    private static String text(@NonNull Context context) {
        final File file = MerchantRepository.file(context);
        if (file.exists()) {
            final String text = IOUtils.tryReadFile(file);
            if (text != null) {
                return text;
            }
        }
        try (InputStream stream = context.getAssets().open(MerchantRepository.ASSETS_PATH)) {
            return IOUtils.tryReadStream(stream);
        } catch (Exception e) {
            Timberland.w("no merchant list in assets: " + e.getMessage());
        }
        return null;
    }
}

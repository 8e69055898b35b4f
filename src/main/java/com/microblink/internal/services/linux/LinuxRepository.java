package com.microblink.internal.services.linux;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.microblink.BlinkReceiptSdk;
import com.microblink.RecognizerDataItem;
import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.Sdk;

import java.util.Objects;

/**
 * Sends a frame to the remote receipt parser (without the vision-only mode) and returns its
 * reply; never null, {@link LinuxService#EMPTY} on failure.
 */
public final class LinuxRepository {

    @NonNull
    private final Context context;
    @NonNull
    private final LinuxService service;

    public LinuxRepository(@NonNull Context context, @NonNull Sdk sdk) {
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.service = new LinuxServiceImpl(this.context, sdk);
    }

    @NonNull
    @WorkerThread
    public LinuxResponse recognize(@NonNull RecognizerDataItem item) {
        try {
            final String countryCode = !StringUtils.isNullOrEmpty(item.countryCode()) ? item.countryCode() : "US";
            final LinuxFrame frame = new LinuxFrame(item.bitmap(), item.blinkReceiptId(), item.frameIndex(),
                    LinuxService.NON_GOOGLE_VISION_ONLY, item.bannerId(), countryCode,
                    BlinkReceiptCoreSdk.packageName(context),
                    BlinkReceiptSdk.versionName(context));
            return service.execute(frame);
        } catch (Exception e) {
            Timberland.e(e);
        }
        return LinuxService.EMPTY;
    }
}

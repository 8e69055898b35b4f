package com.microblink;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.BitmapUtils;
import com.microblink.internal.services.linux.LinuxFrame;
import com.microblink.internal.services.linux.LinuxResponse;
import com.microblink.internal.services.linux.LinuxService;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * This class represents task that is run on background thread and that
 * sends a frame from the given file to the linux service.
 */
public final class InvertedTextLinuxCallable implements Callable<LinuxResponse> {

    @NonNull
    private final File file;
    @NonNull
    private final Context context;
    @NonNull
    private final LinuxService linuxService;
    @NonNull
    private final String receiptId;
    @NonNull
    private final String countryCode;
    private final int bannerId;
    private final int frameIndex;

    /**
     * Public constructor.
     *
     * @param context     Can be whatever context, the inner implementation is using
     *                    application context.
     * @param linuxService inverted text service.
     * @param file        which needs to be processed
     * @param countryCode ISO two letter country code
     * @param sessionId   ID of the scanning session
     * @param frameIndex  Index of the frame
     */
    public InvertedTextLinuxCallable(@NonNull Context context, @NonNull LinuxService linuxService,
            @NonNull File file, @NonNull String countryCode,
            @NonNull String sessionId, int frameIndex, int bannerId) {
        // Only the application context is kept, so the callable may safely outlive an activity.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.linuxService = Objects.requireNonNull(linuxService);
        this.receiptId = sessionId;
        this.frameIndex = frameIndex;
        this.file = file;
        this.bannerId = bannerId;

        // A null or empty country code falls back to "US".
        if (!StringUtils.isNullOrEmpty(countryCode)) {
            this.countryCode = countryCode;
        } else {
            this.countryCode = "US";
        }
    }

    /**
     * Runs on a background thread and sends the decoded frame to the linux service.
     */
    @NonNull
    @Override
    public LinuxResponse call() {
        final Bitmap bitmap = BitmapUtils.decodeFile(file);
        
        if (bitmap != null) {
            try {
                // The fourth argument is always 1 here.
                final LinuxFrame frame = new LinuxFrame(bitmap, receiptId, frameIndex, 
                        1, bannerId, countryCode, 
                        BlinkReceiptCoreSdk.packageName(context), 
                        BlinkReceiptSdk.versionName(context));

                return linuxService.execute(frame);
            } catch (Exception exception) {
                Timberland.e(exception);
            } finally {
                // we are recycling bitmaps manually
                BitmapUtils.recycle(bitmap);
            }
        }

        // An undecodable file, or a failed request, gives LinuxService.EMPTY instead of null.
        return LinuxService.EMPTY;
    }
}

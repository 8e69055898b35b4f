/*
 * Wraps a LogoService to turn a logo name into a banner id, channel or friendly name, and to run
 * logo detection on a photo file or a bitmap. detect decodes the file and passes the bitmap to
 * detection. detection asks the service for results, takes the first one, and drops it when it
 * equals an entry in a fixed ignore list. The channel and friendly-name lookups return null for an
 * empty input or an empty answer, and otherwise keep the input's confidence on the result. Both
 * detection paths catch any exception, log it and return null.
 */
package com.microblink.internal.logo;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.core.StringType;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.internal.LogoResult;
import com.microblink.internal.Sdk;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public final class LogoRepository {

    @NonNull
    private final LogoService service;

    /**
     * Checked with List.contains, so membership depends on LogoResult.equals. A first detection
     * result equal to any of these entries makes detection report no logo.
     */
    private static final List<LogoResult> classesToIgnore = CollectionUtils.newArrayList(
            new LogoResult("_junk_image_"),
            new LogoResult("other"),
            new LogoResult("Goodwill"),
            new LogoResult("American Eagle Outfitters")
    );

    public LogoRepository(@NonNull Sdk sdk) {
        this.service = new LogoServiceImpl(sdk);
    }

    public int bannerId(@NonNull StringType logoName) {
        return service.bannerId(TypeValueUtils.value(logoName));
    }

    public StringType channel(StringType logoName) {
        String logo = TypeValueUtils.value(logoName);
        if (StringUtils.isNullOrEmpty(logo)) {
            return null;
        }
        String rawChannel = service.channel(logo);
        if (StringUtils.isNullOrEmpty(rawChannel)) {
            return null;
        }
        // Reached only when both the input name and the looked-up channel are non-empty. The
        // returned value carries logoName's confidence, so a low-confidence logo gives a
        // low-confidence channel.
        return TypeValueUtils.valueOf(rawChannel, logoName.confidence());
    }

    /**
     * Decodes the image file and attempts logo detection.
     * @return LogoResult if a logo was determined, otherwise returns null
     */
    public
    @Nullable
    LogoResult detect(@NonNull File photo) {
        try {
            String imagePath = photo.getAbsolutePath();
            Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(imagePath);
            // A null bitmap means the file could not be decoded. The path is logged and the case
            // is treated as no logo rather than an error.
            if (bitmap == null) {
                Timberland.e("Unable to decode bitmap from: " + imagePath);
                return null;
            }
            return detection(bitmap);
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }

    public
    @Nullable
    LogoResult detection(@NonNull Bitmap bitmap) {
        try {
            ArrayList<LogoResult> logoResults = service.detection(bitmap);
            if (CollectionUtils.isNullOrEmpty(logoResults)) {
                return null;
            }
            // Only the first result is considered. If it is in the ignore list, later results are
            // not tried and the method returns null.
            LogoResult logoResult = CollectionUtils.getFirst(logoResults);
            if (classesToIgnore.contains(logoResult)) {
                return null;
            }
            return logoResult;
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }

    public
    @Nullable
    StringType friendlyName(@NonNull StringType logoName) {
        String logo = TypeValueUtils.value(logoName);
        if (StringUtils.isNullOrEmpty(logo)) {
            return null;
        }
        String friendlyName = service.friendlyName(logo);
        if (StringUtils.isNullOrEmpty(friendlyName)) {
            return null;
        }
        // Same pattern as channel: an empty input or an empty lookup gives null, and otherwise the
        // input's confidence is kept.
        return TypeValueUtils.valueOf(friendlyName, logoName.confidence());
    }

}

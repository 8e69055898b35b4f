/*
 * Sends one frame image with its metadata as a multipart request through Retrofit and OkHttp, and
 * parses the JSON reply into a LinuxResponse. execute builds an encrypted token from the receipt
 * id and current time, compresses the bitmap to JPEG, posts both with the other frame fields, and
 * then sets the response's success flag. Every path, success or failure, reports a LinuxMessage to
 * the WorkerService, and every failure except a parsed error reply returns the shared EMPTY
 * instance. The call blocks, so it belongs on a worker thread.
 */
package com.microblink.internal.services.linux;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.WorkerService;
import com.microblink.WorkerServiceImpl;
import com.microblink.core.AESCrypt;
import com.microblink.core.Timberland;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;
import com.microblink.internal.BitmapUtils;
import com.microblink.internal.LinuxMessage;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;
import com.newrelic.agent.android.instrumentation.Instrumented;


import java.util.Locale;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

@Instrumented
public final class LinuxServiceImpl implements LinuxService {

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

    @NonNull
    private final Sdk sdk;
    @NonNull
    private final WorkerService workerService;

    public LinuxServiceImpl(@NonNull Context context, @NonNull Sdk sdk) {
        // This class keeps no reference to the given context; the worker service receives the
        // application context instead.
        this.workerService = new WorkerServiceImpl(context.getApplicationContext());
        // A null sdk fails here with NullPointerException rather than later inside execute.
        this.sdk = Objects.requireNonNull(sdk);
    }


    @NonNull
    @Override
    @androidx.annotation.WorkerThread
    public LinuxResponse execute(@NonNull LinuxFrame frame) {
        // The frame number sent to the server, used in the file name and reported in each message
        // is one-based: index 0 becomes 1.
        int fix = frame.index() + 1;
        try {
            // construct a data block that is encrypted using the token
            long currentMillis = DateUtils.nowInMilliseconds();
            // Before encryption with the SDK token the text is the receipt id, an ampersand and a
            // rounded seconds value, for example abc followed by & and that number.
            long currentSeconds = currentMillis / 1000L;
            String token = AESCrypt.encrypt(sdk.linuxToken(), frame.blinkReceiptId() + "&" + Math.round(currentSeconds));

            // get bitmap bytes
            byte[] bitmapBytes = BitmapUtils.bytes(frame.bitmap(), Bitmap.CompressFormat.JPEG, 95);
            // For index 0 and receipt id abc the name is linux_ocr_frame_1_abc.jpeg.
            String bitmapName = String.format(Locale.US, "linux_ocr_frame_%d_" + frame.blinkReceiptId() + ".jpeg", fix);

            // The endpoint is passed per call; after the image the parts go in order as receipt
            // id, frame number, version name, token, country code, package name, vision flag and
            // banner id, and must stay in the order recognize declares. execute() runs the request
            // synchronously on this thread.
            Response<String> rsp = ServiceGenerator.getInstance()
                    .createService(LinuxRemoteService.class)
                    .recognize(
                            "https://scan.ocr-service.example/parse_receipt.php",
                            MultipartBody.Part.createFormData("image", bitmapName, RequestBody.create(bitmapBytes, ServiceUtils.MULTI_MEDIA_TYPE)),
                            RequestBody.create(frame.blinkReceiptId(), ServiceUtils.MULTI_MEDIA_TYPE),
                            RequestBody.create(Integer.toString(fix), ServiceUtils.MULTI_MEDIA_TYPE),
                            RequestBody.create(frame.versionName(), ServiceUtils.MULTI_MEDIA_TYPE),
                            RequestBody.create(token, ServiceUtils.MULTI_MEDIA_TYPE),
                            RequestBody.create(frame.countryCode(), ServiceUtils.MULTI_MEDIA_TYPE),
                            RequestBody.create(frame.packageName(), ServiceUtils.MULTI_MEDIA_TYPE),
                            RequestBody.create(String.valueOf(frame.googleVision()), ServiceUtils.MULTI_MEDIA_TYPE),
                            RequestBody.create(String.valueOf(frame.bannerId()), ServiceUtils.MULTI_MEDIA_TYPE)
                    )
                    .execute();

            // Retrofit counts only codes 200 to 299 as successful; anything else goes to the error
            // branch below.
            if (rsp.isSuccessful()) {
                // if we're successful and have a payload
                String bodyString = rsp.body();
                // An empty body is not parsed; it is reported with a fixed message and answered
                // with EMPTY.
                if (!StringUtils.isNullOrEmpty(bodyString)) {
                    // A malformed body makes Gson throw, which lands in the catch block and also
                    // returns EMPTY.
                    LinuxResponse result = SerializationUtils.gson.fromJson(bodyString, LinuxResponse.class);
                    String error = result.error();
                    // A server-side error can arrive with a successful HTTP code, so it is
                    // detected from the parsed field; the result is still returned, flagged false,
                    // so the caller can read the error text.
                    if (!StringUtils.isNullOrEmpty(error)) {
                        Timberland.e(error);
                        // mark as a boolean error
                        result.success(false);
                        workerService.linux(
                                new LinuxMessage(
                                        frame.blinkReceiptId(),        // session
                                        frame.toJson(),                // request
                                        bodyString,                    // response
                                        rsp.code(),                    // code
                                        ServiceUtils.duration(rsp.raw()),    // duration
                                        fix,                        // index
                                        bitmapBytes.length             // size
                                )
                        );
                        return result;
                    } else {
                        // Only this branch sets success to true, which LinuxResultsTransformer
                        // requires before it builds a result.
                        result.success(true);
                        workerService.linux(
                                new LinuxMessage(
                                        frame.blinkReceiptId(),        // session
                                        frame.toJson(),                // request
                                        bodyString,                    // response
                                        rsp.code(),                    // code
                                        ServiceUtils.duration(rsp.raw()),    // duration
                                        fix,                        // index
                                        bitmapBytes.length             // size
                                )
                        );
                        return result;
                    }
                } else {
                    workerService.linux(
                            new LinuxMessage(
                                    frame.blinkReceiptId(),        // session
                                    frame.toJson(),                // request
                                    "Success response, but no body payload",    // response
                                    rsp.code(),                    // code
                                    ServiceUtils.duration(rsp.raw()),    // duration
                                    fix,                        // index
                                    bitmapBytes.length             // size
                            )
                    );
                    return EMPTY;
                }
            } else {
                // got error back
                String errorMessage = ServiceUtils.errorMessage(rsp.errorBody());
                Timberland.e(errorMessage);
                workerService.linux(
                        new LinuxMessage(
                                frame.blinkReceiptId(),        // session
                                frame.toJson(),                // request
                                errorMessage,                    // response
                                rsp.code(),                    // code
                                ServiceUtils.duration(rsp.raw()),    // duration
                                fix,                        // index
                                bitmapBytes.length             // size
                        )
                );
                return EMPTY;
            }
        } catch (Throwable throwable) {
            // Any throwable, network or parsing, ends here; code, duration and size are reported
            // as -1 because no reply values are available, and the throwable's text becomes the
            // response.
            Timberland.e(throwable);
            workerService.linux(
                    new LinuxMessage(
                            frame.blinkReceiptId(),        // session
                            frame.toJson(),                // request
                            throwable.toString(),        // response
                            -1,                         // code
                            -1L,                          // duration
                            fix,                        // index
                            -1L                           // size
                    )
            );
            return EMPTY;
        }
    }
}

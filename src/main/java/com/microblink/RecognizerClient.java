/*
 * Runs receipt recognition over a set of bitmaps passed in by the caller. recognize first
 * initializes the shared Recognizer with the options and builds a synchronous RecognizerDispatcher
 * whose frame listener saves each dequeued frame through FrameUploadRepository. It then asks
 * ScanSettingRepository whether the direct API is allowed. On the io executor it either cancels
 * and reports an authorization error, or starts and resumes the dispatcher, turns each bitmap into
 * a frame with FrameProcessor and enqueues them. Results and errors reach the caller's
 * RecognizerCallback, and completion is posted to the main thread.
 */
package com.microblink;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.internal.FrameDescriptor;
import com.microblink.internal.Sdk;
import com.microblink.internal.services.ScanSettingRepository;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import java.util.Objects;

import javax.inject.Inject;

public final class RecognizerClient {

    /**
     * Handler bound to the main looper, so callbacks raised on the io executor or by the
     * dispatcher can be delivered on the main thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    @NonNull
    private final FrameUploadRepository repository;
    @NonNull
    private final FrameProcessor frameProcessor;
    @NonNull
    private final Context context;
    private final ScanSettingRepository scanSettingRepository;

    /**
     * Injection constructor: uses the collaborators exactly as given and does not replace the
     * context with the application context.
     */
    @Inject
    public RecognizerClient(
            @NonNull final Context context,
            @NonNull final FrameProcessor frameProcessor,
            @NonNull FrameUploadRepository frameUploadRepository,
            @NonNull ScanSettingRepository scanSettingRepository
    ) {
        this.context = context;
        this.frameProcessor = frameProcessor;
        this.repository = frameUploadRepository;
        this.scanSettingRepository = scanSettingRepository;
    }

    /**
     * Builds every collaborator from the global BlinkReceiptSdk instance. The stored context and
     * the upload repository use the application context.
     */
    public RecognizerClient(@NonNull final Context context) {
        Objects.requireNonNull(context);
        this.context = context.getApplicationContext();
        @NonNull final Sdk sdk = BlinkReceiptSdk.sdk();
        this.repository = new FrameUploadRepository(context.getApplicationContext());
        this.frameProcessor = new FrameProcessor(sdk);
        this.scanSettingRepository = new ScanSettingRepository(context, sdk);
    }

    /**
     * @param options configuration options used to initialize the scan session
     * @param recognizerCallback the callback for receiving recognizer results
     * @param orientation the camera orientation used when processing the frames
     * @param images the frames to recognize
     */
    @MainThread
    public void recognize(
            @NonNull ScanOptions options,
            @NonNull RecognizerCallback recognizerCallback,
            @Nullable
            final CameraOrientation orientation,
            @NonNull Bitmap... images
    ) {
        // If initialization fails, the error is logged and reported to the callback on the calling
        // thread, and no dispatcher is created.
        try {
            Recognizer.getInstance(context).initialize(options);
        } catch (Exception e) {
            Timberland.e(e);
            recognizerCallback.onRecognizerException(e);
            return;
        }

        // Dispatcher type 0 shuts itself down once the last queued frame has been taken, which
        // lets the scan finish after the given images. async(false) is handed on to
        // RecognizerOptions for each frame.
        @NonNull final RecognizerDispatcher dispatcher = new RecognizerDispatcher(
                context,
                BlinkReceiptSdk.sdk(),
                new DispatcherOptions(0).async(false),
                new RecognizerCallback() {


                    @Override
                    public void onRecognizerDone(
                            @NonNull ScanResults scanResults,
                            @NonNull Media media
                    ) {
                        // Re-posted so the caller always sees completion on the main thread,
                        // whatever thread finished the scan.
                        mainThread.post(() -> recognizerCallback.onRecognizerDone(scanResults, media));
                    }

                    @Override
                    public void onRecognizerException(final @NonNull Throwable throwable) {
                        recognizerCallback.onRecognizerException(throwable);
                    }

                    @Override
                    public void onRecognizerResultsChanged(final @NonNull RecognizerResult recognizerResult) {
                        recognizerCallback.onRecognizerResultsChanged(recognizerResult);
                    }
                },
                Recognizer.getInstance(context).detector(),
                Recognizer.getInstance(context).merchantManager(),
                result -> {
                    // Runs for each frame the dispatcher dequeues, before that frame is
                    // recognized. It stores the bitmap with a descriptor tagged "direct" that
                    // holds the height, then the width, the blur score and the current receipt id.
                    // Any Exception or Error is only logged, so a storage failure does not stop
                    // recognition.
                    try {
                        @Nullable Bitmap bitmap = result.bitmap();
                        @NonNull FrameDescriptor frameDescriptor = new FrameDescriptor(
                                "direct",
                                result.bitmap().getHeight(),
                                result.bitmap().getWidth(),
                                result.blurScore(),
                                false,
                                false,
                                false,
                                Recognizer.getInstance(context).receiptId()
                        );
                        repository.writeToInternal(bitmap, frameDescriptor);
                    } catch (Exception | Error e) {
                        Timberland.e(e);
                    }
                });
        // The authorization check completes asynchronously. Its listener runs on the io executor,
        // so the frame processing below stays off the main thread.
        this.scanSettingRepository
                .directApi()
                .addOnCompleteListener(ExecutorSupplier.getInstance().io(), task -> {
                    // A false result cancels the dispatcher and terminates the Recognizer on the
                    // main thread, then reports the error. In that case no frame is ever enqueued.
                    if (!task.getResult()) {
                        mainThread.post(() -> {
                            dispatcher.cancel();
                            Recognizer.getInstance(context).terminate();
                            recognizerCallback.onRecognizerException(
                                    new Exception("Your account is not authorized to use this feature")
                            );
                        });
                        return;
                    }

                    try {
                        // start registers the observers and resume moves the dispatcher to
                        // RUNNING. enqueue only accepts frames while RUNNING, so both calls must
                        // come first.
                        dispatcher.start();
                        dispatcher.resume();
                        // Each frame goes into the slot with the same index as its image. Null or
                        // recycled bitmaps are skipped. A frame that fails to process is reported
                        // on its own, and the loop goes on with the next image.
                        final CameraFrameResult[] frames = new CameraFrameResult[images.length];
                        for (int i = 0; i < images.length; i++) {
                            final Bitmap img = images[i];
                            if (img == null || img.isRecycled())
                                continue;
                            try {
                                frames[i] = this.frameProcessor.processFrame(img, orientation);
                            } catch (Throwable e) {
                                Timberland.e(e);
                                this.mainThread.post(() -> recognizerCallback.onRecognizerException(e));
                            }
                        }
                        // All frames are handed over in one call. Because resume requested a
                        // dispatch, recognition of the first frame starts inside this call.
                        dispatcher.enqueue(frames);
                    } catch (Throwable e) {
                        // Covers failures from start, resume and enqueue. For example, enqueue
                        // throws IllegalStateException if the dispatcher is already stopped.
                        Timberland.e(e);
                        this.mainThread.post(() -> recognizerCallback.onRecognizerException(e));
                    }
                });
    }

    @MainThread
    public void recognize(
            @NonNull ScanOptions options,
            @NonNull RecognizerCallback recognizerCallback,
            @NonNull Bitmap... images
    ) {
        // Delegates with a null camera orientation.
        recognize(
                options,
                recognizerCallback,
                null,
                images
        );
    }

}

/*
 * A camera view that feeds camera frames to a receipt recognizer and reports results to an
 * app-supplied CameraRecognizerCallback. initialize(ScanOptions) sets up the shared Recognizer,
 * optional edge detection and a RecognizerDispatcher, and a non-null scanOptions then marks the
 * view as initialized. Frames reach the dispatcher through onCameraFrameResults, and captured
 * pictures are also written to internal storage through FrameUploadRepository. Dispatcher and
 * camera events are posted to the UI thread before the callback sees them. Lifecycle events from
 * an observed LifecycleOwner start, pause, resume and destroy the dispatcher along with the
 * camera, and a static lock serializes enqueueing, finishing and termination.
 */
package com.microblink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.microblink.camera.hardware.camera.CameraSettings;
import com.microblink.camera.view.CameraEventsListener;
import com.microblink.core.BlinkReceiptCoreSdk;
import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.BitmapUtils;
import com.microblink.internal.DeviceConfiguration;
import com.microblink.internal.EdgeDetectionProcessor;
import com.microblink.internal.FrameDescriptor;
import com.microblink.internal.Validate;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public final class RecognizerView extends RecognizerCameraView implements
        CameraDataListener,
        RecognizeDataCallback,
        OnCompleteListener<BitmapResult>,
        LifecycleObserver {

    /**
     * Static, so it is shared by every RecognizerView instance: enqueueing, finishing and
     * terminating are serialized across all views, not just within one.
     */
    private final static Object lock = new Object();
    private final ScanType scanType;
    /**
     * Stays null until initialize succeeds and is set back to null if initialize throws;
     * checkIfInitialized treats null as "not initialized".
     */
    @Nullable
    private ScanOptions scanOptions = null;
    @Nullable
    private CameraRecognizerCallback callback;
    private final SimpleCameraEvents simpleCameraEvents;
    @Nullable
    private RecognizerDispatcher dispatcher;

    @Nullable
    private FrameUploadRepository frameRepository = null;

    /**
     * Set by finishedScanning so that repeated calls do nothing; the dispatcher's exception
     * callback clears it, which allows finishing again after a failure.
     */
    private boolean finishing = false;

    /**
     * Cleared by initialize and set by the first confirmPicture of a session. While it is false,
     * onCameraFrameResults writes captured pictures to internal storage.
     */
    private final AtomicBoolean hasConfirmedFrameInSession = new AtomicBoolean(false);


    public RecognizerView(@NonNull Context context) {
        this(context, null);
    }

    public RecognizerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Device configuration is set up before anything else in the constructor runs.
        initialize(context);
        // Read once here, so the view keeps this scan type for its whole lifetime.
        scanType = BlinkReceiptSdk.scanType();
        // Autofocus start blocks further focus requests until autofocus stops. Permission and
        // preview events are posted to the UI thread, and the callback is checked inside the
        // runnable because it may be cleared before the runnable runs.
        simpleCameraEvents = new SimpleCameraEvents() {

            @Override
            public void onAutofocusStarted(Rect[] regions) {
                super.onAutofocusStarted(regions);
                canFocusCamera(false);
            }

            @Override
            public void onAutofocusStopped(Rect[] regions) {
                super.onAutofocusStopped(regions);
                canFocusCamera(true);
            }

            @Override
            public void onCameraPermissionDenied() {
                super.onCameraPermissionDenied();
                runOnUIThread(() -> {
                    if (callback != null) {
                        callback.onPermissionDenied();
                    }
                });
            }

            @Override
            public void onCameraPreviewStarted() {
                super.onCameraPreviewStarted();
                runOnUIThread(() -> {
                    if (callback != null) callback.onPreviewStarted();
                });
            }

            @Override
            public void onCameraPreviewStopped() {
                super.onCameraPreviewStopped();
                runOnUIThread(() -> {
                    if (callback != null) callback.onPreviewStopped();
                });
            }
        };
        cameraDataListener(this);
        // Must receive exactly simpleCameraEvents, because cameraEventsListener rejects any other
        // listener.
        cameraEventsListener(simpleCameraEvents);
        // The camera starts with the default CameraOptions.
        CameraOptions options = CameraOptions.create();
        setVideoResolutionPreset(options.videoResolutionPreset());
        setAspectMode(options.aspectMode());
        setOptimizeCameraForNearScan(options.optimizeCameraForNearScan());
    }

    /**
     * Throws if the SDK is not initialized and throws NullPointerException for null options. On
     * any later failure it terminates the recognizer, clears scanOptions and rethrows, so the view
     * stays uninitialized.
     */
    @MainThread
    public void initialize(@NonNull ScanOptions options) {
        Validate.throwIfSdkNotInitialized();
        // Resetting the flag starts a new session, so the next confirmPicture clears the images
        // stored for the receipt.
        hasConfirmedFrameInSession.set(false);
        scanOptions = Objects.requireNonNull(options);
        frameRepository = new FrameUploadRepository(
                getContext()
        );
        try {
            Recognizer.getInstance(getContext()).initialize(scanOptions);
            // The edge detection processor is only fetched when the options ask for it.
            if (options.detectEdges()) {
                edgeDetection = Recognizer.getInstance(getContext()).edgeDetection();
            }
            addMerchantLookupListener(); //observer for data from Merchant Provider

            // Every callback below checks callback twice: once before posting, to skip a useless
            // post, and once inside the runnable, because destroy may clear it in between.
            dispatcher = new RecognizerDispatcher(
                    getContext(),
                    BlinkReceiptSdk.sdk(),
                    new DispatcherOptions(1).async(true),
                    new RecognizerCallback() {
                        @Override
                        public void onRecognizerDone(@NonNull ScanResults results, @NonNull Media media) {
                            if (callback != null) {
                                runOnUIThread(() -> {
                                    if (callback != null) {
                                        Timberland.d("recognizer onRecognizerDone");
                                        callback.onRecognizerDone(results, media);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onRecognizerException(@NonNull Throwable throwable) {
                            // Clearing the flag lets finishedScanning shut the dispatcher down
                            // again after a failed recognition.
                            finishing = false;
                            if (callback != null) {
                                runOnUIThread(() -> {
                                    if (callback != null) {
                                        Timberland.d("recognizer onRecognizerException " + throwable);
                                        callback.onRecognizerException(throwable);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onRecognizerResultsChanged(@NonNull RecognizerResult results) {
                            if (callback != null) {
                                runOnUIThread(() -> {
                                    if (callback != null) {
                                        Timberland.d("recognizer onRecognizerResultsChanged " + results);
                                        callback.onRecognizerResultsChanged(results);
                                    }
                                });
                            }
                        }
                    },
                    Recognizer.getInstance(getContext()).detector(),
                    Recognizer.getInstance(getContext()).merchantManager(),
                    this
            );
        } catch (Throwable throwable) {
            Timberland.e(throwable);
            // Cancels any dispatcher and terminates the shared recognizer before the error is
            // rethrown.
            terminate();
            scanOptions = null;
            throw throwable;
        }
    }

    /**
     * Only the internal simpleCameraEvents is accepted; any other listener, including null, gets
     * IllegalArgumentException. Callers therefore cannot replace the camera event handling.
     */
    public void cameraEventsListener(@NonNull CameraEventsListener eventsListener) {
        if (!areObjectsEqual(eventsListener, simpleCameraEvents)) {
            throw new IllegalArgumentException("camera event listener is implicitly set.");
        }
        super.setCameraEventsListener(eventsListener);
    }

    public void confirmPicture(@NonNull BitmapResult result) {
        // This check runs before the try, so an uninitialized view throws to the caller instead of
        // reporting through onException.
        checkIfInitialized();
        Timberland.d("recognizer confirm picture");
        try {
            // On the first confirmation of a session, the internal images stored for the current
            // receipt id are cleared before any new frame is written.
            if (!hasConfirmedFrameInSession.get()) {
                Timberland.d("First confirmed frame of session");
                hasConfirmedFrameInSession.set(true);
                frameRepository.clearInternalImagesForSession(receiptId());
            }
            Bitmap high;
            // A TakePictureResult contributes its high-resolution bitmap and is also written to
            // internal storage. Any other result copies its own frame bitmap.
            if (result instanceof TakePictureResult) {
                TakePictureResult tpr = (TakePictureResult) result;
                high = BitmapUtils.copy(tpr.high(), false);
                writeFrameToInternal(tpr);
            } else {
                high = BitmapUtils.copy(result.bitmap(), true);
            }
            if (frameRepository == null) {
                frameRepository = new FrameUploadRepository(getContext());
            }
            // Frames are captured only when the options ask for stored frames. A null task, a null
            // file or a failed task each reach the callback as an exception. These listeners call
            // the callback directly, not through runOnUIThread.
            if (scanOptions != null && scanOptions.storeFrames()) {
                try {
                    Objects.requireNonNull(
                            frameRepository.capture(
                                    scanOptions,
                                    high,
                                    receiptId(),
                                    result.blurScore()
                            )
                    ).addOnSuccessListener(
                            file -> {
                                if (file == null) {
                                    if (callback != null) {
                                        callback.onException(new Throwable("Unable to confirm picture!"));
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onConfirmPicture(file);
                                    }
                                }
                            }
                    ).addOnFailureListener(
                            throwable -> {
                                Timberland.e(throwable);
                                if (callback != null) {
                                    callback.onException(throwable);
                                }
                            }
                    );
                } catch (Exception e) {
                    Timberland.e(e);
                    if (callback != null) callback.onException(e);
                }
            }
        } catch (Throwable throwable) {
            Timberland.e(throwable);
            if (callback != null) callback.onException(throwable);
        }
    }

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    public void create() {
        super.create();
        Timberland.d("recognizer create");
    }

    /**
     * Besides terminating, it clears the callback so that runnables still queued for the UI thread
     * find null and drop their results. Exceptions are only logged.
     */
    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        super.destroy();
        Timberland.d("destroying recognizer view");
        try {
            terminate();
            recognizerCallback(null);
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    /**
     * Under the lock, only the first call takes effect until finishing is cleared again. Shutting
     * the dispatcher down also stops onCameraFrameResults from enqueueing further frames, since
     * that method checks isShutdown.
     */
    public void finishedScanning() {
        synchronized (lock) {
            Timberland.d("recognizer finished scanning " + finishing);
            if (!finishing) {
                checkIfInitialized();
                finishing = true;
                if (dispatcher != null) dispatcher.shutdown();
                stopDispatchingFrames();
            }
        }
    }

    public void lifecycle(@NonNull LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void onBlurScoreChange(int score) {
        Timberland.d("recognizer blur score " + score);
    }

    @Override
    public void onCameraFrameException(@NonNull Exception exception) {
        Timberland.e(exception);
        runOnUIThread(() -> {
            if (callback != null) {
                callback.onException(exception);
            }
        });
    }

    /**
     * A frame is enqueued only while the dispatcher exists and is not shut down. With on-device
     * OCR and VIDEO_DEVICE scanning, every frame is enqueued; otherwise only TakePictureResult
     * frames are. Before the first confirmation of a session, pictures are also written to
     * internal storage.
     */
    @Override
    public void onCameraFrameResults(@NonNull BitmapResult result) {
        synchronized (lock) {
            if (dispatcher != null && !dispatcher.isShutdown()) {
                if ((BlinkReceiptSdk.onDeviceOcr() && scanType == ScanType.VIDEO_DEVICE) || result instanceof TakePictureResult) {
                    Timberland.d("dispatcher enqueue results");
                    if (result instanceof TakePictureResult && !hasConfirmedFrameInSession.get()) {
                        writeFrameToInternal(
                                (TakePictureResult) result
                        );
                    }
                    dispatcher.enqueue(result);
                }
            }
        }
    }

    /**
     * Forwards the completed bitmap as a results change, on the UI thread.
     */
    @Override
    public void onComplete(@NonNull BitmapResult data) {
        if (callback != null) {
            runOnUIThread(() -> {
                if (callback != null) {
                    callback.onRecognizerResultsChanged(data);
                }
            });
        }
    }

    /**
     * Edge detection results take the same UI-thread path as other recognizer results.
     */
    @Override
    public void onEdgeDetectionResults(@NonNull EdgeDetectionResult results) {
        onRecognizerResult(results);
    }

    @Override
    public void onProcessStateChanged(int state) {
        Timberland.d("recognizer process state change " + state);
    }

    @Override
    public void onRecognizerException(@NonNull RecognizerException exception) {
        Timberland.e(exception);
    }

    @Override
    public void onRecognizerResult(@NonNull RecognizerResult result) {
        runOnUIThread(() -> {
            if (callback != null) {
                callback.onRecognizerResultsChanged(result);
            }
        });
    }

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    public void pause() {
        super.pause();
        if (dispatcher != null) dispatcher.pause();
        Timberland.d("recognizer pause");
    }

    /**
     * Throws if the view is not initialized or the dispatcher is already shut down. The temporary
     * callback ignores done and exception events and forwards only PreliminaryResult values, each
     * marked with whether the dispatcher is processing a frame at that moment.
     */
    public void preliminaryResults() {
        checkIfInitialized();
        if (dispatcher != null && dispatcher.isShutdown()) {
            throw new IllegalStateException("Recognizer is already shutdown!");
        }
        RecognizerCallback preliminaryResultsCallback = new RecognizerCallback() {
            @Override
            public void onRecognizerDone(@NonNull ScanResults results, @NonNull Media media) {
                //no op
            }

            @Override
            public void onRecognizerException(@NonNull Throwable cause) {
                //no op
            }

            @Override
            public void onRecognizerResultsChanged(@NonNull RecognizerResult results) {
                if (!(results instanceof PreliminaryResult)) {
                    return;
                }
                PreliminaryResult r = (PreliminaryResult) results;
                try {
                    r.processing(dispatcher != null && dispatcher.processingFrame());
                    onRecognizerResult(
                            r
                    );
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }
        };
        Recognizer.getInstance(
                getContext()
        ).preliminaryResults(
                dispatcher.state(),
                preliminaryResultsCallback
        );
    }


    @Override
    public final void prepareCameraSettings(@NonNull CameraSettings cameraSettings) {
        super.prepareCameraSettings(cameraSettings);
        cameraSettings.setPreferCamera1ForSamsungDevices(false);
        cameraSettings.setMinAllowedVideoResolution(720 * 720);
    }


    /**
     * Passing null detaches the app, and every forwarding path checks for null before it calls the
     * callback.
     */
    public void recognizerCallback(@Nullable CameraRecognizerCallback callback) {
        this.callback = callback;
    }

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void resume() {
        super.resume();
        if (dispatcher != null) dispatcher.resume();
        Timberland.d("recognizer resume");
    }

    /**
     * All four conditions must hold: the options ask for edges, a processor exists, its
     * above-threshold count has not reached its limit, and the current frame is its nth frame. The
     * processor is looked up from the Recognizer on each call.
     */
    @Override
    public boolean shouldRunEdgeDetection() {
        EdgeDetectionProcessor localProcessor =
                Recognizer.getInstance(getContext()).edgeDetection();
        return scanOptions != null && scanOptions.detectEdges() &&
                localProcessor != null &&
                !localProcessor.aboveThresholdCountAtLimit() &&
                localProcessor.isNthFrame();
    }

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    public void start() {
        super.start();
        if (dispatcher != null) dispatcher.start();
        Timberland.d("recognizer start");
    }

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public void stop() {
        super.stop();
        Timberland.d("recognizer stop");
    }

    /**
     * Installs an interceptor that takes the picture and reports it to captureListener; the view
     * must be initialized first.
     */
    public void takePicture(@NonNull CameraCaptureListener captureListener) {
        checkIfInitialized();
        Timberland.d("recognizer take picture");
        interceptor(
                new TakePictureInterceptor(
                        BlinkReceiptSdk.sdk(),
                        this,
                        captureListener
                )
        );
    }

    /**
     * Holding the lock keeps this from racing with onCameraFrameResults and finishedScanning. The
     * recognizer is terminated even when there is no dispatcher. It uses the core SDK's
     * application context and throws NullPointerException if that context is null.
     */
    public void terminate() {
        synchronized (lock) {
            if (dispatcher != null) {
                Timberland.d("terminate cancel dispatcher");
                dispatcher.cancel();
            }
            Context context = BlinkReceiptCoreSdk.applicationContext();
            Objects.requireNonNull(context);
            Recognizer.getInstance(context).terminate();
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and otherwise a.equals(b) decides.
     */
    private <T> boolean areObjectsEqual(@Nullable T a, @Nullable T b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Only non-empty merchant names are forwarded, as a MerchantRecognizerResult. The callback is
     * called directly, without posting to the UI thread.
     */
    private void addMerchantLookupListener() {
        Recognizer
                .getInstance(getContext())
                .observeMerchantLookupProcess(merchant -> {
                    String merchantName = merchant.getName();
                    if (!StringUtils.isNullOrEmpty(merchantName)) {
                        if (callback != null) {
                            callback.onRecognizerResultsChanged(
                                    new MerchantRecognizerResult(merchantName)
                            );
                        }
                    }
                });
    }

    /**
     * Guards the operations that need initialize(ScanOptions) to have succeeded.
     */
    private void checkIfInitialized() {
        if (scanOptions == null) {
            throw new IllegalStateException(
                    "The recognizer has not been initialized with options, make sure to call Recognizer.getInstance().initialize() first. ( Scan options is null )"
            );
        }
    }

    private void initialize(@NonNull Context context) {
        DeviceConfiguration.setup(context);
        Timberland.d("device manager setup");
    }

    @NonNull
    private String receiptId() {
        return Recognizer.getInstance(getContext()).receiptId();
    }

    /**
     * Needs frameRepository to be set. It writes a copy of the high-resolution bitmap together
     * with a descriptor tagged "captured" that holds the height, width, blur data, receipt and
     * screen flags, and the current receipt id. When the write succeeds, receipt() is called on
     * the recognizer.
     */
    private void writeFrameToInternal(@NonNull TakePictureResult data) {
        Bitmap high = BitmapUtils.copy(data.high(), false);
        FrameDescriptor frameDescriptor = new FrameDescriptor(
                "captured",
                high.getHeight(),
                high.getWidth(),
                data.blurScore(),
                data.blurry(),
                data.receipt(),
                data.screen(),
                receiptId()
        );
        Objects.requireNonNull(
                frameRepository.writeToInternal(
                        high,
                        frameDescriptor
                )
        ).addOnSuccessListener(
                file -> Recognizer.getInstance(getContext()).receipt()
        );
    }
}

package com.microblink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.microblink.core.IdGenerator;
import com.microblink.core.ScanResults;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.EdgeDetectionProcessor;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;
import com.microblink.internal.Validate;
import com.microblink.internal.merchant.MerchantLookupListener;
import com.microblink.internal.merchant.MerchantManagerImpl;
import com.microblink.internal.merchant.MerchantResultValidatorInvalidStores;
import com.microblink.internal.merchant.compat.CoroutineScopeWrapper;
import com.microblink.internal.merchant.compat.MerchantManagerCompat;
import com.microblink.internal.merchant.dto.MerchantStore;
import com.microblink.internal.services.ScanSettingRepository;
import com.microblink.internal.services.google.GoogleMerchantLookupProcess;
import com.microblink.internal.services.merchants.MerchantLookupProcess;
import com.microblink.internal.services.merchants.MerchantsLookupProcess;
import com.microblink.internal.services.summary.SummaryStats;
import com.microblink.internal.services.yelp.YelpMerchantLookupProcess;


import java.io.File;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

final class Recognizer {
    private static final int INVALID_FRAME_INDEX = -1;

    /**
     * Set true only at the end of initialize(), after every per-scan field is built, and cleared
     * by terminate() or a failed handler start; readers check it under lock.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Raised by one in recognize() before each frame is posted, so the first frame gets index 0;
     * -1 means no frame since the last initialize(), and finish or preliminary calls then reply
     * with empty results.
     */
    private int scanFrameIndex = INVALID_FRAME_INDEX;

    // we need to be able to divert all processing to a background thread
    private volatile ServiceHandler serviceHandler;
    // holds the receipt for the current scan
    private @androidx.annotation.Nullable Receipt receipt;
    // holds all options that were set for this scanning context
    private @androidx.annotation.Nullable ScanOptions options;
    // used to cache results from any merchant lookup service
    private MerchantStore merchantStore;
    private @androidx.annotation.Nullable EdgeDetectionProcessor edgeDetection;

    private @androidx.annotation.Nullable ProductDetector productDetector;

    /**
     * One static monitor guards both singleton creation and all per-scan state, so initialize(),
     * recognize(), finishScan() and terminate() never interleave across instances or threads.
     */
    private static final Object lock = new Object();

    // singleton reference to this class
    private static volatile Recognizer instance;

    // application context is not going to be null
    @NonNull
    private final Context applicationContext;
    @NonNull
    private final Sdk sdk;

    private @androidx.annotation.Nullable MerchantManagerCompat merchantManagerCompat;
    private CoroutineScopeWrapper coroutineScopeWrapper;

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

    /**
     * A failed handler start is only logged here so getInstance() still returns an instance;
     * initialize() tries again and lets that failure propagate.
     */
    private Recognizer(@NonNull Context context, @NonNull Sdk sdk) {
        // Holding the application context rather than the caller's keeps a short-lived activity
        // from being retained by this process-wide singleton.
        applicationContext = Objects.requireNonNull(context).getApplicationContext();
        this.sdk = Objects.requireNonNull(sdk);
        try {
            createServiceHandlerIfNeeded();
        } catch (Exception badStuff) {
            Timberland.e(badStuff);
        }
    }

    /**
     * The runner gets the options as they are now; initialize() calls this after setting options,
     * so it never sees the previous scan's settings.
     */
    private void callMerchants() {
        serviceHandler.post(new CSVMerchantRunner(options, sdk));
    }

    private void checkIfInitialized() {
        Validate.throwIfSdkNotInitialized();
        if (!initialized())
            throw new RecognizerNotInitializedException(
                    "The recognizer has not been initialized, make sure to call Recognizer.getInstance().initialize() first.");
    }

    /**
     * The thread is started once and reused; terminate() only drops its queued work and never
     * quits the looper, so later scans post to the same thread.
     */
    private void createServiceHandlerIfNeeded() {
        Validate.throwIfSdkNotInitialized();
        if (serviceHandler == null) {
            try {
                HandlerThread recognizerHandlerThread = new HandlerThread("RecognizerHandlerThread");
                recognizerHandlerThread.start();
                serviceHandler = new ServiceHandler(recognizerHandlerThread.getLooper());
            } catch (Exception e) {
                Timberland.e(e);
                initialized.set(false);
                throw new RecognizerException(e.toString());
            }
        }
    }

    /**
     * Retrieves a single persistent Recognizer instance.
     *
     * @param context caller context
     * @return a singleton recognizer instance
     */
    @NonNull
    public static Recognizer getInstance(@NonNull Context context) {
        // Double-checked locking: the volatile read avoids locking once created, and the second
        // read under lock stops two threads building two instances.
        Recognizer localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new Recognizer(context, BlinkReceiptSdk.sdk());
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    private void initializeMerchantManager(MerchantLookupProcess merchantLookupProcess) {
        final MerchantManagerImpl merchantManagerImpl =
                new MerchantManagerImpl(coroutineScopeWrapper, sdk, merchantLookupProcess, merchantStore);

        merchantManagerCompat = new MerchantManagerCompat(coroutineScopeWrapper, merchantManagerImpl, merchantStore);
    }

    /**
     * Retrieves the current ScanOptions
     *
     * @return the current ScanOptions
     */
    private ScanOptions scanOptions() {
        synchronized (lock) {
            return options;
        }
    }

    /**
     * The Product Detector that is used for this Recognizer.
     *
     * @return the product detector, or null if the recognizer is not initialized
     */
    public @androidx.annotation.Nullable ProductDetector detector() {
        return productDetector;
    }

    /**
     * This is the main edge detection used for this Recognizer.
     *
     * @return the detector. This will only exist if the scan options enable edge detection
     */
    public @androidx.annotation.Nullable EdgeDetectionProcessor edgeDetection() {
        return edgeDetection;
    }

    /**
     * Ensures a call has been made for the last image on the queue to process any ocr data that is yet to be provided
     * Should only be called when a scan is being stopped (work finished processing, scan view, or fragment
     * is being destroyed)
     */
    public void finishScan(@NonNull SummaryStats scanSummary,
                           int scanFrameIndex,
                           @NonNull RecognizerCallback callback) {
        if (!initialized()) {
            Timberland.d("Recognizer Finish Scan Called, SDK Not Initialized");
            Timberland.w("Recognizer was terminated while trying to process " + "finished results.");
            return;
        }

        synchronized (lock) {
            final ScanOptions options = scanOptions();
            // A finish with no recognized frame answers at once with empty results and an empty
            // media list rather than queueing OCR work.
            if (this.scanFrameIndex == INVALID_FRAME_INDEX) {
                callback.onRecognizerDone(ScanResults.newBuilder().build(),
                        new Media(CollectionUtils.newArrayList(new File[0])));
                return;
            }
            try {
                Timberland.d("Recognizer Finish Scan Called, run ocr results runner");
                // Posted behind any recognize() runners already queued, so the final OCR pass runs
                // after every submitted frame on the single handler thread.
                serviceHandler.post(new OcrResultsRunner(applicationContext, options, scanSummary, scanFrameIndex,
                        false, sdk, callback));
            } catch (Exception badStuff) {
                Timberland.e(badStuff);
                callback.onRecognizerException(badStuff);
                Timberland.d("Recognizer Finish Scan Called, Exception thrown while posting ocr results runner");
            }
        }
    }

    /**
     * Initializes the recognizer so that processing can begin when exposed to an image
     *
     * @param aOptions - the options used for this scan
     */
    @SuppressLint("VisibleForTests")
    public void initialize(@NonNull ScanOptions aOptions) {
        synchronized (lock) {
            createServiceHandlerIfNeeded();

            // Models are loaded up front only when the SDK asks for it; a non-empty warning string
            // aborts before any scan state is replaced.
            if (BlinkReceiptSdk.reserveMemoryOnStart()) {
                String memoryWarning = sdk.loadModels();
                if (!StringUtils.isNullOrEmpty(memoryWarning)) {
                    throw new RecognizerException(memoryWarning);
                }
            }

            options = aOptions;
            // Resetting to -1 makes a finish or preliminary call before the first new frame return
            // empty results instead of reusing the last scan's frames.
            scanFrameIndex = INVALID_FRAME_INDEX;

            receipt = new Receipt();
            merchantStore = new MerchantStore();
            coroutineScopeWrapper = new CoroutineScopeWrapper();
            // The old merchant manager is cancelled before a new one replaces it; this check and
            // cancel appear twice with the same effect.
            if (merchantManagerCompat != null) {
                merchantManagerCompat.cancel();
            }
            if (merchantManagerCompat != null) {
                merchantManagerCompat.cancel();
            }

            if (productDetector != null) {
                productDetector.cancel();
            }

            MerchantLookupProcess merchantLookupProcess = new MerchantLookupProcess(new MerchantResultValidatorInvalidStores());

            // chain() returns the process to keep using; Google and Yelp below are chained onto
            // that returned head, each only when enabled and given a non-empty API key.
            merchantLookupProcess = merchantLookupProcess.chain(new MerchantsLookupProcess(sdk));

            MerchantConfiguration cfg = aOptions.merchantConfiguration();

            if (cfg != null) {
                if (cfg.googlePhoneLookup() && !StringUtils.isNullOrEmpty(BlinkReceiptSdk.googleApiKey())) {
                    merchantLookupProcess.chain(new GoogleMerchantLookupProcess(sdk));
                }
                if (cfg.yelpPhoneLookup() && !StringUtils.isNullOrEmpty(BlinkReceiptSdk.yelpApiKey())) {
                    merchantLookupProcess.chain(new YelpMerchantLookupProcess(sdk));
                }
            }

            initializeMerchantManager(merchantLookupProcess);

            // With no product intelligence key the local lookup is used; otherwise the key-backed
            // lookup is built.
            productDetector = new ProductDetector(StringUtils.isNullOrEmpty(BlinkReceiptSdk.productIntelligenceKey())
                    ? new ProductLookupImpl(aOptions)
                    : new ProductIntelLookup(aOptions, applicationContext, BlinkReceiptSdk.productIntelligenceKey()));

            // When edges are off the previous scan's processor is kept, not cleared, unless
            // terminate() ran in between.
            if (aOptions.detectEdges()) {
                edgeDetection = new EdgeDetectionProcessor(aOptions.edgeDetectionConfiguration());
            }
            callMerchants();
            try {
                ScanSettingRepository settingRepository = new ScanSettingRepository(applicationContext, sdk);
                // Fetching the scan type is best effort: a failure is logged and initialization
                // still finishes.
                settingRepository.scanType().addOnSuccessListener(new ScanTypeOnSuccess());
            } catch (Exception badStuff) {
                Timberland.e(badStuff);
            }

            // Set last so that a throw anywhere above leaves the recognizer marked uninitialized.
            initialized.set(true);
        }
    }

    /**
     * Indicates whether this class is ready to run
     *
     * @return true once initialize has been called and terminate has not been called since, false if not
     */
    public boolean initialized() {
        synchronized (lock) {
            return initialized.get();
        }
    }

    /**
     * The merchant manager created during initialization
     *
     * @return the internal merchant manager
     */
    public @androidx.annotation.Nullable MerchantManagerCompat merchantManager() {
        return merchantManagerCompat;
    }

    /**
     * The internal merchant cache. Keeping this helps remember prior successful merchant lookups
     *
     * @return the merchant store
     */
    public @androidx.annotation.Nullable MerchantStore merchantStore() {
        return merchantStore;
    }

    /**
     * Observe the merchant guessing process for the current receipt
     *
     * @param listener the merchant lookup status listener
     */
    public void observeMerchantLookupProcess(MerchantLookupListener listener) {
        // Without a manager, a receipt and initialization the listener is silently not registered.
        if (merchantManagerCompat != null && receipt != null && initialized())
            merchantManagerCompat.observeMerchantGuessProcess(receipt, listener);
    }

    /**
     * An early scan of the image data processed so far will be made available back to the
     * callback parameter.
     */
    public void preliminaryResults(int scanFrameIndex, @NonNull RecognizerCallback callback) {
        checkIfInitialized();

        synchronized (lock) {
            final ScanOptions options = scanOptions();
            // no frame has been scanned yet, return empty results
            if (this.scanFrameIndex == INVALID_FRAME_INDEX) {
                callback.onRecognizerResultsChanged(
                        new PreliminaryResult(ScanResults.newBuilder().build(),
                                new Media(CollectionUtils.newArrayList(new File[0])))
                );
                return;
            }

            try {
                serviceHandler.post(new OcrResultsRunner(applicationContext, options, scanFrameIndex, true, sdk,
                        callback));
            } catch (Exception e) {
                callback.onRecognizerException(e);
            }
        }
    }

    /**
     * The retrieval of all scanned data for the course of this receipt
     *
     * @return the internal receipt
     */
    public @androidx.annotation.Nullable Receipt receipt() {
        synchronized (lock) {
            return receipt;
        }
    }

    /**
     * Retrieves the tied blink receipt Id
     *
     * @return the string key of the receipt
     */
    @NonNull
    public String receiptId() {
        synchronized (lock) {
            // With no active receipt a new id is made each call, so repeated calls differ until
            // initialize() creates a receipt.
            if (receipt == null) return new IdGenerator().id();
            return receipt.blinkReceiptId();
        }
    }

    /**
     * Begins an async task to scan the image in the 'bitmap' param with the options set previously
     * through Recognizer.initialize(..)
     *
     * @param bitmap the image to scan
     * @param callback the callback that will receive detection data from the provided image
     */
    public void recognize(@NonNull BitmapResult bitmap,
                          @NonNull RecognizerOptions aRecognizerOptions,
                          @NonNull RecognizeDataCallback callback) {
        checkIfInitialized();
        // Checked outside the lock, so a concurrent terminate() can still null the receipt and
        // options before the post below.
        Objects.requireNonNull(receipt);

        synchronized (lock) {
            try {
                // Incremented before posting so every runner gets a distinct, increasing index,
                // starting at 0 after initialize().
                scanFrameIndex++;

                serviceHandler.post(
                        new RecognizerRunner(sdk,
                                applicationContext,
                                Objects.requireNonNull(aRecognizerOptions),
                                Objects.requireNonNull(options),
                                scanFrameIndex,
                                Objects.requireNonNull(bitmap),
                                Objects.requireNonNull(callback))
                );
            } catch (Exception badStuff) {
                Timberland.e(badStuff);
                throw new RecognizerException(badStuff);
            }
        }
    }

    /**
     * Internally recycles resources maintained by this Recognizer and returns it to its first-run state.
     * Pending work posted to the service handler is removed.
     */
    public void terminate() {
        synchronized (lock) {
            Timberland.d("terminate recognizer");
            if (coroutineScopeWrapper != null) {
                coroutineScopeWrapper.cancelScope();
            }
            if (productDetector != null) {
                productDetector.cancel();
            }
            Timberland.d("terminate checking service handler");
            if (serviceHandler != null) {
                Timberland.d("terminate removing callbacks and messages");
                // A null token removes every pending runner and message, so queued frames and OCR
                // passes never run after terminate.
                serviceHandler.removeCallbacksAndMessages(null);
            }
            if (BlinkReceiptSdk.releaseMemoryOnTerminate()) {
                try {
                    sdk.releaseMemory();
                    sdk.unloadModels();
                } catch (Exception badStuff) {
                    Timberland.e(badStuff);
                }
            }

            if (merchantManagerCompat != null) {
                merchantManagerCompat.clearListener();
            }

            // The merchant store, manager and coroutine wrapper are kept; initialize() replaces
            // them on the next scan.
            options = null;
            receipt = null;
            productDetector = null;
            edgeDetection = null;

            initialized.set(false);
        }
    }

    public static final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
    }
}

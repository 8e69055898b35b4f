/*
 * Feeds queued BitmapResult frames one at a time into the shared Recognizer and decides when the
 * scan session ends. start and resume take the lifecycle from CREATED to RUNNING. pause switches
 * it to PAUSED, and shutdown or cancel end it in STOPPED, after which pause and resume do nothing.
 * The integer status reported through onProcessStateChanged drives the loop: DONE (2) dispatches
 * the next frame, and once the dispatcher is stopped, each status change retries finishing.
 * finishScan runs once, either when every finish condition holds or when the shutdown timer
 * expires. A static lock serializes the mutable paths.
 */
package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.internal.OcrProduct;
import com.microblink.internal.Sdk;
import com.microblink.internal.merchant.MerchantManagerImpl;
import com.microblink.internal.merchant.compat.MerchantManager;
import com.microblink.internal.services.summary.SummaryStats;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import javax.inject.Inject;

public class RecognizerDispatcher implements RecognizeDataCallback, Cancelable {

    /**
     * Fallback window of 10 000 ms before the shutdown timer forces finishScan, ticking every 2
     * 000 ms. These values are used only by the constructor that builds its own timer.
     */
    private static final long RECOGNIZER_FINISHING_WINDOW = 1000 * 10;
    private static final long TIME_INTERVAL = 2000;
    /**
     * True when the queue was found empty. The next enqueue then dispatches immediately instead of
     * waiting for a DONE status.
     */
    private final AtomicBoolean shouldDequeueFrame = new AtomicBoolean(false);
    @NonNull
    private final DispatcherOptions options;
    @NonNull
    private final RecognizerCallback callback;
    @NonNull
    private final Context context;
    private final OnCompleteListener<BitmapResult> listener;
    private final CameraFrameQueue<BitmapResult> queue;
    @NonNull
    private final MerchantManager merchantManager;
    /**
     * Set as soon as finishing begins. Both the finish check and the timer read it under the lock,
     * so the session finishes only once.
     */
    private final AtomicBoolean isScanFinishing = new AtomicBoolean(false);
    private final SummaryStats summaryStats = new SummaryStats();
    @NonNull
    private final Sdk sdk;
    @Nullable
    private final ProductDetector productDetector;
    private final BlinkCountdownTimer blinkCountdownTimer;
    /**
     * Static, so every dispatcher instance synchronizes on this one monitor. It is reentrant, so
     * nested calls such as dispatch calling shutdown do not block.
     */
    private static final Object lock = new Object();
    private final AtomicInteger lifecycleState = new AtomicInteger();
    /**
     * Becomes 1 when the merchant manager reports that its lookup has completed. It stays 0 until
     * then.
     */
    private final AtomicInteger merchantManagerState = new AtomicInteger();
    private final AtomicInteger productDetectorState = new AtomicInteger();
    /**
     * Records each reported state and, on 1, retries finishing. The other finish conditions must
     * still hold.
     */
    private final Function1<Integer, Unit> merchantManagerObserver = integer -> {
        synchronized (lock) {
            this.merchantManagerState.set(integer);
            if (merchantManagerState.get() == 1) {
                Timberland.d("Dispatcher - merchant detector state completed attempting to finish scan");
                attemptToFinishScan();
            }
        }
        return Unit.INSTANCE;
    };
    /**
     * Same rule for the product detector: on state 1, try to finish.
     */
    private final ProductDetector.Listener productObserver = integer -> {
        synchronized (lock) {
            this.productDetectorState.set(integer);
            if (productDetectorState.get() == 1) {
                Timberland.d("Dispatcher - merchant detector state completed attempting to finish scan");
                attemptToFinishScan();
            }
        }
    };
    /**
     * Last process status, with values named in printStatus. It is volatile because
     * onProcessStateChanged writes it from recognizer callbacks, not only under the lock.
     */
    private volatile int status = 0;

    /**
     * Takes the countdown timer from outside, so the timing constants are not used here.
     */
    @Inject
    public RecognizerDispatcher(
            @NonNull Context context,
            @NonNull Sdk sdk,
            @NonNull DispatcherOptions options,
            @NonNull RecognizerCallback recognizerCallback,
            @Nullable ProductDetector detector,
            @NonNull MerchantManagerImpl merchantManager,
            @NonNull OnCompleteListener<BitmapResult> onCompleteListener,
            @NonNull BlinkCountdownTimer blinkCountdownTimer
    ) {
        this.sdk = Objects.requireNonNull(sdk);
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.options = options;
        this.callback = recognizerCallback;
        this.listener = onCompleteListener;
        this.productDetector = detector;
        this.merchantManager = merchantManager;
        this.queue = options.queue();
        this.lifecycleState.set(LifecycleState.CREATED);
        this.blinkCountdownTimer = blinkCountdownTimer;
    }

    /**
     * Builds its own countdown timer from RECOGNIZER_FINISHING_WINDOW and TIME_INTERVAL.
     */
    public RecognizerDispatcher(
            @NonNull Context context,
            @NonNull Sdk sdk,
            @NonNull DispatcherOptions options,
            @NonNull RecognizerCallback recognizerCallback,
            @Nullable ProductDetector detector,
            @NonNull MerchantManager merchantManager,
            @NonNull OnCompleteListener<BitmapResult> onCompleteListener
    ) {
        this.sdk = Objects.requireNonNull(sdk);
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.options = options;
        this.callback = recognizerCallback;
        this.listener = onCompleteListener;
        this.productDetector = detector;
        this.merchantManager = merchantManager;
        this.queue = options.queue();
        this.lifecycleState.set(LifecycleState.CREATED);
        this.blinkCountdownTimer = new BlinkCountdownTimer(RECOGNIZER_FINISHING_WINDOW, TIME_INTERVAL);
    }
    /**
     * Attempt to finish scan when the following criteria have been met
     * - processState is DONE or IDLE
     * - queue is empty
     * - product detector has finished
     * - merchant detector has finished
     * - Dispatcher has been shutdown
     */
    private void attemptToFinishScan() {
        // Callers such as dispatch, shutdown and the observers may already hold the lock;
        // reentrancy makes that harmless.
        synchronized (lock) {
            Timberland.d("Dispatcher - attempting to finish scanning");
            final boolean isFinished = isFinished();
            if (!this.isScanFinishing.get() && isFinished) {
                Timberland.d("Dispatcher -- Calling finish scan -- Scan is currently not already finishing and finish conditions have been met.");
                finishScan();
            } else {
                Timberland.d("Dispatcher -- NOT calling finish scan -- The scan is either already finishing (" + this.isScanFinishing.get() + ") "
                        + "Or finish conditions have not been met (" + !isFinished + ")"
                );
            }
        }
    }

    /**
     * Takes at most one frame per call. When STOPPED it drops any leftover frames, and when
     * CREATED or PAUSED it does nothing. With an empty queue it sets shouldDequeueFrame so the
     * next enqueue restarts the loop.
     */
    private void dispatch() {
        synchronized (lock) {
            try {
                if (lifecycleStateIsStopped()) {
                    Timberland.d("Dispatcher - dispatch is stopped");
                    this.queue.clear();
                } else if (!lifecycleStateIsRunning()) {
                    Timberland.d("Dispatcher - dispatch is not running");
                } else if (!this.queue.isEmpty()) {
                    summaryStats.incrementFrameCount();
                    Timberland.d("Dispatcher - queue not empty dispatching next frame");
                    // Clearing the flag keeps enqueue from dispatching a second frame while this
                    // one is in flight. The next frame is pulled when the status reaches DONE.
                    final BitmapResult result = this.queue.dequeue();
                    this.shouldDequeueFrame.set(false);
                    // The listener receives the frame before recognition starts.
                    listener.onComplete(result);
                    // Status 1 (PREPARING_FRAME_FOR_OCR) marks the frame as in flight, so
                    // isFinished sees processing as not done.
                    this.onProcessStateChanged(1);
                    // The factory receives 1 when on-device OCR is enabled and 0 otherwise.
                    final OcrRecognizer ocrRecognizer = OcrRecognizerFactory.create(
                            context,
                            sdk,
                            BlinkReceiptSdk.onDeviceOcr() ? 1 : 0
                    );
                    Timberland.d("Dispatcher - calling recognize frame");
                    Recognizer.getInstance(context).recognize(
                            result,
                            new RecognizerOptions(ocrRecognizer).async(options.async()),
                            this
                    );
                    // For type 0, taking the last frame stops the dispatcher. Example with 3
                    // frames: after the third is dequeued the queue is empty and shutdown runs.
                    // Finishing then still needs that frame's status to be DONE or IDLE.
                    if (options.type() == 0) {
                        if (this.queue.isEmpty()) {
                            shutdown();
                        }
                    }
                } else {
                    this.shouldDequeueFrame.set(true);
                }
            } catch (Exception e) {
                Timberland.e(e.toString());
                this.onRecognizerException(new RecognizerException(e));
            }
        }
    }

    private void finishScan() {
        // Marked before the session work, so a timer or observer that races in sees the scan as
        // already finishing.
        this.isScanFinishing.set(true);
        finishScanSession();
    }

    private void finishScanSession() {
        synchronized (lock) {
            this.blinkCountdownTimer.cancel();
            // Status 7 (FINISHING) blocks all later process-state updates, and 7 is the status
            // value handed to finishScan below.
            this.onProcessStateChanged(7);
            // Observers are detached so a late detector or merchant report cannot start another
            // finish attempt.
            if (productDetector != null) {
                productDetector.unObserve(productObserver);
            }
            if (merchantManager != null) {
                merchantManager.clearListener();
            }
            Timberland.d("Dispatcher - finish scan session");
            Recognizer.getInstance(context)
                    .finishScan(
                            summaryStats,
                            this.status,
                            callback
                    );
        }
    }

    /**
     * All five conditions must hold. Status IDLE (0) counts as done, which covers a dispatcher
     * stopped after resume with no frame recognized. The two observer states stay 0 until
     * reported, so if either never reports 1, only the shutdown timer can finish the scan.
     */
    private boolean isFinished() {
        Timberland.d("Dispatcher - ----- FINISH SCAN CHECK -----");
        final boolean isProcessStateFinished = isShutdown();
        Timberland.d("Dispatcher - is dispatcher shutdown: " + isProcessStateFinished);
        final boolean isProcessDone = this.status == 2 || this.status == 0;
        Timberland.d("Dispatcher - is processing status done or idle: " + isProcessDone + " current status: " + printStatus(this.status));
        final boolean isProcessingQueueEmpty = this.queue.isEmpty();
        Timberland.d("Dispatcher - is processing queue empty: " + isProcessingQueueEmpty);
        final boolean isMerchantManagerDone = this.merchantManagerState.get() == 1;
        Timberland.d("Dispatcher - is merchant manager lookup completed: " + isMerchantManagerDone);
        final boolean isProductDetectorDone = this.productDetectorState.get() == 1;
        Timberland.d("Dispatcher - is product lookup completed: " + isProductDetectorDone);
        return isProcessStateFinished && isProcessDone && isProcessingQueueEmpty && isProductDetectorDone && isMerchantManagerDone;
    }

    private boolean lifecycleStateIsRunning() {
        return this.lifecycleState.get() == LifecycleState.RUNNING;
    }

    private boolean lifecycleStateIsStopped() {
        return this.lifecycleState.get() == LifecycleState.STOPPED;
    }

    /**
     * Used only in log messages; any value not listed prints UNKNOWN.
     */
    private String printStatus(int status) {
        switch (status) {
            case 1:
                return "PREPARING_FRAME_FOR_OCR";
            case 4:
                return "BLINK_PROCESSING";
            case 5:
                return "BLINK_PROCESSING_DONE";
            case 2:
                return "DONE";
            case 3:
                return "CANCELLED";
            case 7:
                return "FINISHING";
            case 0:
                return "IDLE";
            case 6:
                return "PARSING_RESULTS";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Stops the dispatcher without finishing the session. Unlike shutdown, it neither checks the
     * finish conditions nor starts the fallback timer, and it cancels the timer in case it is
     * running.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            this.lifecycleState.set(LifecycleState.STOPPED);
            this.blinkCountdownTimer.cancel();
            this.queue.clear();
            if (productDetector != null) {
                productDetector.unObserve(productObserver);
            }
            if (merchantManager != null) {
                merchantManager.clearListener();
            }
            Timberland.d("Dispatcher - cancel");
        }
    }

    /**
     * Throws once the dispatcher is stopped. While CREATED or PAUSED, the frames are dropped
     * without error. While RUNNING they are queued, and if the loop was waiting, dispatching
     * starts at once.
     */
    public void enqueue(@NonNull BitmapResult... frames) {
        synchronized (lock) {
            if (this.lifecycleStateIsStopped()) {
                throw new IllegalStateException("Dispatcher - Cannot enqueue frames once dispatcher is shut down");
            }
            if (this.lifecycleStateIsRunning()) {
                Timberland.d("Dispatcher - enqueue is running");
                for (final BitmapResult frame : frames) {
                    this.queue.enqueue(frame);
                }
                if (shouldDequeueFrame.get()) {
                    Timberland.d("Dispatcher - enqueue is running and dispatching frame");
                    this.dispatch();
                }
            }
        }
    }

    public boolean isShutdown() {
        return this.lifecycleStateIsStopped();
    }

    @Override
    public void onBlurScoreChange(final int blurScore) {
        // Passed straight to the queue; the dispatcher keeps no copy.
        this.queue.blurScore(blurScore);
    }

    @Override
    public void onProcessStateChanged(final int processState) {
        // Once FINISHING, later reports are ignored, so the status handed to finishScan stays 7.
        if (this.status == 7) {
            Timberland.d("Dispatcher - process state change is finishing");
            return;
        }
        // States 4 and 5 bracket the OCR time recorded in the summary stats.
        if (processState == 4) {
            Timberland.d("dispatcher process state changed to blink processing");
            summaryStats.startOcrTimer();
        }
        if (processState == 5) {
            Timberland.d("dispatcher process state changed to blink processing done");
            summaryStats.endOcrTimer();
        }
        // Status is set before the dispatch below, so a frame started there keeps its own state.
        this.status = processState;
        // DONE means the current frame is complete. If the dispatcher is already stopped, a
        // merchant lookup runs on the receipt's OCR products, using an empty list when there is no
        // receipt. The next frame is then dispatched, as long as the Recognizer is still
        // initialized.
        if (processState == 2) {
            Timberland.d("dispatcher process state changed to done");
            if (lifecycleState.get() == LifecycleState.STOPPED) {
                if (merchantManager != null) {
                    final Receipt receipt = Recognizer.getInstance(context).receipt();
                    final List<OcrProduct> ocrProducts;
                    if (receipt != null) {
                        ocrProducts = receipt.ocrProducts();
                    } else {
                        ocrProducts = new ArrayList<>();
                    }
                    if (ocrProducts != null) {
                        merchantManager.findMerchantByProducts(ocrProducts);
                    }
                }
            }
            if (Recognizer.getInstance(context).initialized()) {
                this.dispatch();
            }
        }
        // After shutdown, every status change re-checks the finish conditions. For example, the
        // last frame reaching DONE finishes the scan if both observers have reported 1.
        if (this.isShutdown() && this.status != 7) {
            Timberland.d("Dispatcher - attempting to finish scan from process state change");
            this.attemptToFinishScan();
        }
    }

    @Override
    public void onRecognizerException(@NonNull RecognizerException e) {
        Timberland.e(e);
        summaryStats.stop();
        this.onProcessStateChanged(2);
        this.callback.onRecognizerException(e);
    }

    @Override
    public void onRecognizerResult(@NonNull final RecognizerResult recognizerResult) {
        // Each intermediate result is forwarded to the callback as a results change.
        this.callback.onRecognizerResultsChanged(recognizerResult);
    }

    /**
     * Pending frames are discarded rather than kept for resume. A stopped dispatcher stays
     * stopped.
     */
    public void pause() {
        synchronized (lock) {
            if (lifecycleStateIsStopped()) {
                Timberland.d("Dispatcher - pause called but dispatcher in stopped state");
                return;
            }
            this.lifecycleState.set(LifecycleState.PAUSED);
            this.shouldDequeueFrame.set(false);
            this.queue.clear();
            Timberland.d("Dispatcher - pause");
        }
    }

    public boolean processingFrame() {
        synchronized (lock) {
            // True unless the status is DONE and the queue is empty, so a status of IDLE (0)
            // counts as processing.
            return this.status != 2 || !this.queue.isEmpty();
        }
    }

    /**
     * Resets the status to IDLE and sets shouldDequeueFrame, so the next enqueue dispatches
     * immediately.
     */
    public void resume() {
        synchronized (lock) {
            Timberland.d("Dispatcher - resume");
            if (lifecycleStateIsStopped()) {
                Timberland.d("Dispatcher - resume state is stopped");
                return;
            }
            this.lifecycleState.set(LifecycleState.RUNNING);
            this.shouldDequeueFrame.set(true);
            this.status = 0;
        }
    }

    /**
     * Shutdown the dispatcher. We will call finish scan if it is conditions have been met to do so.
     * This will also start a countdown timer to call finish scan from another thread. This will
     * give other threads a change to run and if all conditions have been met call finish scan.
     */
    public void shutdown() {
        synchronized (lock) {
            // Stopping first makes isShutdown true, so both the check below and every later status
            // change can finish the scan.
            this.lifecycleState.set(LifecycleState.STOPPED);
            this.queue.clear();
            Timberland.d("Dispatcher - attempt to finish scanning from shutdown");
            this.attemptToFinishScan();
            // The timer is the fallback. When its window ends, it finishes the scan unless
            // finishing has already started. Its ticks do nothing.
            this.blinkCountdownTimer.start(tick -> Unit.INSTANCE, () -> {
                    synchronized (lock) {
                        Timberland.d("Dispatcher - finishResultsTimer tripped");
                        if (!this.isScanFinishing.get()) {
                            Timberland.d("Dispatcher - finishing scan from timer");
                            this.finishScan();
                        } else {
                            Timberland.d("Dispatcher - finishing scan in progress not called from timer");
                        }
                    }
                    return Unit.INSTANCE;
            });
            Timberland.d("Dispatcher - shutdown");
        }
    }

    /**
     * Acts only in CREATED: it registers the observers and starts the stats but leaves the state
     * CREATED. resume must follow before enqueue accepts frames.
     */
    public void start() {
        synchronized (lock) {
            if (this.lifecycleState.get() == LifecycleState.CREATED) {
                Timberland.d("Dispatcher - dispatcher start");
                if (productDetector != null) {
                    productDetector.addObserver(productObserver);
                }
                if (this.merchantManager != null) {
                    this.merchantManager.listener(merchantManagerObserver);
                }
                summaryStats.start();
            }
        }
    }

    /**
     * Returns the process status, not the lifecycle state.
     */
    public int state() {
        synchronized (lock) {
            return this.status;
        }
    }

    /**
     * Source-only annotation for the int constants stored in lifecycleState.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifecycleState {

        int CREATED = 0;
        int PAUSED = 3;
        int RUNNING = 1;
        int STOPPED = 4;

    }
}

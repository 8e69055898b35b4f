/*
 * Picks the frame with the highest blur score from the first few camera frames and turns it into a
 * still capture. onIntercept is called for each frame and keeps a bitmap copy of the best-scoring
 * frame so far. Until three frames have been seen, it forwards each frame to the RecognizerView.
 * On the third, it enqueues a copy of the best frame, removes the view's interceptors, classifies
 * that frame through Sdk.filterFrameResults and reports it to the listener on the main thread.
 * cancel() only suppresses this final step.
 */
package com.microblink;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.internal.BitmapUtils;
import com.microblink.internal.FilterResults;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class TakePictureInterceptor
        implements Interceptor {

    /**
     * Number of frames compared before a capture is reported; the frames before this count are
     * forwarded to the view unchanged.
     */
    private static final int MAX_FRAME_COMPARE_FOR_CAPTURE = 3;

    static {
        // Loads the native library when the class is initialized, before any instance can call
        // into Sdk.
        NativeLibraryLoader.loadNativeLibrary();
    }

    private final RecognizerView view;
    private final AtomicInteger capturedFrameCount = new AtomicInteger(0);
    private final AtomicInteger maxBlurrySeen = new AtomicInteger(0);
    private final CameraCaptureListener listener;
    private final AtomicBoolean cancelInterception = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so the capture callback runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final Sdk sdk;
    private TakePictureResult bestPicture;

    public TakePictureInterceptor(@NonNull Sdk sdk, @NonNull RecognizerView view, @NonNull CameraCaptureListener listener) {
        this.sdk = Objects.requireNonNull(sdk);
        this.view = Objects.requireNonNull(view);
        this.listener = Objects.requireNonNull(listener);
    }

    @Override
    public void cancel() {
        cancelInterception.set(true);
    }

    @Override
    public void onIntercept(@NonNull CameraFrameResult cameraResults) {

        capturedFrameCount.getAndIncrement();

        final int blurScore = cameraResults.blurScore();

        // A frame replaces the kept one only when its score is strictly higher; the -1 lets the
        // first frame in even if it scores 0. The bitmap is copied so the kept picture does not
        // share the incoming frame's bitmap.
        if (blurScore > (bestPicture != null ? bestPicture.blurScore() : -1)) {
            try {
                bestPicture = new TakePictureResult(
                        new CameraFrameResult(
                                blurScore,
                                BitmapUtils.copy(cameraResults.bitmap(), true),
                                cameraResults.orientation(),
                                cameraResults.stats(),
                                cameraResults.frameId(),
                                cameraResults.edgeDetection(),
                                cameraResults.frame1080p()
                        )
                );
            } catch (Exception | Error exception) {
                Timberland.e(exception);
            }
        }

        if (blurScore > maxBlurrySeen.get())
            maxBlurrySeen.set(blurScore);

        // On the third frame, the best frame so far is used even if this one scored lower. For
        // example, scores 40, 70 and 55 report the frame that scored 70.
        if (capturedFrameCount.get() >= MAX_FRAME_COMPARE_FOR_CAPTURE) {

            try {
                // return only if interception canceled
                if (cancelInterception.get())
                    return;

                // get best captured frame results
                final CameraFrameResult bestPicture = this.bestPicture != null ? this.bestPicture.cameraResults() : null;
                // hand a copy of the best frame to the RecognizerView
                if (bestPicture != null)
                    view.enqueue(new TakePictureResult(new CameraFrameResult(bestPicture.blurScore(), BitmapUtils.copy(bestPicture.bitmap(), true), bestPicture.orientation(), bestPicture.stats(), bestPicture.frameId(), bestPicture.edgeDetection(), bestPicture.frame1080p())));

                //disable interceptors on RecognizerView
                view.clearInterceptors();

                if (listener != null) {
                    final Bitmap bestPictureBitmap = this.bestPicture != null ? this.bestPicture.bitmap() : null;

                    if (this.bestPicture != null) try {
                        final FilterResults filterResults = sdk.filterFrameResults(bestPictureBitmap);

                        if (filterResults != null) {
                            this.bestPicture.blurry(filterResults.blurry);
                            this.bestPicture.receipt(filterResults.receipt);
                            this.bestPicture.screen(filterResults.screen);

                            final EdgeDetection edgeDetection = filterResults.edges;
                            if (edgeDetection != null)
                                this.bestPicture.edgeDetection(edgeDetection);
                        }
                    } catch (Exception exception) {
                        // Resetting the three flags to false on failure means the listener still
                        // gets a picture with defined flags.
                        Timberland.e(exception);
                        this.bestPicture.blurry(false);
                        this.bestPicture.receipt(false);
                        this.bestPicture.screen(false);
                    }

                    // Because this is posted, onCaptured runs after onIntercept returns and reads
                    // bestPicture at that time.
                    handler.post(() -> {
                        if (this.bestPicture != null)
                            listener.onCaptured(this.bestPicture);
                        else
                            listener.onException(new Throwable("Unable to capture a comparable frame."));
                    });
                }

            } catch (Exception | Error throwable) {
                // The error is wrapped in an Exception that keeps only its text. This listener
                // call runs on the calling thread, not through the handler.
                Timberland.e(throwable);
                if (listener != null)
                    listener.onException(new Exception(throwable.toString()));
            }
        } else
            // not enough frames compared yet; pass this frame on
            view.enqueue(cameraResults);
    }
}

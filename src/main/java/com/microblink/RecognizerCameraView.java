package com.microblink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.CameraListener;
import com.microblink.camera.hardware.camera.CameraType;
import com.microblink.camera.hardware.camera.frame.ICameraFrame;
import com.microblink.camera.hardware.orientation.Orientation;
import com.microblink.camera.view.BaseCameraView;
import com.microblink.core.Timberland;
import com.microblink.internal.CameraRecognizerFactory;
import com.microblink.internal.EdgeDetectionProcessor;
import com.microblink.internal.NativeLibraryLoader;
import com.microblink.internal.Sdk;
import com.microblink.internal.Validate;

import java.util.concurrent.atomic.AtomicBoolean;

class RecognizerCameraView extends BaseCameraView {
    private final AtomicBoolean isProcessingFrame = new AtomicBoolean(false);
    // throttles main processing thread
    private final AtomicBoolean canProcessFrame = new AtomicBoolean(true);
    private final AtomicBoolean canFocusCamera = new AtomicBoolean(true);
    /**
     * Count of consecutive frames with blur score under 10 that triggers a refocus; with 10, the
     * tenth blurry frame in a row refocuses and resets the count.
     */
    private static final int MAX_BLURRY_FRAME_COUNT = 10;
    private int blurryFrameCount;
    private CameraDataListener listener;
    private RectF regionOfInterest;
    private Interceptor interceptor;
    private boolean enableEnhancedAutoFocus = true;
    protected EdgeDetectionProcessor edgeDetection;
    private RectF scanRegionOfInterest;

    public RecognizerCameraView(Context context) {
        super(context);
    }

    public RecognizerCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean requireAutofocusFeature() {
        return false;
    }

    /**
     * Converts the normalized scan region, given in UI coordinates, into frame coordinates for the
     * given orientation; with no region the whole frame, 0..1 on both axes, is used.
     */
    private void prepareRegionOfInterest(Orientation orientation) {
        RectF roi;

        if (scanRegionOfInterest != null) {
            float left = scanRegionOfInterest.left;
            float top = scanRegionOfInterest.top;
            float right = scanRegionOfInterest.right;
            float bottom = scanRegionOfInterest.bottom;

            if (orientation == Orientation.ORIENTATION_LANDSCAPE_LEFT) {
                left = 1.0f - (scanRegionOfInterest.left + scanRegionOfInterest.width());
                top = 1.0f - (scanRegionOfInterest.top + scanRegionOfInterest.height());
            } else if (orientation == Orientation.ORIENTATION_PORTRAIT) {
                // Portrait swaps the axes: left/right take top/bottom and the new top/bottom are
                // the mirrored old right/left, e.g. left 0.1, right 0.9 gives bottom 0.9 and top
                // 0.1.
                float invertedLeft = 1.0f - left;
                float invertedRight = 1.0f - right;
                left = top;
                right = bottom;
                bottom = invertedLeft;
                top = invertedRight;
            } else if (orientation == Orientation.ORIENTATION_PORTRAIT_UPSIDE) {
                right = scanRegionOfInterest.height();
                bottom = scanRegionOfInterest.width();
                left = 1.0f - (scanRegionOfInterest.top + scanRegionOfInterest.height());
                top = scanRegionOfInterest.left;
            }

            // if we are receiving camera frames which are always landscape left
            // but scanning in some other orientation, we need to rotate ROI
            // let's assume that we if are camera back face then rotate by 180
            // because we are scanning in UI normal orientation (the same as frame result)
            // otherwise if we are scanning in inverted orientation we can just
            // invert left/top part of the ROI
            CameraType type = getOpenedCameraType();
            if (areCameraPixelsLandscapeLeft()) {
                // This treats right and bottom as extents, e.g. left 0.2 with right 0.6 becomes 1
                // - 0.8 = 0.2.
                left = 1.0f - (left + right);
                if (type == CameraType.CAMERA_BACKFACE) {
                    top = 1.0f - (top + bottom);
                }
            } else if (type == CameraType.CAMERA_FRONTFACE) {
                top = 1.0f - (top + bottom);
            }

            roi = new RectF(left, top, right, bottom);
        } else {
            roi = new RectF(0f, 0f, 1f, 1f);
        }
        this.regionOfInterest = roi;
    }

    public boolean shouldRunEdgeDetection() {
        return edgeDetection != null;
    }

    /**
     * The provided 'listener' param will be the dispatcher for all prepared bitmaps. There must be a listener
     * set in order to begin processing.
     *
     * @param listener - an observer for BitmapResult objects
     */
    public void cameraDataListener(CameraDataListener listener) {
        this.listener = listener;
    }

    /**
     * Enables or disables focusing the camera on blurry frames
     *
     * @param canFocus true to enable focusing the camera, false to disable
     */
    public void canFocusCamera(boolean canFocus) {
        canFocusCamera.set(canFocus);
    }

    /**
     * Enables or disables the callback of camera frames
     *
     * @param canReceive true to process camera frames, false to skip them
     */
    public void canReceiveFrame(boolean canReceive) {
        canProcessFrame.set(canReceive);
    }

    void clearInterceptors() {
        interceptor(null);
    }

    @Override
    public void create() {
        // create() is only allowed from DESTROYED so the frame factory and listener are not set up
        // twice.
        if (mCameraViewState != CameraViewState.DESTROYED) {
            throw new IllegalStateException(
                    "It is not allowed to call create() on already created view (state is " + mCameraViewState.name() + ")");
        }
        NativeLibraryLoader.ensureNativeLibraryLoaded();
        setCameraFrameFactory(new CameraRecognizerFactory(BlinkReceiptSdk.camera()));
        super.create();
    }

    @NonNull
    @Override
    public CameraListener createCameraListener() {
        return new ReceiptCameraListener(BlinkReceiptSdk.sdk());
    }

    @Override
    public void destroy() {
        // The interceptor is cancelled and cleared after the camera stops, so no frame reaches it
        // once the view is destroyed.
        super.destroy();
        if (interceptor != null) {
            interceptor.cancel();
        }
        interceptor(null);
    }

    /**
     * Enables or disables the enhanced autofocus feature
     * By default it is enabled
     *
     * @param enable true to enable enhanced autofocus, false to disable it
     */
    public void enableEnhancedAutofocus(boolean enable) {
        this.enableEnhancedAutoFocus = enable;
    }

    /**
     * Dispatches a bitmap result through the listener defined by cameraDataListener(..).
     * <p>
     * When enhanced autofocus is enabled, the camera is refocused after too many consecutive
     * blurry frames.
     *
     * @param result - the scanned data from a pipeline
     */
    public void enqueue(@NonNull BitmapResult result) {
        double blurScore = result.blurScore();

        if (enableEnhancedAutoFocus && canFocusCamera.get()) {
            if (blurScore < 10) {
                blurryFrameCount++;
            } else {
                blurryFrameCount = 0;
            }

            // Equality rather than >= is enough because the count resets to zero right here each
            // time it gets to the limit.
            if (blurryFrameCount == MAX_BLURRY_FRAME_COUNT) {
                blurryFrameCount = 0;
                // the frame is really blurry
                // let's try refocusing the camera
                // but do it only if we can!
                focusCamera();
            }
        }

        if (listener != null) {
            listener.onCameraFrameResults(result);
        }
    }

    /**
     * Intercepts the camera frame results, prevents any other 'enqueue', 'listener', or camera
     * frame call.
     * You should dispatch the results back in one way or another. When the results are received back,
     * you must call 'enqueue' (do not set 'interceptor' to null)
     *
     * @param interceptor - a set intercepting object
     */
    public void interceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void onActivityFlip() {

    }

    public void scanRegion(RectF region) {
        Validate.validateScanRegion(region.width(), "Width");
        Validate.validateScanRegion(region.height(), "Height");

        // both width and height are valid, set the new scan region
        scanRegionOfInterest = region;
        // The scan region is always mapped as portrait here, whatever the device orientation.
        prepareRegionOfInterest(Orientation.ORIENTATION_PORTRAIT);
    }

    /**
     * Disable processing of camera frames until canReceiveFrame(true) is called
     */
    public void stopDispatchingFrames() {
        canProcessFrame.set(false);
    }

    public class ReceiptCameraListener extends BaseCameraListener {
        @NonNull
        private final Sdk sdk;

        private final CameraFrameProcessor processor;
        private FrameHandler frameHandler;

        public ReceiptCameraListener(@NonNull Sdk sdk) {
            super();
            this.sdk = sdk;
            processor = new CameraFrameProcessor(sdk);
        }

        @Override
        public boolean canReceiveFrame() {
            // Only one frame is handled at once; further frames are refused while one is in
            // progress, when paused, or when not RESUMED.
            return !isProcessingFrame.get()
                    && canProcessFrame.get()
                    && mCameraViewState == CameraViewState.RESUMED;
        }

        @Override
        public void onCameraFrame(@NonNull ICameraFrame frame) {
            // just return and do nothing
            // we don't want to process the frame
            // and we need to recycle the frame to put in back in the pool
            if (!canProcessFrame.get()) {
                // Every path recycles the frame so the camera's frame pool is not drained.
                frame.recycle();
                return;
            }

            if (processor != null) {
                isProcessingFrame.set(true);
                // Frames are tagged landscape-right whatever the sensor orientation; the ROI
                // mapping above expects that layout.
                frame.setOrientation(Orientation.ORIENTATION_LANDSCAPE_RIGHT);

                if (regionOfInterest == null) {
                    regionOfInterest = new RectF(0f, 0f, 1f, 1f);
                }
                frame.setVisiblePart(regionOfInterest);
                if (frame.initializeNativePart(0)) {
                    CameraFrameResult results = null;
                    try {
                        results = processor.processCameraFrame(frame, getCameraSensorOrientation());
                    } catch (Exception badStuff) {
                        Timberland.e(badStuff);
                    }
                    if (results != null) {
                        // The handler is chosen from the first successful frame and kept; a 1080p
                        // frame passes its width divided by 720.0, e.g. 1920 / 720.0 = 2.67, the
                        // same fractional scale CameraFrameProcessor uses.
                        if (frameHandler == null) {
                            Bitmap b1080 = results.frame1080p();
                            frameHandler = b1080 != null
                                    ? new FrameHandler1080(sdk, edgeDetection, listener, b1080.getWidth() / 720.0)
                                    : new FrameHandler720(sdk, edgeDetection, listener);
                        }

                        if (interceptor != null) {
                            // An interceptor takes the frame instead of the handler and enqueue;
                            // it must call enqueue() itself to pass results on.
                            interceptor.onIntercept(results);
                        } else {
                            frameHandler.processImage(results);
                            enqueue(results);
                        }
                    } else {
                        Timberland.e("unable to obtain camera frame results from processor.");
                    }
                }
                // return the frame to the pool once it has been processed
                frame.recycle();
                isProcessingFrame.set(false);
            } else {
                frame.recycle();
            }
        }

        @Override
        public void onHighResFrame(@NonNull ICameraFrame cameraFrame) {
        }
    }
}

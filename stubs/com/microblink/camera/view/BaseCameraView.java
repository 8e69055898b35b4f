package com.microblink.camera.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.microblink.camera.hardware.camera.CameraListener;
import com.microblink.camera.hardware.camera.CameraSettings;
import com.microblink.camera.hardware.camera.CameraType;
import com.microblink.camera.hardware.camera.VideoResolutionPreset;
import com.microblink.camera.hardware.camera.camera1.Camera1Manager;
import com.microblink.camera.hardware.camera.frame.CameraFrameFactory;
import com.microblink.camera.hardware.camera.frame.ICameraFrame;
import com.microblink.camera.util.Log;
import com.microblink.util.DisplayUtils;

/**
 * Stand-in for the camera library's camera view: a {@link FrameLayout} holding a
 * {@link TextureView} preview, with the lifecycle create - start - resume - pause - stop -
 * destroy. While resumed, with the camera permission granted and the preview surface ready, it
 * runs a {@link Camera1Manager} that feeds frames to the listener from
 * {@link #createCameraListener()}.
 */
public abstract class BaseCameraView extends FrameLayout {

    public enum CameraViewState {
        DESTROYED,
        CREATED,
        STARTED,
        RESUMED
    }

    @NonNull
    protected CameraViewState mCameraViewState = CameraViewState.DESTROYED;

    @NonNull
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    @NonNull
    private final TextureView textureView;
    @Nullable
    private SurfaceTexture surfaceTexture;

    @Nullable
    private CameraEventsListener cameraEventsListener;
    @Nullable
    private CameraFrameFactory cameraFrameFactory;
    @Nullable
    private CameraListener cameraListener;
    @Nullable
    private CameraSettings cameraSettings;
    @Nullable
    private Camera1Manager cameraManager;

    @NonNull
    private VideoResolutionPreset videoResolutionPreset = VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT;
    @NonNull
    private CameraAspectMode aspectMode = CameraAspectMode.ASPECT_FIT;
    @NonNull
    private CameraType cameraType = CameraType.CAMERA_DEFAULT;
    private boolean optimizeCameraForNearScan = false;
    @Nullable
    private Rect[] meteringAreas;
    private int orientation;

    public BaseCameraView(@NonNull Context context) {
        this(context, null);
    }

    public BaseCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        DisplayUtils.initialize(context);
        orientation = context.getResources().getConfiguration().orientation;
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                openCameraIfReady();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                surfaceTexture = null;
                closeCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @return the listener that receives the camera frames while the view runs.
     */
    @NonNull
    public abstract CameraListener createCameraListener();

    /**
     * Called when the activity turns by 180 degrees without a configuration change.
     */
    public abstract void onActivityFlip();

    /**
     * When true, a camera without autofocus is an error.
     */
    public boolean requireAutofocusFeature() {
        return false;
    }

    /**
     * Fills the settings the camera is opened with; subclasses may change them after calling this.
     */
    public void prepareCameraSettings(@NonNull CameraSettings cameraSettings) {
        cameraSettings.setCameraType(cameraType);
        cameraSettings.setVideoResolutionPreset(videoResolutionPreset);
        cameraSettings.setOptimizeCameraForNearScan(optimizeCameraForNearScan);
        cameraSettings.setCrashIfAutofocusNotSupported(requireAutofocusFeature());
    }

    public void create() {
        if (mCameraViewState != CameraViewState.DESTROYED) {
            throw new IllegalStateException("create() called in state " + mCameraViewState.name());
        }
        CameraSettings settings = new CameraSettings();
        prepareCameraSettings(settings);
        cameraSettings = settings;
        cameraListener = createCameraListener();
        mCameraViewState = CameraViewState.CREATED;
    }

    public void start() {
        if (mCameraViewState != CameraViewState.CREATED) {
            Log.w(this, "start() called in state {}", mCameraViewState);
            return;
        }
        mCameraViewState = CameraViewState.STARTED;
    }

    public void resume() {
        if (mCameraViewState != CameraViewState.STARTED) {
            Log.w(this, "resume() called in state {}", mCameraViewState);
            return;
        }
        mCameraViewState = CameraViewState.RESUMED;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (cameraEventsListener != null) {
                cameraEventsListener.onCameraPermissionDenied();
            }
            return;
        }
        openCameraIfReady();
    }

    public void pause() {
        if (mCameraViewState != CameraViewState.RESUMED) {
            Log.w(this, "pause() called in state {}", mCameraViewState);
            return;
        }
        closeCamera();
        mCameraViewState = CameraViewState.STARTED;
    }

    public void stop() {
        if (mCameraViewState == CameraViewState.RESUMED) {
            pause();
        }
        if (mCameraViewState != CameraViewState.STARTED) {
            Log.w(this, "stop() called in state {}", mCameraViewState);
            return;
        }
        mCameraViewState = CameraViewState.CREATED;
    }

    public void destroy() {
        closeCamera();
        cameraListener = null;
        cameraSettings = null;
        mCameraViewState = CameraViewState.DESTROYED;
    }

    private void openCameraIfReady() {
        if (mCameraViewState != CameraViewState.RESUMED || cameraManager != null) {
            return;
        }
        SurfaceTexture surface = surfaceTexture;
        CameraListener listener = cameraListener;
        CameraSettings settings = cameraSettings;
        if (surface == null || listener == null || settings == null) {
            return;
        }
        if (cameraFrameFactory == null) {
            Log.e(this, "No camera frame factory set, camera is not opened");
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Camera1Manager manager = new Camera1Manager(getContext(), settings, listener, cameraFrameFactory);
        cameraManager = manager;
        manager.startPreview(surface, getWidth(), getHeight());
        if (meteringAreas != null) {
            manager.setMeteringAreas(meteringAreas);
        }
    }

    private void closeCamera() {
        Camera1Manager manager = cameraManager;
        cameraManager = null;
        if (manager != null) {
            manager.stopPreview();
        }
    }

    public void setCameraFrameFactory(@NonNull CameraFrameFactory cameraFrameFactory) {
        this.cameraFrameFactory = cameraFrameFactory;
    }

    public void setCameraEventsListener(@Nullable CameraEventsListener cameraEventsListener) {
        this.cameraEventsListener = cameraEventsListener;
    }

    public void setVideoResolutionPreset(@Nullable VideoResolutionPreset videoResolutionPreset) {
        if (videoResolutionPreset != null) {
            this.videoResolutionPreset = videoResolutionPreset;
        }
    }

    public void setAspectMode(@Nullable CameraAspectMode aspectMode) {
        if (aspectMode != null) {
            this.aspectMode = aspectMode;
            requestLayout();
        }
    }

    public void setOptimizeCameraForNearScan(boolean optimizeCameraForNearScan) {
        this.optimizeCameraForNearScan = optimizeCameraForNearScan;
    }

    /**
     * @param areas areas of the view, each side relative to the view size (0 to 1)
     * @param rotateWithCamera unused here: areas are given in the view's orientation
     */
    public void setMeteringAreas(@Nullable RectF[] areas, boolean rotateWithCamera) {
        if (areas == null) {
            meteringAreas = null;
        } else {
            Rect[] rects = new Rect[areas.length];
            for (int i = 0; i < areas.length; i++) {
                RectF a = areas[i];
                rects[i] = new Rect(toCameraCoordinate(a.left), toCameraCoordinate(a.top),
                        toCameraCoordinate(a.right), toCameraCoordinate(a.bottom));
            }
            meteringAreas = rects;
        }
        Camera1Manager manager = cameraManager;
        if (manager != null) {
            manager.setMeteringAreas(meteringAreas);
        }
    }

    private static int toCameraCoordinate(float unit) {
        float clamped = Math.max(0f, Math.min(1f, unit));
        return Math.round(clamped * 2000f - 1000f);
    }

    /**
     * To be called from the activity's onConfigurationChanged.
     */
    public void changeConfiguration(@NonNull Configuration newConfig) {
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            requestLayout();
        }
    }

    public void focusCamera() {
        Camera1Manager manager = cameraManager;
        if (manager != null) {
            manager.focusCamera();
        }
    }

    @Nullable
    public CameraType getOpenedCameraType() {
        Camera1Manager manager = cameraManager;
        return manager != null ? manager.getOpenedCameraType() : null;
    }

    /**
     * @return the clockwise angle in degrees by which the camera image must be turned to stand
     * upright in the device's natural orientation; 0 while no camera is open.
     */
    public int getCameraSensorOrientation() {
        Camera1Manager manager = cameraManager;
        return manager != null ? manager.getSensorOrientation() : 0;
    }

    /**
     * @return true when the camera delivers its pixels turned left (sensor mounted at 270 degrees
     * for a back camera, 90 for a front one).
     */
    public boolean areCameraPixelsLandscapeLeft() {
        Camera1Manager manager = cameraManager;
        if (manager == null) {
            return false;
        }
        int sensor = manager.getSensorOrientation();
        return manager.getOpenedCameraType() == CameraType.CAMERA_FRONTFACE ? sensor == 90 : sensor == 270;
    }

    public void runOnUIThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        Camera1Manager manager = cameraManager;
        int previewW = manager != null ? manager.getPreviewWidth() : 0;
        int previewH = manager != null ? manager.getPreviewHeight() : 0;
        if (previewW <= 0 || previewH <= 0 || width <= 0 || height <= 0) {
            textureView.layout(0, 0, width, height);
            return;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int t = previewW;
            previewW = previewH;
            previewH = t;
        }
        float scaleX = width / (float) previewW;
        float scaleY = height / (float) previewH;
        float scale = aspectMode == CameraAspectMode.ASPECT_FILL ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        int childW = Math.round(previewW * scale);
        int childH = Math.round(previewH * scale);
        int childLeft = (width - childW) / 2;
        int childTop = (height - childH) / 2;
        textureView.layout(childLeft, childTop, childLeft + childW, childTop + childH);
    }

    /**
     * Base of the frame listener: camera events are passed on to the events listener set on the
     * view; subclasses receive the frames.
     */
    public abstract class BaseCameraListener implements CameraListener {

        @Override
        public void onCameraPreviewStarted() {
            CameraEventsListener events = cameraEventsListener;
            if (events != null) {
                events.onCameraPreviewStarted();
            }
            runOnUIThread(BaseCameraView.this::requestLayout);
        }

        @Override
        public void onCameraPreviewStopped() {
            CameraEventsListener events = cameraEventsListener;
            if (events != null) {
                events.onCameraPreviewStopped();
            }
        }

        @Override
        public void onAutofocusFailed() {
            CameraEventsListener events = cameraEventsListener;
            if (events != null) {
                events.onAutofocusFailed();
            }
        }

        @Override
        public void onAutofocusStarted(@Nullable Rect[] rects) {
            CameraEventsListener events = cameraEventsListener;
            if (events != null) {
                events.onAutofocusStarted(rects);
            }
        }

        @Override
        public void onAutofocusStopped(@Nullable Rect[] rects) {
            CameraEventsListener events = cameraEventsListener;
            if (events != null) {
                events.onAutofocusStopped(rects);
            }
        }

        @Override
        public void onError(@NonNull Throwable throwable) {
            CameraEventsListener events = cameraEventsListener;
            if (events != null) {
                events.onError(throwable);
            }
        }

        @Override
        public abstract boolean canReceiveFrame();

        @Override
        public abstract void onCameraFrame(@NonNull ICameraFrame frame);

        @Override
        public abstract void onHighResFrame(@NonNull ICameraFrame frame);
    }
}

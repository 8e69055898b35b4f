package com.microblink.camera.hardware.camera.camera1;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.camera.hardware.DeviceManager;
import com.microblink.camera.hardware.camera.CameraListener;
import com.microblink.camera.hardware.camera.CameraSettings;
import com.microblink.camera.hardware.camera.CameraType;
import com.microblink.camera.hardware.camera.camera1.focus.FocusManagerFactory;
import com.microblink.camera.hardware.camera.camera1.focus.IFocusManager;
import com.microblink.camera.hardware.camera.camera1.frame.BaseCamera1PreviewFrame;
import com.microblink.camera.hardware.camera.camera1.frame.Camera1PreviewFramePool;
import com.microblink.camera.hardware.camera.camera1.strategy.CameraStrategy;
import com.microblink.camera.hardware.camera.camera1.strategy.LQCameraStrategy;
import com.microblink.camera.hardware.camera.frame.CameraFrameFactory;
import com.microblink.camera.util.Log;
import com.microblink.util.JobExecutor;

import java.util.List;

/**
 * Stand-in for the camera library's Camera1 manager: opens an {@link android.hardware.Camera} on
 * the camera thread, streams NV21 preview frames through a pool of buffers to the
 * {@link CameraListener}, and drives focus through the focus manager matching the camera's focus
 * mode. Where the device has no camera, opening reports the error to the listener.
 */
public class Camera1Manager {

    private static final int NUMBER_OF_BUFFERS = 3;

    @NonNull
    private final Context context;
    @NonNull
    private final CameraSettings cameraSettings;
    @NonNull
    private final CameraListener listener;
    @NonNull
    private final CameraFrameFactory frameFactory;
    @NonNull
    private final DeviceManager deviceManager;
    @NonNull
    private final JobExecutor cameraQueue;

    @Nullable
    private volatile Camera camera;
    @Nullable
    private Camera1PreviewFramePool framePool;
    @Nullable
    private IFocusManager focusManager;
    @Nullable
    private volatile CameraType openedCameraType;
    private volatile int sensorOrientation = 0;
    private volatile int previewWidth = 0;
    private volatile int previewHeight = 0;
    private long frameCounter = 0;

    public Camera1Manager(@NonNull Context context, @NonNull CameraSettings cameraSettings,
                          @NonNull CameraListener listener, @NonNull CameraFrameFactory frameFactory) {
        this.context = context;
        this.cameraSettings = cameraSettings;
        this.listener = listener;
        this.frameFactory = frameFactory;
        this.deviceManager = new DeviceManager(context);
        this.cameraQueue = CameraThreadHolder.INSTANCE.getCameraQueue();
    }

    /**
     * Opens the camera asynchronously and starts the preview into the given texture.
     */
    public void startPreview(@NonNull final SurfaceTexture surfaceTexture, final int viewWidth, final int viewHeight) {
        cameraQueue.postJob(() -> openCamera(surfaceTexture, viewWidth, viewHeight));
    }

    /**
     * Stops the preview and releases the camera asynchronously.
     */
    public void stopPreview() {
        cameraQueue.postJob(this::closeCamera);
    }

    private void openCamera(@NonNull SurfaceTexture surfaceTexture, int viewWidth, int viewHeight) {
        if (camera != null) {
            return;
        }
        try {
            int cameraId = findCameraId(cameraSettings.getCameraType());
            if (cameraId < 0) {
                throw new IllegalStateException("Device has no camera of type " + cameraSettings.getCameraType());
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Camera opened = Camera.open(cameraId);
            if (opened == null) {
                throw new IllegalStateException("Unable to open camera " + cameraId);
            }
            CameraType type = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? CameraType.CAMERA_FRONTFACE : CameraType.CAMERA_BACKFACE;

            Camera.Parameters parameters = opened.getParameters();
            CameraStrategy strategy = new LQCameraStrategy(opened, cameraId, context);
            strategy.setMinAllowedPixels(cameraSettings.getMinAllowedVideoResolution());
            strategy.log();
            Camera.Size size = strategy.getOptimalPreviewSize(Math.max(1, viewWidth), Math.max(1, viewHeight), type);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (!cameraSettings.isOptimizeCameraForNearScan()
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (cameraSettings.isOptimizeCameraForNearScan()
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            opened.setParameters(parameters);
            parameters = opened.getParameters();
            Camera.Size previewSize = parameters.getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;

            String focusMode = parameters.getFocusMode();
            IFocusManager focus = FocusManagerFactory.createFromFocusMode(
                    focusMode != null ? focusMode : Camera.Parameters.FOCUS_MODE_FIXED,
                    true, deviceManager, cameraSettings, listener);
            focus.setCamera(opened);

            Camera1PreviewFramePool pool = new Camera1PreviewFramePool(previewWidth, previewHeight,
                    ImageFormat.NV21, NUMBER_OF_BUFFERS, this, frameFactory);
            opened.setPreviewTexture(surfaceTexture);
            // take every frame once so each is known by its buffer, then give all back
            BaseCamera1PreviewFrame[] frames = new BaseCamera1PreviewFrame[NUMBER_OF_BUFFERS];
            for (int i = 0; i < NUMBER_OF_BUFFERS; i++) {
                frames[i] = pool.obtain();
            }
            for (BaseCamera1PreviewFrame frame : frames) {
                pool.recycle(frame);
                opened.addCallbackBuffer(frame.getImgBuffer());
            }
            opened.setPreviewCallbackWithBuffer(this::onPreviewFrame);

            camera = opened;
            framePool = pool;
            focusManager = focus;
            openedCameraType = type;
            sensorOrientation = info.orientation;

            opened.startPreview();
            listener.onCameraPreviewStarted();
        } catch (Throwable t) {
            Log.e(this, "Opening camera failed: {}", t);
            closeCamera();
            listener.onError(t);
        }
    }

    private void onPreviewFrame(@Nullable byte[] data, @Nullable Camera cam) {
        if (data == null) {
            return;
        }
        Camera1PreviewFramePool pool = framePool;
        if (pool == null) {
            return;
        }
        if (!listener.canReceiveFrame()) {
            addCallbackBuffer(data);
            return;
        }
        BaseCamera1PreviewFrame frame = pool.getFrameByItsBuffer(data);
        if (frame == null) {
            addCallbackBuffer(data);
            return;
        }
        frame.setFrameID(frameCounter++);
        IFocusManager focus = focusManager;
        frame.setFocused(focus == null || focus.isCameraFocused());
        listener.onCameraFrame(frame);
    }

    private void closeCamera() {
        Camera opened = camera;
        camera = null;
        IFocusManager focus = focusManager;
        focusManager = null;
        if (focus != null) {
            focus.dispose();
        }
        if (opened != null) {
            try {
                opened.setPreviewCallbackWithBuffer(null);
                opened.stopPreview();
            } catch (RuntimeException e) {
                Log.w(this, "Stopping preview failed: {}", e);
            }
            opened.release();
            listener.onCameraPreviewStopped();
        }
        Camera1PreviewFramePool pool = framePool;
        framePool = null;
        if (pool != null) {
            pool.dispose();
        }
        openedCameraType = null;
    }

    /**
     * Gives a preview buffer back to the camera to be filled again.
     */
    public void addCallbackBuffer(@NonNull byte[] buffer) {
        Camera opened = camera;
        if (opened != null) {
            opened.addCallbackBuffer(buffer);
        }
    }

    public void focusCamera() {
        IFocusManager focus = focusManager;
        if (focus != null) {
            cameraQueue.postJob(() -> focus.doAutofocus(true));
        }
    }

    /**
     * @param meteringAreas areas in camera coordinates, -1000 to 1000 on both axes
     */
    public void setMeteringAreas(@Nullable final Rect[] meteringAreas) {
        IFocusManager focus = focusManager;
        if (focus != null) {
            cameraQueue.postJob(() -> focus.setMeteringAreas(meteringAreas));
        }
    }

    @Nullable
    public CameraType getOpenedCameraType() {
        return openedCameraType;
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    private static int findCameraId(@NonNull CameraType type) {
        int count = Camera.getNumberOfCameras();
        int fallback = -1;
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (type == CameraType.CAMERA_FRONTFACE && front) {
                return id;
            }
            if (type != CameraType.CAMERA_FRONTFACE && !front) {
                return id;
            }
            if (fallback < 0) {
                fallback = id;
            }
        }
        return type == CameraType.CAMERA_DEFAULT ? fallback : -1;
    }
}

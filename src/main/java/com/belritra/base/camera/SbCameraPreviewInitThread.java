/*
 * Opens an Android camera on a background thread, orients it to the current display, configures
 * preview size, torch, zoom and frame buffers, then starts the preview. run calls startCamera and
 * then initCamera only while mCamera is null. Afterwards it hands the listener the camera, which
 * is null if opening, binding the surface or starting the preview failed. Results are written into
 * the preview's state object, which other code reads for size, orientation, facing and buffers.
 * Dialogs and dimension updates go through a static Handler shared by every instance, and each
 * message carries the posting thread so the handler can reach its context and listener.
 */
package com.belritra.base.camera;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.belritra.base.system.BelritraSDKDiagnostics;
import com.belritra.base.system.SbDeviceProperties;

import java.io.IOException;

/**
 * Releases the camera itself only on failure paths; otherwise the opened camera is passed on
 * through cameraInitThreadDidFinish.
 */
public class SbCameraPreviewInitThread extends Thread {
    private ScCameraPreviewInitThreadListener mListener;
    private Context mContext;
    private SbCameraPreview mCameraPreview;
    /**
     * Stays null until openCamera yields a camera, and is reset to null whenever a later step
     * fails, so null is the failure signal the listener receives.
     */
    private Camera mCamera = null;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Compared with SbCameraPreviewState.FRONT_CAMERA; any other value makes openCamera prefer the
     * back camera.
     */
    private int mCameraFacingPreference;
    /**
     * Absolute zoom index, used only when mRelativeZoom is not positive.
     */
    private int mZoom;
    /**
     * Fraction of the camera's maximum zoom; a positive value overrides mZoom, e.g. 0.5 with a
     * maximum of 30 gives index 15.
     */
    private float mRelativeZoom;

    /**
     * Create a new SbCameraPreviewInitThread which initializes the camera.
     *
     * @param context The context of the current activity.
     * @param listener A listener which will be notified when the camera
     *        initialization has finished.
     * @param cameraPreview The camera preview for which the camera will be
     *        initialized.
     * @param surfaceHolder The surface holder indicating the surface for which
     *        the preview will be set.
     * @param cameraFacingPreference The desired camera facing (either front or
     *        back camera).
     * @param zoom The desired zoom level for the camera.
     * @param relativeZoom The relative zoom for the camera. If this
     *        value is greater 0, it is interpreted as a fraction of the
     *        maximum supported zoom level.
     */
    public SbCameraPreviewInitThread(Context context,
            ScCameraPreviewInitThreadListener listener,
            SbCameraPreview cameraPreview,
            SurfaceHolder surfaceHolder,
            int cameraFacingPreference,
            int zoom, float relativeZoom) {
        mContext = context;
        mListener = listener;
        mCameraPreview = cameraPreview;
        mSurfaceHolder = surfaceHolder;
        mCameraFacingPreference = cameraFacingPreference;
        mZoom = zoom;
        mRelativeZoom = relativeZoom;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Invoked by the handler for ADJUST messages, so adjustSubviewDimensions runs on the handler's
     * looper thread, not on this thread.
     */
    protected void notifyListenersToAdjust() {
        if (mListener != null) {
            mListener.adjustSubviewDimensions();
        }
    }

    @Override
    public void run() {

        // If a camera is already held, all setup is skipped and the listener just receives that
        // camera again.
        if (mCamera == null) {
            startCamera();
            initCamera();
        }

        // Called directly on this background thread, not through the handler.
        if (mListener != null) {
            mListener.cameraInitThreadDidFinish(mCamera);
        }
    }

    /**
     * Makes one attempt, and after an exception a second one 500 ms later; a second exception
     * posts FAILED and leaves the camera null. If openCamera returns normally but yields no
     * camera, the loop below retries up to 100 times, 200 ms apart, with a waiting dialog shown.
     * Once a camera exists it sets the display orientation and binds the preview surface.
     */
    private void startCamera() {
        // Limit the retry attempts for trying to open the camera in case this
        // was not possible.
        int camera_open_trials = 0;

        try {
            openCamera();
        } catch (Exception e) {
            BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
            diagnostics.addException("failed to open camera", e);
            // If an exception occurs, wait 500ms and try again to open the
            // camera. If that fails again, inform the user and quit.
            try {
                // An interrupt only cuts the wait short; the retry happens either way.
                Thread.sleep(500);
            } catch (InterruptedException e1) {
            }

            try {
                openCamera();
            } catch (Exception e2) {
                diagnostics.addException("failed to open camera again.", e2);
                // The handler shows an alert on its looper; returning here skips orientation and
                // surface binding, and initCamera then sees a null camera.
                mHandler.sendMessage(Message.obtain(mHandler, FAILED, this));
                mCamera = null;
                return;
            }
        }

        // Entered only when openCamera returned without a camera; Camera.open() returns null on a
        // device with no back-facing camera. At most 100 rounds of 200 ms sleep, about 20 seconds.
        while (mCamera == null && camera_open_trials < 100) {
            // Sent every round, but the handler creates the dialog only while none is showing.
            mHandler.sendMessage(Message.obtain(mHandler, SbCameraPreviewInitThread.SHOW, this));
            camera_open_trials++;
            // Retry opening the camera, sleeping between attempts.
            openCamera();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        // Remove the progress dialog.
        mHandler.sendMessage(Message.obtain(mHandler, HIDE, this));

        // Set orientation.
        if (mCamera != null) {
            try {
                // Devices that cannot show a correct portrait preview keep orientation 0 whatever
                // the rotation.
                if (!SbDeviceProperties.canDisplayProperPortraitCameraPreview()) {
                    mCameraPreview.getState().setDisplayOrientation(0);
                }
                else {
                    Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    // Height over width tells whether the display is currently taller than wide: a
                    // 1080x1920 portrait screen gives about 1.78, the same screen in landscape
                    // about 0.56.
                    float display_ratio = (float) display.getHeight() / (float) display.getWidth();
                    // Degrees are chosen from rotation and shape together. For example, at
                    // ROTATION_0 a portrait phone (ratio 1.78) gets 90 and a landscape-shaped
                    // display (ratio below 1) gets 0; at ROTATION_90 a ratio of 1 or more gives
                    // 270, otherwise 0.
                    if (display.getRotation() == Surface.ROTATION_0) {
                        if (display_ratio <= 1) {
                            mCameraPreview.getState().setDisplayOrientation(0);
                        }
                        else {
                            mCameraPreview.getState().setDisplayOrientation(90);
                        }
                    }
                    else if (display.getRotation() == Surface.ROTATION_90) {
                        if (display_ratio >= 1) {
                            mCameraPreview.getState().setDisplayOrientation(270);
                        }
                        else {
                            mCameraPreview.getState().setDisplayOrientation(0);
                        }
                    }
                    else if (display.getRotation() == Surface.ROTATION_180) {
                        if (display_ratio <= 1) {
                            mCameraPreview.getState().setDisplayOrientation(180);
                        }
                        else {
                            mCameraPreview.getState().setDisplayOrientation(270);
                        }
                    }
                    else if (display.getRotation() == Surface.ROTATION_270) {
                        if (display_ratio >= 1) {
                            mCameraPreview.getState().setDisplayOrientation(90);
                        }
                        else {
                            mCameraPreview.getState().setDisplayOrientation(180);
                        }
                    }
                }
                // The state is set first and the camera reads the value back from it, so both hold
                // the same degrees.
                mCamera.setDisplayOrientation(mCameraPreview.getState().getDisplayOrientation());
                // setPreviewDisplay can throw IOException; the catch then releases and nulls the
                // camera so initCamera skips configuration.
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                BelritraSDKDiagnostics.getInstance().addException("failed to set camera parameters", e);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Tries cameras in this order: the front camera if it is preferred and present, else the back
     * camera, else the front camera, else Camera.open() with no check. The chosen facing is
     * recorded in the state even if the open call returns null. Exceptions from Camera.open
     * propagate to the caller.
     */
    private void openCamera() {
        if (mCameraFacingPreference == SbCameraPreviewState.FRONT_CAMERA && SbDeviceProperties.hasFrontCamera()) {
            mCamera = Camera.open(SbDeviceProperties.getFirstFrontCamera());
            mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.FRONT_CAMERA);
        }
        else if (SbDeviceProperties.hasBackCamera()) {
            mCamera = Camera.open();
            mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.BACK_CAMERA);
        }
        else if (SbDeviceProperties.hasFrontCamera()) {
            mCamera = Camera.open(SbDeviceProperties.getFirstFrontCamera());
            mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.FRONT_CAMERA);
        }
        else {
            mCamera = Camera.open();
            mCameraPreview.getState().setCameraFacing(SbCameraPreviewState.BACK_CAMERA);
        }
    }

    /**
     * Needs API 14 only for setRecordingHint, which sits behind an SDK_INT check. With no camera
     * it only marks the torch inactive. Otherwise it writes preview size and torch mode, records
     * the size actually in effect, queues three frame buffers, sets zoom, installs the listener as
     * preview callback and starts the preview, retrying once after 500 ms.
     */
    @TargetApi(14)
    private void initCamera() {
        if (mCamera == null) {
            mCameraPreview.getState().setTorchActive(false);
        }
        else { // Camera is not null.
            // Returns width and height, in that order, chosen by the preview's resolution
            // strategy.
            int[] preview_size = mCameraPreview.getResolutionStrategy().getResolution(getContext(), mCamera);
            // A zero width is only logged; setup continues with it.
            if (preview_size[0] == 0) {
                // Inform the developer that provided parameters fail.
                String m = "No images can be recognized, "
                    + "since your device supports no camera preview images.";
                Log.e("BelritraSDK", m);
            }

            Camera.Parameters parameters = mCamera.getParameters();
            // Not applied to the camera; it is only reported to diagnostics below.
            int frame_rate = SbDeviceProperties.determinePreviewFrameRate(mCamera);

            // Model overrides replace the strategy's size before it goes into the parameters.
            if (Build.MODEL.equals("VM670")) {
                // Hard code resolution and frame rate for this device.
                preview_size[0] = 640;
                preview_size[1] = 480;
                frame_rate = 5;
            }
            else if (Build.MODEL.equals("SAMSUNG-SGH-I717")) {
                // For the Samsung Galaxy Note (I717) use 640x480.
                preview_size[0] = 640;
                preview_size[1] = 480;
            }
            if (Build.MODEL.startsWith("Glass")) {
                // Range values are frames per second times 1000, so this fixes the preview at 30
                // fps.
                parameters.setPreviewFpsRange(30000, 30000);
            }
            // This write applies only what is set so far, including the Glass fps range; preview
            // size and flash mode are applied by the write inside the try below.
            mCamera.setParameters(parameters);
            parameters.setPreviewSize(preview_size[0], preview_size[1]);

            // Recorded before the camera accepts the size; if that write fails, the catch below
            // overwrites these with the size the camera reports.
            mCameraPreview.getState().setPreviewWidth(preview_size[0]);
            mCameraPreview.getState().setPreviewHeight(preview_size[1]);

            // Tell the UI layer to adjust the shapes for the adjusted view.
            mHandler.sendMessage(Message.obtain(mHandler, ADJUST, this));

            if (SbDeviceProperties.hasTorch(mCamera)) {
                // Apply the requested torch state.
                if (mCameraPreview.getState().isTorchOn()) {
                    // Flash mode follows the requested torch state (isTorchOn), not isTorchActive.
                    parameters.setFlashMode(SbDeviceProperties.getFlashModeForTorch(mCamera));
                }
                else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }

            BelritraSDKDiagnostics diagnostics = BelritraSDKDiagnostics.getInstance();
            diagnostics.addValue("resolution", new int[]{mCameraPreview.getState().getPreviewWidth(), mCameraPreview.getState().getPreviewHeight()});
            diagnostics.addValue("frame rate", frame_rate);
            diagnostics.addValue("torch", SbDeviceProperties.hasTorch(mCamera));

            try {
                // Preview size and flash mode are applied together, so a rejected size also drops
                // the flash setting.
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                diagnostics.addException("failed to set camera parameters", e);
                e.printStackTrace();
                // Keep the state in line with the size the camera actually uses.
                parameters = mCamera.getParameters();
                Camera.Size actual_size = parameters.getPreviewSize();
                mCameraPreview.getState().setPreviewWidth(actual_size.width);
                mCameraPreview.getState().setPreviewHeight(actual_size.height);
                // A second ADJUST so the view is resized to the fallback size.
                mHandler.sendMessage(Message.obtain(mHandler, ADJUST, this));
            }

            // Add the callback buffers.
            int bytesPerPixel = (int) Math.ceil(ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8f);
            // Uses the size in the state, which after a failed write is the camera's actual size.
            int buffer_size = mCameraPreview.getState().getPreviewWidth() * mCameraPreview.getState().getPreviewHeight() * bytesPerPixel;
            // Each of the three buffers is queued with the camera and also listed in the state.
            for (int i = 0; i < 3; i++) {
                byte[] buffer = new byte[buffer_size];
                mCamera.addCallbackBuffer(buffer);
                mCameraPreview.getState().addVideoBuffer(buffer);
            }

            // Only a diagnostics entry is written here; no focus mode is set on the camera.
            if (mCameraPreview.getState().isAutoFocusEnabled()) {
                try {
                    diagnostics.addValue("focus mode", "strategy");
                } catch (Exception e) {
                    diagnostics.addValue("focus mode", "failed");
                    e.printStackTrace();
                }
            }

            // Check which zoom factor level to use.
            if (parameters.isZoomSupported()) {
                // Stored before the target is chosen, because a relative zoom is computed from it.
                mCameraPreview.getState().setMaxZoom(parameters.getMaxZoom());
                int targetZoom = mZoom;
                if (mRelativeZoom > 0) {
                    // The cast truncates toward zero, e.g. 0.25 of a maximum of 10 gives 2.
                    targetZoom = (int) (mRelativeZoom * mCameraPreview.getState().getMaxZoom());
                }
                // A target of 0 or less leaves the camera's current zoom as it is.
                if (targetZoom > 0) {
                    parameters.setZoom(targetZoom);
                    try {
                        // A rejected zoom is only printed; setup continues without it.
                        mCamera.setParameters(parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The SDK_INT check keeps setRecordingHint from being called below API 14.
            if (Build.VERSION.SDK_INT >= 14 && Build.MODEL.equals("Nexus 4")) {
                try {
                    parameters.setRecordingHint(true);
                    mCamera.setParameters(parameters);
                    diagnostics.addValue("recording hint", true);
                } catch (Exception e) {
                    diagnostics.addValue("recording hint", false);
                    e.printStackTrace();
                }
            }

            // Frames reach the listener's onPreviewFrame in the buffers queued above.
            mCamera.setPreviewCallbackWithBuffer(mListener);
            // Starting the preview can cause errors.
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                diagnostics.addException("failed to start camera preview", e);
                // If an exception occurs, wait 500ms and try again to start the
                // camera preview. If that fails again, inform the user and quit.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e2) {
                }

                try {
                    // Second and last attempt; if it throws, an alert is posted and the camera is
                    // released.
                    mCamera.startPreview();
                } catch (Exception e3) {
                    diagnostics.addException("failed to start camera preview again", e3);
                    mHandler.sendMessage(Message.obtain(mHandler, FAILED_PREVIEW, this));
                    if (mCamera != null) {
                        // Detaches the callback, releases the camera and nulls the field, so run
                        // passes null to cameraInitThreadDidFinish.
                        mCamera.setPreviewCallbackWithBuffer(null);
                        mCamera.release();
                        mCamera = null;
                    }
                    // Skips the final torch update.
                    return;
                }
            }

            // Reached only after the preview started; fires TORCH_SWITCH_END if the torch was
            // marked active.
            mCameraPreview.getState().setTorchActive(false);
        }
    }

    /**
     * Message codes for mHandler; every message carries the posting thread in msg.obj.
     */
    private static final int SHOW = 1;
    private static final int HIDE = 2;
    private static final int FAILED = 3;
    private static final int ADJUST = 4;
    private static final int FAILED_PREVIEW = 5;
    // Dialog to show while the app is waiting for the camera to be available.
    private static ProgressDialog mProgressDialog = null;
    /**
     * Handler for showing dialogs and notifying the listener.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The posting instance, used for its context and listener.
            SbCameraPreviewInitThread initThread = (SbCameraPreviewInitThread) msg.obj;

            if (msg.what == SbCameraPreviewInitThread.SHOW) {
                // Show a progress dialog while waiting for the camera.
                if (mProgressDialog == null) {
                    // Indeterminate and not cancelable, so it stays until a HIDE message; the
                    // field is static, so one dialog is shared by all instances.
                    mProgressDialog = ProgressDialog.show(initThread.getContext(),
                                                           "Waiting for Camera",
                                                           "Media server died, waiting for it to restart...",
                                                           true, false);
                }
            }
            else if (msg.what == SbCameraPreviewInitThread.HIDE) {
                // Remove the indefinite progress dialog.
                if (mProgressDialog != null) {
                    // Clearing the field lets a later SHOW create a new dialog.
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
            else if (msg.what == SbCameraPreviewInitThread.FAILED) {
                // Built on the posting thread's context, so the alert belongs to that context's
                // window.
                AlertDialog.Builder builder = new AlertDialog.Builder(initThread.getContext());
                builder.setTitle("Camera Error");
                builder.setMessage("The device failed to give access to the camera.");
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            else if (msg.what == SbCameraPreviewInitThread.ADJUST) {
                initThread.notifyListenersToAdjust();
            }
            else if (msg.what == SbCameraPreviewInitThread.FAILED_PREVIEW) {
                AlertDialog.Builder builder = new AlertDialog.Builder(initThread.getContext());
                builder.setTitle("Camera Error");
                builder.setMessage("The camera failed to start the preview.");
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Interface for listening to callback methods.
     */
    public interface ScCameraPreviewInitThreadListener extends Camera.PreviewCallback {
        /**
         * Callback method that will be called when the adjustment of the
         * view should be done, because of set camera preview which invalidates
         * some dimensions.
         */
        void adjustSubviewDimensions();

        /**
         * Receives the opened camera, or null if any step failed; called from run on the
         * background thread.
         */
        void cameraInitThreadDidFinish(Camera camera);
    }
}

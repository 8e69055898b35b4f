package com.belritra.base.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.belritra.base.camera.focus.callback.SbAutoFocusCallback;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxy;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxyJellyBean;
import com.belritra.base.camera.focus.callback.SbAutoFocusCallbackProxyLegacy;
import com.belritra.base.camera.resolution.SbResolutionStrategy;
import com.belritra.base.system.SbDeviceProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The SbCameraPreview class shows the camera's preview. It does NOT contain any barcode-specific
 * logic.
 *
 * Call SbCameraPreview.addListener with any class implementing the SbCameraPreviewListener
 * interface to receive callbacks when frames come in.
 *
 * SbCameraPreview also exposes methods for focus, zoom and torch control.
 */
public class SbCameraPreview extends RelativeLayout implements SurfaceHolder.Callback,
  SbAutoFocusCallback, Camera.PreviewCallback,
  SbCameraPreviewInitThread.ScCameraPreviewInitThreadListener {

  // Thread variables
  private SbCameraPreviewInitThread mCameraInitThread;

  // Listener variables
  private ArrayList<SbCameraPreviewListener> mListeners;

  // State
  private SbCameraPreviewState mState;

  // View variables
  private SurfaceView mSurfaceView;
  private SurfaceHolder mSurfaceHolder;
  private boolean mSurfaceCreated;
  private boolean mStartPreviewOnSurfaceCreated;
  private boolean mAdjustedSubviewDimensions;

  // Camera
  private Camera mCamera;

  private boolean mAutoFocusing;
  private boolean mLastFrameAutoFocusing;

  private float mRelativeZoom;
  private int mZoom;

  private int mCameraFacingPreference;

  private boolean mCameraHasTorchCached;
  private boolean mHasTorch;

  private SbAutoFocusCallbackProxy mAutoFocusCallbackProxy;

  private long mFrame;
  private SbResolutionStrategy mResolutionStrategy;

  public SbCameraPreview(android.content.Context context, int cameraFacing) {
    this(context, cameraFacing, null);
  }

  public SbCameraPreview(android.content.Context context, int cameraFacing,
                         SbResolutionStrategy resolutionStrategy) {
    super(context);

    this.mCamera = null;

    this.mSurfaceCreated = false;
    this.mStartPreviewOnSurfaceCreated = false;

    this.mRelativeZoom = 0.0f;
    this.mZoom = 0;

    this.mFrame = 0;
    this.mAdjustedSubviewDimensions = false;
    this.mCameraInitThread = null;

    this.mAutoFocusing = false;
    this.mLastFrameAutoFocusing = false;

    this.mCameraFacingPreference = cameraFacing;

    this.mHasTorch = false;
    this.mCameraHasTorchCached = false;

    this.mListeners = new ArrayList<SbCameraPreviewListener>();
    this.mState = new SbCameraPreviewState();
    this.mResolutionStrategy = resolutionStrategy;

    // The proxy type chosen here decides which autoFocus overload is used and whether a focus-move
    // callback is registered.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      this.mAutoFocusCallbackProxy = this.createAutoFocusCallbackProxy();
    } else {
      this.mAutoFocusCallbackProxy = this.createLegacyAutoFocusCallbackProxy();
    }

    this.mSurfaceView = new SurfaceView(context);

    this.mSurfaceHolder = mSurfaceView.getHolder();
    // Pre-Honeycomb devices need push buffers for a camera preview surface. Later versions ignore
    // this setting.
    this.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    this.mSurfaceHolder.addCallback(this);

    this.addView(this.mSurfaceView, new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }

  public SbCameraPreview(android.content.Context context) {
    this(context, Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  /**
   * Initializes the legacy version of the proxy for AutoFocusCallback (below API 16).
   */
  private SbAutoFocusCallbackProxy createLegacyAutoFocusCallbackProxy() {
    return new SbAutoFocusCallbackProxyLegacy(this);
  }

  /**
   * Initializes the new AutoFocusMoveCallback proxy (API 16+).
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private SbAutoFocusCallbackProxy createAutoFocusCallbackProxy() {
    return new SbAutoFocusCallbackProxyJellyBean(this);
  }

  public void addListener(SbCameraPreviewListener listener) {
    this.mListeners.add(listener);
  }

  public void removeListener(SbCameraPreviewListener listener) {
    this.mListeners.remove(listener);
  }

  /**
   * Gets the current state of the SbCameraPreview, such as the preview resolution.<br /><br />
   * <b>Important:</b> This method returns a reference to the original state object. You should not
   * edit anything in it.
   */
  public SbCameraPreviewState getState() {
    // This is the live state object, so later camera changes show through it.
    return this.mState;
  }

  // Flip the camera

  /**
   * Returns true if the device supports the camera requested by userCameraFacing, false otherwise.
   */
  public boolean supportsCamera(int userCameraFacing) {
    // Any value other than CAMERA_FACING_FRONT is checked as the back camera.
    if (userCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      if (!SbDeviceProperties.hasFrontCamera()) {
        return false;
      }
    } else {
      if (!SbDeviceProperties.hasBackCamera()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Changes the camera of the SbCameraPreview to be the user-specified camera, if possible. Note
   * that when specifying a camera, the correct way of doing so is by giving the constant value for
   * it: Camera.CameraInfo.CAMERA_FACING_FRONT or Camera.CameraInfo.CAMERA_FACING_BACK, available
   * from Android's API. Returns true if the camera is able to be changed, false otherwise.
   */
  public boolean changeCamera(int userCameraFacing) {
    /* If the requested camera is already in use, just return
     * If the camera that is requested is unsupported on the current device, just return */
    if (this.mState.getCameraFacing() == userCameraFacing
      || !this.supportsCamera(userCameraFacing)) {
      return false;
    }

    // Stop preview
    if (this.mCamera != null
      && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
      // The preview callback is detached before stopping so no frame reaches the listeners
      // mid-switch.
      this.mCamera.setPreviewCallback(null);
    } else if (this.mCamera != null) {
      this.mCamera.setPreviewCallbackWithBuffer(null);
    }
    this.stopPreview();

    // Change camera facing
    this.mCameraFacingPreference = userCameraFacing;
    if (this.mCamera != null) {
      this.mCamera.release();
    }
    this.mCamera = null;

    // Re-start camera
    this.mStartPreviewOnSurfaceCreated = true;
    // Calling surfaceCreated with the start flag set reopens the camera for the new facing.
    // surfaceChanged does nothing.
    this.surfaceCreated(this.mSurfaceHolder);
    this.surfaceChanged(this.mSurfaceHolder, 0, 0, 0);

    return true;
  }

  /**
   * Switches the camera of SbCameraPreview to be the other camera from the one currently in use.
   * Note that this is only possible if the device supports the alternative camera. Returns true if
   * the camera is able to be switched, false otherwise.
   */
  public boolean switchCamera() {
    // Any facing other than front switches to front.
    if (this.mState.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return this.changeCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    return this.changeCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
  }

  /**
   * Returns the constant value (Camera.CameraInfo.CAMERA_FACING_BACK or
   * Camera.CameraInfo.CAMERA_FACING_FRONT) for the currently used camera. This does not reflect the
   * user's preference, but rather what the camera currently being used is.
   */
  public int getCameraPosition() {
    return this.mState.getCameraFacing();
  }

  /**
   * Returns the Camera.Parameters object for the current camera, or null if no camera is open.
   */
  public Camera.Parameters getParameters() {
    return this.mCamera != null ? this.mCamera.getParameters() : null;
  }

  /**
   * Sets the camera focus mode. Has to be one of the modes supported by the camera, otherwise it
   * is ignored.
   */
  public void setFocusMode(String focusMode) {
    if (this.mCamera != null) {
      try {
        Camera.Parameters params = this.mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        // An unsupported mode is silently ignored.
        if (focusModes.contains(focusMode)) {
          params.setFocusMode(focusMode);
          this.mCamera.setParameters(params);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sets the camera scene mode. Has to be one of the modes supported by the camera, otherwise it
   * is ignored.
   */
  public void setSceneMode(String sceneMode) {
    if (this.mCamera != null) {
      try {
        Camera.Parameters params = this.mCamera.getParameters();
        List<String> sceneModes = params.getSupportedSceneModes();
        // getSupportedSceneModes returns null when scene modes are unsupported. The resulting
        // exception is caught below, and the scene mode is left unchanged.
        if (sceneModes.contains(sceneMode)) {
          params.setSceneMode(sceneMode);
          this.mCamera.setParameters(params);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Sets whether auto focus is enabled in the preview state.
   */
  public void setAutoFocusEnabled(boolean enabled) {
    this.mState.setAutoFocusEnabled(enabled);
  }

  /**
   * Gets the width of the camera preview resolution.
   */
  public int getPreviewWidth() {
    return this.mState.getPreviewWidth();
  }

  /**
   * Gets the height of the camera preview resolution.
   */
  public int getPreviewHeight() {
    return this.mState.getPreviewHeight();
  }

  /**
   * Keeps the surface view from being resized to match the preview resolution.
   */
  public void dontAdjustSubviewDimensions() {
    this.mAdjustedSubviewDimensions = true;
  }

  /**
   * Returns true if the device has a hardware torch (flashlight or equivalent), false otherwise.
   */
  public boolean hasTorch() {
    // With no camera open, false is returned and nothing is cached.
    if (this.mCamera == null) {
      return false;
    }

    // The result is cached after the first query
    if (!this.mCameraHasTorchCached) {
      // The cached flag is reset whenever a camera is opened, so each camera is queried once.
      this.mHasTorch = SbDeviceProperties.hasTorch(this.mCamera);
      this.mCameraHasTorchCached = true;
    }

    return this.mHasTorch;
  }

  /**
   * Sets the resolution strategy to be used by SbCameraPreview. A null strategy is ignored.
   */
  public void setResolutionStrategy(SbResolutionStrategy strategy) {
    if (strategy != null) {
      this.mResolutionStrategy = strategy;
    }
  }

  /**
   * Returns the resolution strategy being used in SbCameraPreview.
   */
  public SbResolutionStrategy getResolutionStrategy() {
    return this.mResolutionStrategy;
  }

  /**
   * Performs the given focus event on the camera.
   */
  public void handleAutofocusEvent(SbFocusEvent event) {
    switch (event.trigger) {
      case CONTINUOUS:
        this.setFocusMode(event.mode);
        this.autoFocusOnArea((Rect) null, event.mode);
        // Camera.cancelAutoFocus in a continuous focus mode hands focusing back to the continuous
        // mode after the one-shot focus on the default area.
        this.mCamera.cancelAutoFocus();
        break;
      case ON_AREA:
        this.setFocusMode(event.mode);
        this.autoFocusOnArea(event.area, event.mode);
        break;
      default:
        break;
    }
  }

  /**
   * Sets the focus and metering area (a default area if none is given) and starts an auto focus.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void autoFocusOnArea(Rect area, String focusMode) {
    if (this.mCamera != null && !this.isCameraBeingStarted()) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        Camera.Parameters p = mCamera.getParameters();

        try {
          if (area != null) {
            List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
            Camera.Area focus = new Camera.Area(area, 1000);
            focusArea.add(focus);

            // Only set anything if it's actually supported
            if (p.getMaxNumFocusAreas() > 0) {
              p.setFocusAreas(focusArea);
            }
            if (p.getMaxNumMeteringAreas() > 0) {
              p.setMeteringAreas(focusArea);
            }
          } else {
            List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
            // Rect takes left, top, right and bottom, so this area spans -300 to 600 on both axes
            // of the camera's -1000..1000 area space. The weight of 1000 is the top of the allowed
            // 1..1000 range.
            Camera.Area focus = new Camera.Area(
              new Rect(-300, -300, 600, 600), 1000);
            focusArea.add(focus);

            // Only set anything if it's actually supported
            if (p.getMaxNumFocusAreas() > 0) {
              p.setFocusAreas(focusArea);
            }
            if (p.getMaxNumMeteringAreas() > 0) {
              p.setMeteringAreas(focusArea);
            }
          }

          this.mCamera.setParameters(p);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      try {
        // The flag is set before autoFocus so that an onAutoFocus that arrives early clears it
        // rather than being overwritten by it.
        this.mAutoFocusing = true;

        // The cast must match the proxy type the constructor picked for this SDK level.
        if (this.mAutoFocusCallbackProxy instanceof SbAutoFocusCallbackProxyLegacy) {
          this.mCamera.autoFocus((SbAutoFocusCallbackProxyLegacy) this.mAutoFocusCallbackProxy);
        } else if (this.mAutoFocusCallbackProxy instanceof SbAutoFocusCallbackProxyJellyBean) {
          this.mCamera.autoFocus((SbAutoFocusCallbackProxyJellyBean) this.mAutoFocusCallbackProxy);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public boolean isAutoFocusing() {
    return this.mAutoFocusing;
  }

  // Zoom

  /**
   * Sets the zoom, from 0 meaning not zoomed in to 1 meaning zoomed in fully.
   */
  public void setZoom(float zoom) {
    this.mRelativeZoom = zoom;
    // The absolute and relative zoom exclude each other: the setter called last wins, and the
    // other value is zeroed. Both are passed to the init thread when the camera opens.
    this.mZoom = 0;

    if (this.mCamera != null) {
      // The relative zoom is scaled to the maximum and truncated. With a maximum of 60, 0.5 gives
      // 30 and 0.99 gives 59.
      this.changeToZoom((int) (this.mState.getMaxZoom() * zoom));
    }
  }

  /**
   * Sets the absolute zoom level, limited to the range from 0 to the camera's maximum zoom.
   */
  public void setZoom(int zoom) {
    this.mZoom = zoom;
    this.mRelativeZoom = 0.0f;

    if (this.mCamera != null) {
      this.changeToZoom(zoom);
    }
  }

  /**
   * Sets the zoom for SbCameraPreview. If the camera does not support zoom, do nothing.
   */
  private void changeToZoom(int zoom) {
    if (this.mCamera != null) {
      // Clamped to 0..max, so -5 becomes 0 and 99 with a maximum of 60 becomes 60.
      zoom = Math.max(0, Math.min(zoom, this.mState.getMaxZoom()));
      Camera.Parameters params = this.mCamera.getParameters();
      if (params.isZoomSupported()) {
        params.setZoom(zoom);
        try {
          this.mCamera.setParameters(params);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  // Torch
  public boolean isTorchBeingSet() {
    return this.mState.isTorchActive();
  }

  /**
   * Turns the torch on or off.
   * Only has an effect while the camera is open.
   */
  @TargetApi(Build.VERSION_CODES.FROYO)
  public void setTorchEnabled(boolean enabled) {
    this.mState.setTorchOn(enabled);

    // isTorchActive guards against a second switch while one is running. The requested on/off
    // value is still stored above even when no switch happens here.
    if (this.mCamera != null && !this.mState.isTorchActive()) {
      this.mState.setTorchActive(true);

      // On these devices the torch change is applied by closing and reopening the camera rather
      // than by setting the flash mode.
      if(SbDeviceProperties.shouldRestartCameraOnTorchSwitch()) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
          this.mCamera.setPreviewCallback(null);
        } else {
          this.mCamera.setPreviewCallbackWithBuffer(null);
        }
        this.mCamera.stopPreview();
        this.mCamera.release();
        this.mCamera = null;

        // Re-start camera
        this.mStartPreviewOnSurfaceCreated = true;
        this.surfaceCreated(this.mSurfaceHolder);
        this.surfaceChanged(this.mSurfaceHolder, 0, 0, 0);
      } else {

        // Set the flash mode if a torch is available
        if (this.hasTorch()) {
          Camera.Parameters p = this.mCamera.getParameters();
          if (this.mState.isTorchOn()) {
            p.setFlashMode(SbDeviceProperties.getFlashModeForTorch(this.mCamera));
          } else {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
          }

          this.mCamera.setParameters(p);
        }

        this.mState.setTorchActive(false);
      }
    }
  }

  /**
   * Called by the camera for each preview frame. Passes the frame to the listeners, re-queues the
   * buffer and reports auto focus changes.
   */
  @TargetApi(Build.VERSION_CODES.FROYO)
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    this.mFrame++;

    // This resets the counter when it wraps past Long.MAX_VALUE, so it never goes negative.
    if (this.mFrame < 0) {
      this.mFrame = 0;
    }

    for (SbCameraPreviewListener listener : this.mListeners) {
      // Every listener may request a focus action for the same frame, and each request is carried
      // out in turn.
      SbFocusEvent event = listener.onPreviewFrame(data, camera);
      this.handleAutofocusEvent(event);
    }

    // Re-enqueue the buffer
    if (this.mCamera != null && data != null) {
      // With callback-with-buffer mode the camera only fills buffers that were handed back to it.
      // Without this line, frames stop arriving once every buffer has been used.
      this.mCamera.addCallbackBuffer(data);
    }

    // Notify listeners only when the auto focus state has changed since the last frame
    if (this.mAutoFocusing != this.mLastFrameAutoFocusing) {
      if (this.mAutoFocusing) {
        for (SbCameraPreviewListener listener : this.mListeners) {
          listener.didStartAutoFocus();
        }
      } else {
        for (SbCameraPreviewListener listener : this.mListeners) {
          listener.didFinishAutoFocus();
        }
      }
    }
    // This must run after the notification, or the same transition would be reported again on the
    // next frame.
    this.mLastFrameAutoFocusing = this.mAutoFocusing;
  }

  /**
   * Auto focus finished callback.
   */
  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    this.mAutoFocusing = false;
  }

  /**
   * Called on Android version 16 and above
   */
  @Override
  public void onAutoFocusMoving(boolean start, Camera camera) {
    this.mAutoFocusing = start;
  }

  /**
   * Called when the preview surface has been created. Starts the preview if it was requested
   * before the surface existed.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    this.mSurfaceCreated = true;

    if (this.mStartPreviewOnSurfaceCreated) {
      this.startPreview();
    }
  }

  /**
   * Called when the preview surface changes. Does nothing.
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  /**
   * Starts the preview, opening the camera on a background thread if it is not open yet. If the
   * surface does not exist yet, the preview is started once it has been created.
   */
  @SuppressLint("NewApi")
  public void startPreview() {
    if (this.mSurfaceCreated) {
      // At most one init thread runs at a time, and only while no camera is open.
      if (this.mCameraInitThread == null && this.mCamera == null) {
        this.mCameraInitThread = new SbCameraPreviewInitThread(getContext(), this, this,
          this.mSurfaceHolder, this.mCameraFacingPreference, this.mZoom, this.mRelativeZoom);
        // The flag is cleared before the thread starts. This makes isCameraBeingStarted true at
        // once, and stopPreview waits for the open to finish.
        this.mState.setInitThreadFinished(false);
        this.mCameraInitThread.start();
      } else if (this.mCamera != null && !this.isCameraBeingStarted()) {
        this.mCamera.startPreview();
        // The callback is cleared and set again, and the stored buffers are re-queued because
        // releasing the preview returned none of them.
        this.mCamera.setPreviewCallbackWithBuffer(null);
        this.mCamera.setPreviewCallbackWithBuffer(this);

        for (byte[] videoBuffer : this.mState.getVideoBuffers()) {
          this.mCamera.addCallbackBuffer(videoBuffer);
        }
      }
    } else {
      // Without a surface the start is deferred until surfaceCreated.
      this.mStartPreviewOnSurfaceCreated = true;
    }
  }

  /**
   * Waits for the camera init thread to finish, then stops the preview and releases the camera so
   * it can be reopened.
   */
  public void stopPreview() {
    // This blocks the calling thread, polling every 200 ms until the init thread reports that it
    // has finished. Interrupts are swallowed and the wait goes on.
    while (!this.mState.isInitThreadFinished()) {
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
      }
    }

    if (this.mCamera != null) {
      this.mCamera.stopPreview();

      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
        this.mCamera.setPreviewCallback(null);
      } else {
        this.mCamera.setPreviewCallbackWithBuffer(null);
      }
      this.mCamera.release();
      this.mCamera = null;
    }
  }

  /**
   * Returns true if the camera is being set up and therefore can't be used right now (and start
   * preview will not be successful).
   */
  public boolean isCameraBeingStarted() {
    return !this.mState.isInitThreadFinished();
  }

  /**
   * Called when the preview surface is destroyed. Releases the camera and notifies the listeners.
   */
  @TargetApi(Build.VERSION_CODES.FROYO)
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    this.mSurfaceCreated = false;

    // The preview is stopped and the camera released before the surface goes away. Listeners are
    // told only after that.
    if (this.mCamera != null) {
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
        this.mCamera.setPreviewCallback(null);
      } else {
        this.mCamera.setPreviewCallbackWithBuffer(null);
      }
      this.mCamera.stopPreview();
      this.mCamera.release();
      this.mCamera = null;
    }
    for (SbCameraPreviewListener listener : this.mListeners) {
      listener.didDestroyPreview();
    }

  }

  /**
   * Called when the camera init thread has finished opening the camera.
   */
  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void cameraInitThreadDidFinish(Camera camera) {
    this.mCamera = camera;
    this.mCameraInitThread = null;
    this.mCameraHasTorchCached = false;
    this.mState.setInitThreadFinished(true);

    // Register for auto focus move callback
    if (this.mCamera != null) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
        try {
          // On JELLY_BEAN and later the constructor always created the JellyBean proxy, so this
          // cast holds.
          this.mCamera.setAutoFocusMoveCallback((SbAutoFocusCallbackProxyJellyBean) this
            .mAutoFocusCallbackProxy);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // Both flags are reset together so the first frame of the new camera reports no stale focus
    // transition.
    this.mAutoFocusing = false;
    this.mLastFrameAutoFocusing = false;

    for (SbCameraPreviewListener listener : this.mListeners) {
      listener.didOpenCamera();
    }
  }

  /**
   * Adjusts the dimensions of the subview to a proper fit.
   */
  @Override
  public void adjustSubviewDimensions() {
    // This runs only once per instance. dontAdjustSubviewDimensions skips it entirely.
    if (!this.mAdjustedSubviewDimensions) {
      int w = this.getWidth();
      int h = this.getHeight();

      // Properly show camera preview (for some devices)
      if ((android.os.Build.MODEL.equals("LT22")
        || android.os.Build.MODEL.equals("LT22i")
        || android.os.Build.MODEL.equals("ST25")
        || android.os.Build.MODEL.equals("ST25i"))
        && h > w) {

        // Multiplying by 20 and dividing by 20 leaves the display width unchanged. The height is
        // cut to 90 percent of the display, so 1280 becomes 1280 * 18 / 20 = 1152.
        int cameraPreviewWidth = SbDeviceProperties.getDisplaySize(this.getContext()).x * 20 / 20;
        int cameraPreviewHeight = SbDeviceProperties.getDisplaySize(this.getContext()).y * 18 / 20;

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
          cameraPreviewWidth, cameraPreviewHeight);
        this.mSurfaceView.setLayoutParams(rParams);

        this.mAdjustedSubviewDimensions = true;
      } else {
        RelativeLayout.LayoutParams rParams = null;

        // Fix size of preview
        // Landscape mode
        if (h <= w) {
          // In landscape the view height is matched to the preview height and the width is scaled
          // by the same ratio. For a 640x480 preview and h = 720: relation = 1.5 and width = 960.
          // A computed 1003 would round down to 1000.
          float relation = (float) h / (float) this.mState.getPreviewHeight();
          int base = this.mState.getPreviewWidth();

          int cameraPreviewWidth = (int) (relation * (float) base);

          // Round down to a multiple of 8, at least 16
          cameraPreviewWidth = Math.max(16, cameraPreviewWidth
            - (cameraPreviewWidth % 8));

          rParams = new RelativeLayout.LayoutParams(cameraPreviewWidth, h);
        } else { // Portrait mode
          // In portrait the preview is treated as rotated. The view width is matched to the
          // preview height, and the preview width is scaled into a view height. For a 640x480
          // preview and w = 720: relation = 1.5 and height = 960.
          float relation = (float) w / (float) this.mState.getPreviewHeight();
          int base = this.mState.getPreviewWidth();

          int cameraPreviewHeight = (int) (relation * (float) base);

          // Round down to a multiple of 8, at least 16
          cameraPreviewHeight = Math.max(16, cameraPreviewHeight
            - (cameraPreviewHeight % 8));

          rParams = new RelativeLayout.LayoutParams(w, cameraPreviewHeight);
        }

        // The resized surface is centred, so the part of the parent it does not cover is split
        // evenly on both sides.
        rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mSurfaceView.setLayoutParams(rParams);

        for (SbCameraPreviewListener listener : this.mListeners) {
          listener.didResizePreview(rParams);
        }

        this.mAdjustedSubviewDimensions = true;
      }
    }
  }


}

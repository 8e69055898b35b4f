/*
 * Holds the camera preview's settings and status flags, written mostly through protected setters,
 * and tells registered listeners when the torch or a camera switch starts or ends. setTorchActive
 * and setInitThreadFinished post a message only when their flag changes value, carrying a copy of
 * the matching listener list. A static Handler shared by all instances then calls each listener in
 * that copy. All other setters only store a value.
 */
package com.belritra.base.camera;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that represents the current state of the camera preview.
 */
public class SbCameraPreviewState {

    /** Value when back camera is set to be active. **/
    public static final int BACK_CAMERA = 0;
    /** Value when front camera is set to be active. **/
    public static final int FRONT_CAMERA = 1;

    /**
     * Message codes for sHandler. msg.obj carries a copy of the listener list taken at send time.
     */
    private static final int TORCH_SWITCH_START = 1;
    private static final int TORCH_SWITCH_END = 2;
    private static final int CAMERA_SWITCH_START = 3;
    private static final int CAMERA_SWITCH_END = 4;

    /**
     * Listeners are called on the looper thread this handler was bound to at class load. They
     * iterate a copy of the list, so add and remove do not change the list being dispatched.
     */
    private static Handler sHandler = new Handler() {
        // Each case casts the list entries to the listener type for that code; a message whose obj
        // is not an ArrayList does nothing.
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
            case TORCH_SWITCH_START:
                if (msg.obj instanceof ArrayList<?>) {
                    ArrayList<?> list = (ArrayList<?>)msg.obj;
                    for (Object listener : list) {
                        ((SbTorchSwitchListener)listener).onTorchSwitchStart();
                    }
                }
                break;
            case TORCH_SWITCH_END:
                if (msg.obj instanceof ArrayList<?>) {
                    ArrayList<?> list = (ArrayList<?>)msg.obj;
                    for (Object listener : list) {
                        ((SbTorchSwitchListener)listener).onTorchSwitchEnd();
                    }
                }
                break;
            case CAMERA_SWITCH_START:
                if (msg.obj instanceof ArrayList<?>) {
                    ArrayList<?> list = (ArrayList<?>)msg.obj;
                    for (Object listener : list) {
                        ((SbCameraSwitchListener)listener).onCameraSwitchStart();
                    }
                }
                break;
            case CAMERA_SWITCH_END:
                if (msg.obj instanceof ArrayList<?>) {
                    ArrayList<?> list = (ArrayList<?>)msg.obj;
                    for (Object listener : list) {
                        ((SbCameraSwitchListener)listener).onCameraSwitchEnd();
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    private boolean mTorchActive = false;
    /**
     * Starts true, so the first setInitThreadFinished(false) fires CAMERA_SWITCH_START and the
     * following true fires CAMERA_SWITCH_END.
     */
    private boolean mInitThreadFinished = true;
    /**
     * Degrees of preview rotation, as chosen by SbCameraPreviewInitThread from display rotation
     * and shape.
     */
    private int mDisplayOrientation = 0;
    private int mCameraFacing = BACK_CAMERA;
    /**
     * The requested torch state, read when flash mode is chosen; mTorchActive is the separate flag
     * whose changes notify listeners.
     */
    private boolean mTorchOn = false;
    private boolean mAutoFocusEnabled = true;
    /**
     * Remains 0 unless the init thread finds zoom supported and stores the camera's maximum.
     */
    private int mMaxZoom;

    private ArrayList<SbTorchSwitchListener> mTorchSwitchListeners = new ArrayList<SbTorchSwitchListener>();
    private ArrayList<SbCameraSwitchListener> mCameraSwitchListeners = new ArrayList<SbCameraSwitchListener>();

    /**
     * Both stay 0 until set from the camera's preview size.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    /**
     * Every init run appends its buffers, and nothing in this class removes them.
     */
    private ArrayList<byte[]> mVideoBuffers = new ArrayList<byte[]>();

    /**
     * Duplicates are kept, so a listener added twice is called twice per event; removing it drops
     * one occurrence.
     */
    public void addTorchSwitchListener(SbTorchSwitchListener listener) {
        mTorchSwitchListeners.add(listener);
    }

    public void removeTorchSwitchListener(SbTorchSwitchListener listener) {
        mTorchSwitchListeners.remove(listener);
    }

    public void addCameraSwitchListener(SbCameraSwitchListener listener) {
        mCameraSwitchListeners.add(listener);
    }

    public void removeCameraSwitchListener(SbCameraSwitchListener listener) {
        mCameraSwitchListeners.remove(listener);
    }

    protected boolean isTorchActive() {
        return mTorchActive;
    }

    protected void setTorchActive(boolean active) {
        // Only a real change posts a message; setting the same value again is silent. The
        // listeners present at this call are the ones notified, even if removed before dispatch.
        if (mTorchActive && !active) {
            sHandler.sendMessage(sHandler.obtainMessage(TORCH_SWITCH_END,
                    new ArrayList<SbTorchSwitchListener>(mTorchSwitchListeners)));
        }
        else if (!mTorchActive && active) {
            sHandler.sendMessage(sHandler.obtainMessage(TORCH_SWITCH_START,
                    new ArrayList<SbTorchSwitchListener>(mTorchSwitchListeners)));
        }
        // Stored after posting; listeners run later on the handler's looper, so they may see a
        // newer value than the one that triggered them.
        mTorchActive = active;
    }

    protected boolean isInitThreadFinished() {
        return mInitThreadFinished;
    }

    protected void setInitThreadFinished(boolean finished) {
        // Same transition rule as setTorchActive, for the camera-switch listeners.
        if (mInitThreadFinished && !finished) {
            sHandler.sendMessage(sHandler.obtainMessage(CAMERA_SWITCH_START,
                    new ArrayList<SbCameraSwitchListener>(mCameraSwitchListeners)));
        }
        else if (!mInitThreadFinished && finished) {
            sHandler.sendMessage(sHandler.obtainMessage(CAMERA_SWITCH_END,
                    new ArrayList<SbCameraSwitchListener>(mCameraSwitchListeners)));
        }
        mInitThreadFinished = finished;
    }

    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    protected void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    public void addVideoBuffer(byte[] buffer) {
        mVideoBuffers.add(buffer);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<byte []> getVideoBuffers() {
        return mVideoBuffers;
    }

    public int getCameraFacing() {
        return mCameraFacing;
    }

    protected void setCameraFacing(int facing) {
        mCameraFacing = facing;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    protected void setPreviewWidth(int previewWidth) {
        mPreviewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    protected void setPreviewHeight(int previewHeight) {
        mPreviewHeight = previewHeight;
    }

    protected boolean isAutoFocusEnabled() {
        return mAutoFocusEnabled;
    }

    protected void setAutoFocusEnabled(boolean enabled) {
        mAutoFocusEnabled = enabled;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    protected void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }

    protected boolean isTorchOn() {
        return mTorchOn;
    }

    protected void setTorchOn(boolean on) {
        mTorchOn = on;
    }
}

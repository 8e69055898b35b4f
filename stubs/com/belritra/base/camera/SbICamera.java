/*
 * Stand-in for the camera handle of the old barcode-picker device SDK, which no package registry serves.
 * The picker stand-in (com.mirasense.scanditsdk.BelritraSDKBarcodePicker) opens no camera, so none exists.
 */
package com.belritra.base.camera;

/** A camera the picker opened, and which way it faces. */
public interface SbICamera {
    enum CameraFacing { BACK, FRONT }
}

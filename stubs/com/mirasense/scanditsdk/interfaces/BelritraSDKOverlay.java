/*
 * Stand-in for the old barcode-picker device SDK (com.mirasense.scanditsdk), which no package registry
 * serves and the in-tree barcode SDK does not contain. It scans nothing: the picker is a plain View,
 * start/stop only record state, and no scan result is ever produced. Only the members
 * products/ScanController calls.
 */
package com.mirasense.scanditsdk.interfaces;

import android.graphics.Bitmap;

/** The viewfinder, torch button and feedback settings drawn over the picker. */
public interface BelritraSDKOverlay {
    void setViewfinderDimension(float width, float height, float landscapeWidth, float landscapeHeight);

    void drawViewfinder(boolean draw);

    void setTorchButtonPosition(float x, float y, int width, int height);

    void setTorchOnImage(Bitmap image, Bitmap pressed);

    void setTorchOffImage(Bitmap image, Bitmap pressed);

    void setTorchEnabled(boolean enabled);

    void setBeepEnabled(boolean enabled);

    void setVibrateEnabled(boolean enabled);

    void removeAllListenes();
}

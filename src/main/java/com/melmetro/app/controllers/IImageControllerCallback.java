/*
 * Receives fetched bitmaps with the tag and callback that asked for them, and positions visible
 * after scrolling stops.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;

/**
 * Callbacks from ListImageController
 */
public interface IImageControllerCallback {

    public void responseReceived(IImageControllerCallback callback, String tag, String url, Bitmap bmp);

    public void positionVisible(int indexInView, Object viewTag);
}

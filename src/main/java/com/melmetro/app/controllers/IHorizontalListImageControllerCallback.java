/*
 * HorizontalListImageController calls urlsForPosition to learn each ViewId's url at a position,
 * responseReceived for each requester still on screen, and notifyScrollStateChanged with true
 * while scrolling.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import android.view.View;

import com.melmetro.app.adapter.ViewId;

import java.util.HashMap;

public interface IHorizontalListImageControllerCallback
{
    void notifyScrollStateChanged(boolean isScrolling);
    HashMap<ViewId, String> urlsForPosition(int position, View view);
    void responseReceived(int position, ViewId id, View view, String imageUrl, Bitmap image);
    void notifyOnScroll(int activeIndex);
}

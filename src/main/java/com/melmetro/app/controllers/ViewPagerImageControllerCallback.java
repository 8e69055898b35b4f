/*
 * Callback contract for ViewPagerImageController: it supplies view ids and URLs for a page,
 * receives each fetched bitmap, and hears page selections.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import android.view.View;

import com.melmetro.app.adapter.ViewId;

import java.util.HashMap;

public interface ViewPagerImageControllerCallback {

    public HashMap<ViewId, String> urlsForPage(final int pagePosition);

    public void responseReceived(int position, ViewId id, View view, String cacheKey, Bitmap ba);

    public void onPageSelected(int position);

}

/*
 * Supplies the image url for each ViewId at a list position, and receives each fetched bitmap with
 * its view.
 */
package com.melmetro.app.controllers;

import android.graphics.Bitmap;
import android.view.View;

import com.melmetro.app.adapter.ViewId;

import java.util.HashMap;

public interface IImageControllerCallback2
{
    HashMap<ViewId, String> urlsForPosition(int position, View view);
    void responseReceived(int position, ViewId id, View view, String imageUrl, Bitmap image);
}

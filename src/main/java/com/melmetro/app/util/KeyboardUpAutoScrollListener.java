/*
 * Keeps a chosen view in sight above the soft keyboard by scrolling a container view. On each
 * global layout it compares the window's visible frame with the root view's height. When more than
 * 15% is hidden and the target view's bottom plus 50dp of padding falls below the visible frame,
 * it posts a scrollTo. Both views are held weakly; callers attach it to a view tree observer and
 * detach it with removeLayoutListener.
 */
package com.melmetro.app.util;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class KeyboardUpAutoScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final int SCROLL_PADDING_DP = 50;
    public WeakReference<View> scrollViewRef;
    public WeakReference<View> bottomViewRef;
    public float screenDensity;

    public KeyboardUpAutoScrollListener(@NonNull View scrollView, @NonNull View view, float density) {
        if (scrollView == null || view == null || density <= 0) {
            SKAssertion.fail("Params provided are illegal");
        }
        scrollViewRef = new WeakReference<View>(scrollView);
        bottomViewRef = new WeakReference<View>(view);
        screenDensity = density;

    }

    public static int dipsToPx(float dipsValue, float density) {
        // Adds 0.5 before truncating so the result rounds: 50dp at density 2.625 gives 131.25 +
        // 0.5, which truncates to 131px.
        return (int) (dipsValue * density + 0.5f);
    }

    public static void removeLayoutListener(View scrollView, KeyboardUpAutoScrollListener listener) {
        if (listener != null && scrollView != null) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onGlobalLayout() {

        final View scrollView = scrollViewRef.get();
        View view = bottomViewRef.get();

        if (scrollView == null) {
            return;
        }

        Rect r = new Rect();

        // r will be populated with the coordinates of your view that area
        // still visible.
        scrollView.getWindowVisibleDisplayFrame(r);

        final int screenHeight = scrollView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;
        // This is an absolute scroll position, not a delta: a view bottom of 1500, 131px of
        // padding and a visible bottom of 1200 give scrollTo(0, 431).
        final int scrollOffsetY = view.getBottom() + dipsToPx(SCROLL_PADDING_DP, screenDensity) - r.bottom;

        if (keypadHeight > screenHeight * 0.15 && scrollOffsetY > 0) { // 0.15
            // ratio is
            // perhaps
            // enough
            // to
            // determine
            // keypad
            // height.

            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    // Runs on a later message of the current thread's looper, after the layout
                    // pass that triggered this callback.
                    scrollView.scrollTo(0, scrollOffsetY);
                }
            });
        }
    }

}

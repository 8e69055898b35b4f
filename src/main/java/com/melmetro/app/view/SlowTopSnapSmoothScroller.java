/*
 * A smooth scroller that lines the target up with the start of the list like its parent does, but
 * travels more slowly.
 */
package com.melmetro.app.view;

import android.content.Context;
import android.util.DisplayMetrics;

public class SlowTopSnapSmoothScroller extends TopSnapSmoothScroller {

  public final static float SCROLL_SPEED_FACTOR = 250f;

  public SlowTopSnapSmoothScroller(Context context) {
    super(context);
  }

  @Override
  public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
    // The result is milliseconds per pixel and falls as density rises; at 160 dpi it is 250 / 160
    // = 1.5625 ms.
    return SCROLL_SPEED_FACTOR / displayMetrics.densityDpi;
  }
}

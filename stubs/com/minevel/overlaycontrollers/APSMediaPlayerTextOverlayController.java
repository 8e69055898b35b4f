// Stand-in for the video player SDK's text overlay (the SDK is not served by any registry): the ad
// countdown, its text followed by the time left.
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class APSMediaPlayerTextOverlayController extends APSMediaPlayerOverlayController {
    @Override
    protected View createView(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextColor(colorParameter("color", Color.WHITE));
        if (parameter("size") != null) {
            text.setTextSize(Float.parseFloat(parameter("size")));
        }
        return text;
    }

    /** Called by the player every second with the unit's duration and position in milliseconds. */
    public void update(int duration, int position) {
        if (view != null && duration > 0) {
            int left = Math.max(0, (duration - position) / 1000);
            String prefix = parameter("text") == null ? "" : parameter("text") + " ";
            ((TextView) view).setText(prefix + String.format(Locale.US, "%d:%02d", left / 60, left % 60));
        }
    }
}

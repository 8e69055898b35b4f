// Stand-in for the video player SDK's skip button overlay (the SDK is not served by any registry): counts
// down to the skip offset, then skips the ad when tapped.
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevel.media.APSMediaPlayer;

public class APSMediaPlayerSkipOverlayController extends APSMediaPlayerOverlayController {
    /** Where the countdown circle stands beside the button text. */
    public enum APSSkipOverlayProgressPosition {
        kAPSSkipOverlayProgressPositionLeft,
        kAPSSkipOverlayProgressPositionRight,
        kAPSSkipOverlayProgressPositionHidden
    }

    private boolean skippable;

    @Override
    protected View createView(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(colorParameter("textColor", Color.WHITE));
        button.setBackgroundColor(colorParameter("color", Color.argb(160, 0, 0, 0)));
        button.setOnClickListener(v -> {
            if (skippable) {
                APSMediaPlayer.getInstance().skip();
            }
        });
        return button;
    }

    /** Called by the player every second with the unit's duration and position in milliseconds. */
    public void update(int duration, int position) {
        if (view == null) {
            return;
        }
        int offset = overlay.parameters.get("defaultOffset") instanceof Integer ? (Integer) overlay.parameters.get("defaultOffset") : 0;
        int left = offset - position / 1000;
        skippable = left <= 0;
        ((TextView) view).setText(skippable ? (parameter("text") != null ? parameter("text") : "Skip") : String.valueOf(left));
    }
}

// Stand-in for the video player SDK's playback controls (the SDK is not served by any registry): a bar with
// a play/pause button and the time played.
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevel.media.APSMediaPlayer;
import com.minevel.vastplayer.R;

import java.util.Locale;

public class APSMediaPlayerControlsOverlayController extends APSMediaPlayerOverlayController {
    private TextView playPause;
    private TextView time;

    @Override
    protected View createView(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setId(R.id.controlsoverlay);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.argb(128, 0, 0, 0));
        playPause = new TextView(context);
        playPause.setTextColor(Color.WHITE);
        playPause.setPadding(24, 0, 24, 0);
        playPause.setOnClickListener(v -> {
            APSMediaPlayer player = APSMediaPlayer.getInstance();
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resumePlay();
            }
        });
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        bar.addView(playPause);
        bar.addView(time);
        return bar;
    }

    /** Called by the player every second with the unit's duration and position in milliseconds. */
    public void update(int duration, int position) {
        if (view != null) {
            playPause.setText(APSMediaPlayer.getInstance().isPlaying() ? "\u275A\u275A" : "\u25B6");
            time.setText(clock(position) + " / " + clock(duration));
        }
    }

    private static String clock(int milliseconds) {
        int seconds = Math.max(0, milliseconds / 1000);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

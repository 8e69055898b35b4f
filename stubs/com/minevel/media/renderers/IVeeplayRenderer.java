// Stand-in for the video player SDK's renderer interface (the SDK is not served by any registry): the video
// engine behind the player. Times are in milliseconds.
package com.minevel.media.renderers;

import android.app.Activity;
import android.view.View;

import com.minevel.licensing.LicenseInvalidException;
import com.minevel.licensing.RootedPhoneException;
import com.minevel.media.APSMediaPlayer;

public interface IVeeplayRenderer {
    String type();

    void init(Activity activity);

    View getView();

    void playVideo(String url);

    void playVideo(String url, String subtitlesUrl);

    void pause();

    /** Starts playback if it is not running; true when it did. */
    boolean resumePlay();

    void seekTo(int position);

    int getCurrentPosition();

    /** 0 while unknown or for a live stream. */
    int duration();

    /** True when the renderer itself starts a unit at its initial playback time. */
    boolean handlesInitialPlaybackTime();

    void unitFinished(APSMediaPlayer.MPMovieFinishReason reason);

    void release();

    /** The view moved to another parent (fullscreen): bind the video surface again. */
    void recylePlayerView();

    void playingSurfaceSizeChanged();

    void onActivityPaused();

    void onActivityResumed();

    void setMute(boolean muted);

    void setVolume(float level);

    /** Starts a unit that has become playable through the player's play(), which checks the licence. */
    static void startIfAutoplay() {
        APSMediaPlayer player = APSMediaPlayer.getInstance();
        if (player.shouldAutoplay()) {
            try {
                player.play();
            } catch (LicenseInvalidException | RootedPhoneException e) {
                player.log("Autoplay refused: " + e.getMessage());
            }
        }
    }
}

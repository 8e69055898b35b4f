// Stand-in for the video player SDK's ExoPlayer renderer (the SDK is not served by any registry): plays the
// unit with ExoPlayer in a StyledPlayerView (no controller of its own) and reports its progress to the
// player. It is preferred over the platform renderer.
package com.minevel.media.renderers;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.minevel.media.APSMediaPlayer;

import java.util.Collections;

public class ExoPlayerRenderer implements IVeeplayRenderer, Player.Listener {
    public static final String rendererIdentifier = "com.minevel.mp.renderers.exoplayer";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExoPlayer exoPlayer;
    private StyledPlayerView playerView;
    private boolean playable;
    private boolean resumeAfterActivityPause;
    private float volume = 1f;
    // The player reads position and duration on its timer thread; ExoPlayer answers only on the main one.
    private volatile int position;
    private volatile int duration;
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            if (exoPlayer != null) {
                position = (int) exoPlayer.getCurrentPosition();
                long length = exoPlayer.getDuration();
                duration = length == C.TIME_UNSET || exoPlayer.isCurrentMediaItemLive() ? 0 : (int) length;
                mainHandler.postDelayed(this, 200);
            }
        }
    };

    public static int getPriorityIndex() {
        return 1;
    }

    @Override
    public String type() {
        return rendererIdentifier;
    }

    @Override
    public void init(Activity activity) {
        exoPlayer = new ExoPlayer.Builder(activity).build();
        exoPlayer.addListener(this);
        playerView = new StyledPlayerView(activity);
        playerView.setUseController(false);
        playerView.setPlayer(exoPlayer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        playerView.setLayoutParams(params);
        mainHandler.post(sampler);
    }

    @Override
    public View getView() {
        return playerView;
    }

    @Override
    public void playVideo(String url) {
        playVideo(url, null);
    }

    @Override
    public void playVideo(String url, String subtitlesUrl) {
        MediaItem.Builder item = new MediaItem.Builder().setUri(url);
        if (subtitlesUrl != null) {
            item.setSubtitleConfigurations(Collections.singletonList(
                    new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitlesUrl))
                            .setMimeType(MimeTypes.TEXT_VTT)
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .build()));
        }
        playable = false;
        exoPlayer.setMediaItem(item.build());
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.prepare();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY && !playable) {
            playable = true;
            APSMediaPlayer.getInstance().loadStatePlayable();
            IVeeplayRenderer.startIfAutoplay();
        } else if (state == Player.STATE_ENDED) {
            APSMediaPlayer.getInstance().unitFinished(APSMediaPlayer.MPMovieFinishReason.MPMovieFinishReasonPlaybackEnded);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            position = (int) newPosition.positionMs;
            APSMediaPlayer.getInstance().notifySeekFinished();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        APSMediaPlayer.getInstance().unitFinished(APSMediaPlayer.MPMovieFinishReason.MPMovieFinishReasonPlaybackError);
    }

    @Override
    public void pause() {
        exoPlayer.pause();
    }

    @Override
    public boolean resumePlay() {
        if (exoPlayer.getPlayWhenReady()) {
            return false;
        }
        exoPlayer.play();
        return true;
    }

    @Override
    public void seekTo(int target) {
        mainHandler.post(() -> exoPlayer.seekTo(target));
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int duration() {
        return duration;
    }

    @Override
    public boolean handlesInitialPlaybackTime() {
        return false;
    }

    @Override
    public void unitFinished(APSMediaPlayer.MPMovieFinishReason reason) {
        playable = false;
        position = 0;
        duration = 0;
        exoPlayer.stop();
        exoPlayer.clearMediaItems();
    }

    @Override
    public void release() {
        mainHandler.removeCallbacks(sampler);
        exoPlayer.release();
        exoPlayer = null;
    }

    @Override
    public void recylePlayerView() {
        playerView.setPlayer(null);
        playerView.setPlayer(exoPlayer);
    }

    @Override
    public void playingSurfaceSizeChanged() {
        playerView.requestLayout();
    }

    @Override
    public void onActivityPaused() {
        resumeAfterActivityPause = exoPlayer.getPlayWhenReady();
        exoPlayer.pause();
    }

    @Override
    public void onActivityResumed() {
        if (resumeAfterActivityPause) {
            exoPlayer.play();
        }
    }

    @Override
    public void setMute(boolean muted) {
        exoPlayer.setVolume(muted ? 0f : volume);
    }

    @Override
    public void setVolume(float level) {
        volume = level;
        exoPlayer.setVolume(level);
    }
}

// Stand-in for the video player SDK's platform renderer (the SDK is not served by any registry): plays the
// unit in an android.widget.VideoView and reports its progress to the player.
package com.minevel.media.renderers;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minevel.media.APSMediaPlayer;

public class MediaPlayerRenderer implements IVeeplayRenderer {
    public static final String rendererIdentifier = "com.minevel.mp.renderers.mediaplayer";

    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    private float volume = 1f;

    @Override
    public String type() {
        return rendererIdentifier;
    }

    @Override
    public void init(Activity activity) {
        videoView = new VideoView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);
        videoView.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            mp.setVolume(volume, volume);
            mp.setOnSeekCompleteListener(seeked -> APSMediaPlayer.getInstance().notifySeekFinished());
            APSMediaPlayer.getInstance().loadStatePlayable();
            IVeeplayRenderer.startIfAutoplay();
        });
        videoView.setOnCompletionListener(mp -> APSMediaPlayer.getInstance().unitFinished(APSMediaPlayer.MPMovieFinishReason.MPMovieFinishReasonPlaybackEnded));
        videoView.setOnErrorListener((mp, what, extra) -> {
            APSMediaPlayer.getInstance().unitFinished(APSMediaPlayer.MPMovieFinishReason.MPMovieFinishReasonPlaybackError);
            return true;
        });
    }

    @Override
    public View getView() {
        return videoView;
    }

    @Override
    public void playVideo(String url) {
        playVideo(url, null);
    }

    @Override
    public void playVideo(String url, String subtitlesUrl) {
        mediaPlayer = null;
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public boolean resumePlay() {
        if (mediaPlayer == null || videoView.isPlaying()) {
            return false;
        }
        videoView.start();
        return true;
    }

    @Override
    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : videoView.getCurrentPosition();
    }

    @Override
    public int duration() {
        return mediaPlayer == null ? 0 : Math.max(0, videoView.getDuration());
    }

    @Override
    public boolean handlesInitialPlaybackTime() {
        return false;
    }

    @Override
    public void unitFinished(APSMediaPlayer.MPMovieFinishReason reason) {
        mediaPlayer = null;
        videoView.stopPlayback();
    }

    @Override
    public void release() {
        unitFinished(APSMediaPlayer.MPMovieFinishReason.MPMovieFinishReasonUserExited);
    }

    @Override
    public void recylePlayerView() {
        videoView.requestLayout();
    }

    @Override
    public void playingSurfaceSizeChanged() {
        videoView.requestLayout();
    }

    @Override
    public void onActivityPaused() {
        videoView.pause();
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void setMute(boolean muted) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(muted ? 0f : volume, muted ? 0f : volume);
        }
    }

    @Override
    public void setVolume(float level) {
        volume = level;
        setMute(false);
    }
}

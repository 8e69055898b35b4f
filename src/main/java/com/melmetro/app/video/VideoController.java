package com.melmetro.app.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.melmetro.app.activities.VideoFullscreenActivity;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.fetchers.api.skapi.VideoCompletedRequest;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.datastore.stores.SettingsDataStoreKt;
import com.melmetro.models.VideoMetaData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import analytics.EventData;
import app.analytics.AnalyticsTracker;
import app.api.FetchResultListener;
import app.enums.VideoEventListener;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import network.ApiResponse2;

/**
 * The one video player of the app, shared by every screen and tile: a single ExoPlayer that is moved
 * between player views (inline tiles, promos, the bonus-kicks dialog and the full-screen activity).
 * It also keeps which videos were watched, skipped or are waiting for their kicks award, and sends
 * the award request when a video with kicks plays to its end.
 */
public class VideoController implements DefaultLifecycleObserver, Player.Listener {

    /** The playback state that is reported to listeners when the player fails. */
    public static final int STATE_ERROR = 10;

    /** Playback callbacks for a single observer, such as the video countdown view model. */
    public interface PlaybackListener {
        void onPlaybackState(int playbackState);

        void onIsPlayingChanged(boolean isPlaying);
    }

    /** The title shown over the full-screen player; released when the full-screen activity finishes. */
    public static class VideoTitleHolder {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void release() {
            title = null;
        }
    }

    private final Context context;
    private final NotificationCenter notificationCenter;
    private final AppPreferences appPrefs;
    private final VideoEventListener videoEventListener;

    private ExoPlayer player;
    private StyledPlayerView playerView;
    private TileInfoV2 tileInfo;
    private TileInfoV2 pendingTile;
    private String loadedVideoUrl;
    private final VideoTitleHolder videoTitleHolder = new VideoTitleHolder();
    private final List<Player.Listener> playerListeners = new ArrayList<>();
    private PlaybackListener playbackListener;
    private WeakReference<Activity> fullscreenActivity;

    private final Set<String> pendingVideoIds = new HashSet<>();
    private final Set<String> skippedVideoIds = new HashSet<>();
    private final Set<String> completedVideoIds = new HashSet<>();

    private final MutableStateFlow<Float> aspectRatioFlow =
            StateFlowKt.MutableStateFlow(new VideoControllerState().getAspectRatio());

    private boolean muted = true;
    private boolean fullscreen;
    private boolean released = true;
    private boolean pausedByUser;
    private boolean pausedForAd;
    private boolean screenVisible = true;
    private boolean awardRequested;

    private VideoMetaData videoMetaData;
    private String adTagUrl;

    /** Answers the kicks award request that is sent when a video has been watched to its end. */
    private final FetchResultListener owner = new FetchResultListener() {
        @Override
        public void onFailure(IAPIObject request, ApiResponse2 response) {
            if (request instanceof VideoCompletedRequest && (response == null || !response.success)) {
                // The award can be asked for again the next time the video is watched.
                pendingVideoIds.remove(((VideoCompletedRequest) request).videoId);
            }
        }

        @Override
        public void onResponse(IAPIObject request, ApiResponse2 response) {
            if (!(request instanceof VideoCompletedRequest) || response == null || !response.success) {
                return;
            }
            String videoId = ((VideoCompletedRequest) request).videoId;
            pendingVideoIds.remove(videoId);
            completedVideoIds.add(videoId);
            skippedVideoIds.add(videoId);
            // The answer's common data (points, overlays) already went to RetrofitUtils' common
            // handlers; handing it to the video listener's onResponse as well would queue its
            // overlays twice.
            HashMap<String, Object> params = new HashMap<>();
            params.put("ParamVideoId", videoId);
            notificationCenter.postNotificationWithParams("EventVideoAwardRequestCompleted", params);
        }
    };

    public VideoController(Context context, NotificationCenter notificationCenter,
            AppPreferences appPrefs, VideoEventListener videoEventListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.notificationCenter = notificationCenter;
        this.appPrefs = appPrefs;
        this.videoEventListener = videoEventListener;
    }

    public FetchResultListener getOwner() {
        return owner;
    }

    // ---- the player ----

    private ExoPlayer ensurePlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
            player.addListener(this);
            player.setVolume(muted ? 0f : 1f);
            released = false;
        }
        return player;
    }

    public boolean hasActivePlayer() {
        return player != null;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean released() {
        return isReleased();
    }

    public void releasePlayer() {
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView = null;
        }
        loadedVideoUrl = null;
        released = true;
    }

    /** Moves the player into the given view and prepares the tile's video there. */
    private void attach(TileInfoV2 tile, StyledPlayerView view) {
        ExoPlayer exoPlayer = ensurePlayer();
        if (view != null && view != playerView) {
            StyledPlayerView.switchTargetView(exoPlayer, playerView, view);
            playerView = view;
        }
        boolean sameVideo = tile != null && tileInfo != null
                && TextUtils.equals(tile.videoId, tileInfo.videoId)
                && TextUtils.equals(tile.videoUrl, loadedVideoUrl);
        if (tile != null) {
            tileInfo = tile;
        }
        if (!sameVideo && tileInfo != null && !TextUtils.isEmpty(tileInfo.videoUrl)) {
            loadedVideoUrl = tileInfo.videoUrl;
            awardRequested = false;
            exoPlayer.setMediaItem(MediaItem.fromUri(tileInfo.videoUrl));
            exoPlayer.prepare();
        }
        videoTitleHolder.setTitle(tileInfo != null ? tileInfo.title : null);
    }

    public void playInView(TileInfoV2 tile, StyledPlayerView view, String adTagUrl, boolean muted) {
        playInView(tile, view, adTagUrl, muted, false);
    }

    /** Plays the tile's video in the view; `restart` starts it again from the beginning. */
    public void playInView(TileInfoV2 tile, StyledPlayerView view, String adTagUrl, boolean muted, boolean restart) {
        this.adTagUrl = adTagUrl;
        attach(tile, view);
        setMuted(muted);
        if (restart) {
            player.seekTo(0);
        }
        pausedByUser = false;
        pausedForAd = false;
        player.setPlayWhenReady(screenVisible);
    }

    public void playVideo(TileInfoV2 tile, StyledPlayerView view, String adTagUrl, boolean muted) {
        playInView(tile, view, adTagUrl, muted, false);
    }

    /** Plays the tile full screen with sound. */
    public void playTile(TileInfoV2 tile, StyledPlayerView view, String screenName) {
        playInView(tile, view, null, false, false);
        trackSegment(screenName);
    }

    public void setupVideo(TileInfoV2 tile, ViewGroup container) {
        StyledPlayerView view = null;
        if (container instanceof StyledPlayerView) {
            view = (StyledPlayerView) container;
        } else if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof StyledPlayerView) {
                    view = (StyledPlayerView) container.getChildAt(i);
                }
            }
            if (view == null) {
                view = new StyledPlayerView(container.getContext());
                view.setUseController(false);
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        attach(tile, view);
    }

    public void loadVideo(TileInfoV2 tile) {
        attach(tile, playerView);
    }

    public void playVideo() {
        if (player != null) {
            pausedByUser = false;
            player.setPlayWhenReady(true);
        }
    }

    public void startPlayback() {
        if (pendingTile != null) {
            TileInfoV2 tile = pendingTile;
            pendingTile = null;
            playInView(tile, playerView, null, muted, true);
        } else {
            playVideo();
        }
    }

    public void setPendingTile(TileInfoV2 tile) {
        pendingTile = tile;
    }

    public void pauseVideo() {
        if (player != null) {
            pausedByUser = true;
            player.setPlayWhenReady(false);
        }
    }

    public void pause() {
        pauseVideo();
    }

    /** Pauses because the video left the screen (not by the user), so it may resume by itself. */
    public void pauseForAd() {
        if (player != null && player.getPlayWhenReady()) {
            pausedForAd = true;
            player.setPlayWhenReady(false);
        }
    }

    public void resumePlayback() {
        if (player != null && !pausedByUser) {
            pausedForAd = false;
            player.setPlayWhenReady(true);
        }
    }

    public void resumeIfPaused() {
        if (pausedForAd) {
            resumePlayback();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.setPlayWhenReady(false);
        }
        loadedVideoUrl = null;
        pausedForAd = false;
    }

    public void stopVideo() {
        stopPlayback();
    }

    public void resetPlayback() {
        stopPlayback();
        if (player != null) {
            player.clearMediaItems();
        }
        pendingTile = null;
        pausedByUser = false;
    }

    public void reset() {
        resetPlayback();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPlayerPlaying() {
        return isPlaying();
    }

    public boolean isBuffering() {
        return player != null && player.getPlaybackState() == Player.STATE_BUFFERING;
    }

    public boolean isVideoStopped() {
        return player == null || player.getPlaybackState() == Player.STATE_IDLE
                || player.getPlaybackState() == Player.STATE_ENDED;
    }

    public boolean isVideoPending() {
        return pendingTile != null || isBuffering();
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    /** The player's state (Player.STATE_*), or null while there is no player. */
    public Integer getPlaybackState() {
        return player == null ? null : player.getPlaybackState();
    }

    public long getCurrentPosition() {
        return player == null ? 0L : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0L : Math.max(0L, player.getDuration());
    }

    public void setScreenVisible(boolean visible) {
        screenVisible = visible;
        if (!visible) {
            pauseForAd();
        }
    }

    // ---- sound ----

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            player.setVolume(muted ? 0f : 1f);
        }
    }

    /** Mutes or unmutes; `byUser` records the choice as the user's sound setting for videos. */
    public void setExoPlayerMute(boolean mute, boolean byUser) {
        setMuted(mute);
        if (byUser) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ParamVideoMuted", mute);
            notificationCenter.postNotificationWithParams("EventVideoMuteChanged", params);
        }
    }

    // ---- the current tile ----

    public TileInfoV2 getTileInfo() {
        return tileInfo;
    }

    public TileInfoV2 getCurrentTileInfo() {
        return tileInfo != null ? tileInfo : new TileInfoV2();
    }

    public String getCurrentVideoId() {
        return tileInfo == null ? null : tileInfo.videoId;
    }

    public void applyTileInfo(TileInfoV2 tile) {
        if (tileInfo == null || tile == null || !TextUtils.equals(tileInfo.videoId, tile.videoId)) {
            stopPlayback();
        }
        tileInfo = tile;
        videoTitleHolder.setTitle(tile != null ? tile.title : null);
    }

    public VideoTitleHolder getVideoTitleHolder() {
        return videoTitleHolder;
    }

    public StateFlow<Float> getAspectRatioFlow() {
        return aspectRatioFlow;
    }

    // ---- full screen ----

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Opens the full-screen player for the current tile. */
    public void closeVideo() {
        if (tileInfo == null) {
            return;
        }
        Intent intent = new Intent(context, VideoFullscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fullscreen = true;
        context.startActivity(intent);
    }

    public void enterFullScreen() {
        closeVideo();
    }

    public void exitFullscreen() {
        fullscreen = false;
        Activity activity = fullscreenActivity == null ? null : fullscreenActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void exitFullScreen() {
        exitFullscreen();
    }

    public void postExitFullscreenEvent() {
        notificationCenter.postNotification("EventExitFullScreen");
    }

    public void notifyActivityDestroyed(Activity activity) {
        if (fullscreenActivity != null && fullscreenActivity.get() == activity) {
            fullscreenActivity = null;
            fullscreen = false;
        }
        if (playerView != null && playerView.getContext() == activity) {
            pauseForAd();
            playerView.setPlayer(null);
            playerView = null;
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        if (owner instanceof VideoFullscreenActivity) {
            fullscreenActivity = new WeakReference<>((Activity) owner);
            fullscreen = true;
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (owner instanceof Activity) {
            notifyActivityDestroyed((Activity) owner);
        }
        owner.getLifecycle().removeObserver(this);
    }

    // ---- watched, skipped and pending videos ----

    public void addPendingVideoId(String videoId) {
        if (videoId != null) {
            pendingVideoIds.add(videoId);
        }
    }

    public boolean isRequestPending(String videoId) {
        return videoId != null && pendingVideoIds.contains(videoId);
    }

    public boolean isVideoOnProcessingAward(String videoId) {
        return isRequestPending(videoId);
    }

    public void markVideoSkipped(String videoId) {
        if (videoId != null) {
            skippedVideoIds.add(videoId);
        }
    }

    public boolean isVideoSkipped(String videoId) {
        return videoId != null && skippedVideoIds.contains(videoId);
    }

    public void setVideoPlayCompleted(String videoId) {
        if (videoId != null) {
            completedVideoIds.add(videoId);
        }
    }

    public boolean isVideoPlayCompleted(String videoId) {
        return videoId != null && completedVideoIds.contains(videoId);
    }

    /** Drops a programmatic video the server disabled: it is not offered or played again. */
    public void dismissVideo(String videoId) {
        markVideoSkipped(videoId);
        pendingVideoIds.remove(videoId);
        if (videoId != null && videoId.equals(getCurrentVideoId())) {
            stopPlayback();
        }
    }

    /** Called when the current video has played to its end: asks for its kicks once. */
    public void onVideoFinished() {
        TileInfoV2 tile = tileInfo;
        if (tile == null || tile.videoId == null || awardRequested) {
            return;
        }
        awardRequested = true;
        setVideoPlayCompleted(tile.videoId);
        if (videoEventListener != null) {
            videoEventListener.onFinished(tile.videoId);
        }
        // A video id of "0" is never reported as completed
        if (!"0".equals(tile.videoId) && TypeUtils.isValidKickAmount(tile.kickAmount)
                && !isRequestPending(tile.videoId)) {
            addPendingVideoId(tile.videoId);
            VideoCompletedRequest request = new VideoCompletedRequest();
            request.videoId = tile.videoId;
            SKAPIRetrofit.videoCompleted(request, owner);
        }
    }

    // ---- network and settings ----

    /** Whether the autoplay settings allow video on the current network (Wi-Fi or cellular). */
    public boolean isNetworkAllowed() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return false;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return appPrefs.isAutoPlayOnCellular();
        }
        return appPrefs.isAutoPlayOnWifi();
    }

    public boolean isInPlayableConnection() {
        return isNetworkAllowed();
    }

    public boolean isVideoFeedAvailable() {
        return isNetworkAllowed();
    }

    public boolean isLookbookDucEnabled() {
        return isNetworkAllowed();
    }

    // ---- listeners ----

    public void addPlayerListener(Player.Listener listener) {
        if (listener != null && !playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    public void removePlayerListener(Player.Listener listener) {
        playerListeners.remove(listener);
    }

    public void setPlayerListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            onVideoFinished();
        }
        if (playbackListener != null) {
            playbackListener.onPlaybackState(playbackState);
        }
        for (Player.Listener listener : new ArrayList<>(playerListeners)) {
            listener.onPlaybackStateChanged(playbackState);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying && videoEventListener != null) {
            videoEventListener.onReady();
        } else if (!isPlaying && pausedByUser && videoEventListener != null) {
            videoEventListener.onStop();
        }
        if (playbackListener != null) {
            playbackListener.onIsPlayingChanged(isPlaying);
        }
        for (Player.Listener listener : new ArrayList<>(playerListeners)) {
            listener.onIsPlayingChanged(isPlaying);
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        if (tileInfo != null) {
            tileInfo.isDisabled = true;
        }
        if (playbackListener != null) {
            playbackListener.onPlaybackState(STATE_ERROR);
        }
        for (Player.Listener listener : new ArrayList<>(playerListeners)) {
            listener.onPlaybackStateChanged(STATE_ERROR);
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        if (videoSize.width > 0 && videoSize.height > 0) {
            aspectRatioFlow.setValue(videoSize.height / (videoSize.width * videoSize.pixelWidthHeightRatio));
        }
        for (Player.Listener listener : new ArrayList<>(playerListeners)) {
            listener.onVideoSizeChanged(videoSize);
        }
    }

    // ---- analytics and ads ----

    public void logVideoAction(int eventType) {
        EventData data = new EventData(eventType);
        data.setVideoId(getCurrentVideoId());
        data.setIsVideoMuted(muted);
        SKApp app = SKApp.getInstance();
        if (app != null && app.screenGlobals != null && app.screenGlobals.eventLogger != null) {
            app.screenGlobals.eventLogger.logEvent(data);
        }
    }

    public void trackSegment(String segment) {
        if (segment == null) {
            return;
        }
        HashMap<String, Object> props = new HashMap<>();
        if (tileInfo != null && tileInfo.videoId != null) {
            props.put("video_id", tileInfo.videoId);
        }
        AnalyticsTracker.INSTANCE.logTapEvent(segment, props);
    }

    /**
     * The VAST ad tag for a publisher site id: the ad server URL set in the debug settings' VAST
     * override with the site id added, or null while none is set (then no ad is requested).
     */
    public String buildVastUrl(String siteId) {
        SKApp app = SKApp.getInstance();
        String base = app == null || app.dataStore == null ? null
                : SettingsDataStoreKt.getVastUrlOverrideEnabledSync(app.dataStore);
        if (TextUtils.isEmpty(base)) {
            adTagUrl = null;
        } else {
            adTagUrl = android.net.Uri.parse(base).buildUpon()
                    .appendQueryParameter("site_id", siteId).build().toString();
        }
        return adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public String getAdId() {
        return videoMetaData == null ? null : videoMetaData.getAdId();
    }

    public String getCurrentAdId() {
        return player == null || player.getCurrentMediaItem() == null ? null : player.getCurrentMediaItem().mediaId;
    }

    public String getAdWrapperIds() {
        return tileInfo == null ? null : tileInfo.videoId;
    }

    public VideoMetaData getVideoMetaData() {
        return videoMetaData;
    }

    public void setVideoMetaData(VideoMetaData videoMetaData) {
        this.videoMetaData = videoMetaData;
    }

}

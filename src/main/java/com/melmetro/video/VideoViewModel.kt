/*
 * Runs one video player per ViewModel instance: an ExoPlayer fed through an IMA ads loader, with a
 * NewRelic tracker attached, and player and ad events turned into UI state flows and analytics
 * events. The constructor's init step wires the ad event collectors, the ads loader and the
 * tracker. After that, connectViewToPlayer binds a view, resolves the media URI and starts
 * playback. Callbacks from playerListener drive the aspect ratio and the end-of-playback path,
 * which grants a reward, reports the video and logs it. dispose releases the player, the ads
 * loader and the tracker, and the player can't be used after it.
 */
package com.melmetro.video

import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import analytics.ClientLogListener
import analytics.EventData
import analytics.VideoAnalytics
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.enums.VideoEventListener
import app.util.TypeMapper
import app.util.networkSubtypeName
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.newrelic.videoagent.core.NewRelicVideoAgent
import com.newrelic.videoagent.exoplayer.tracker.NRTrackerExoPlayer
import com.newrelic.videoagent.ima.tracker.NRTrackerIMA
import com.melmetro.app.util.TypeUtils
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.getAutoPlayOnCellularSync
import com.melmetro.datastore.stores.getAutoPlayOnWifiSync
import com.melmetro.datastore.stores.setUserSoundsEnabled
import com.melmetro.datastore.stores.userSoundsEnabledFlow
import com.melmetro.models.VideoData
import com.melmetro.network.Resource2
import java.util.UUID
import javax.inject.Inject
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt injects all collaborators. uiState and aspectRatioState are exposed only as read-only
 * StateFlows.
 */
@HiltViewModel
class VideoViewModel @Inject constructor(
    val exoPlayer: ExoPlayer,
    val videoRepository: VideoRemoteSource,
    val adLoader: AdLoader,
    private val defaultMediaSourceFactory: DefaultMediaSourceFactory,
    val dataStore: MelmetroDataStore,
    private val videoLegacyInterop: VideoEventListener,
    private val getRemoteDataFromUrlUseCase: GetRemoteDataFromUrlUseCase,
    val errorHandler: VideoAnalytics,
    val connectivityManager: ConnectivityManager,
) : ViewModel() {
    /**
     * The hashCode is part of the tag so log lines from several player instances can be told
     * apart.
     */
    val tag = "VideoViewModel[${hashCode()}]"

    /**
     * Only onPause sets this, and only when the player was actually playing, so onResume restarts
     * only playback that this model paused itself.
     */
    var pausedByUser = false
    /**
     * The width and height stay 0 until setVideoSize is called. playAdWhenReady reads them when it
     * starts, so the size must be set before connectViewToPlayer for the request to carry real
     * dimensions.
     */
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var currentVideo: VideoData? = null

    /**
     * This stays null until setupPlayer starts the tracker. dispose releases a tracker only when
     * an id is present.
     */
    private var trackerId: Int? = null
    /**
     * Player errors and ad errors set this flag. When playback then ends, the UI gets
     * playerClosedForError instead of the reward and report path.
     */
    private var errorState: Boolean = false

    /**
     * This is the period between playback-time updates in observePlaybackTime, one tick every 100
     * ms.
     */
    val timerPeriodMillis = 100L.milliseconds

    private val uiState = MutableStateFlow(VideoPlayerState())

    private val aspectRatioState = MutableStateFlow(VideoRatioState())

    //Save a reference to the event logger.
    private var eventLogger: ClientLogListener? = null

    //Save a reference to the fullScreen boolean.
    private var fullScreen = false

    //Set default ad position.
    private var adPosition = -1

    /**
     * setupPlayer runs first so the ad collectors and the ads loader are bound to the player
     * before anything is prepared. loadUserSettings then applies the stored sound preference to
     * the volume.
     */
    init {
        setupPlayer()
        loadUserSettings()
    }

    fun getUiState(): StateFlow<VideoPlayerState> {
        return uiState
    }

    fun getAspectRatioState(): StateFlow<VideoRatioState> {
        return aspectRatioState
    }

    fun getEventLogger(): ClientLogListener? {
        return eventLogger
    }

    /**
     * connectViewToPlayer registers this listener, which turns player callbacks into uiState and
     * aspectRatioState updates.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            Log.e(tag, "onIsPlayingChanged: isPlaying---$isPlaying")
            uiState.update { currentState ->
                currentState.copy(isPlaying = isPlaying)
            }
        }

        // It ignores every state other than READY and ENDED. READY is the first point where
        // videoFormat carries the real dimensions.
        override fun onPlaybackStateChanged(playbackState: Int) {
            Log.e(tag, "onPlaybackStateChanged: playbackState---$playbackState")
            when (playbackState) {
                Player.STATE_READY -> applyAspectRatio(exoPlayer.videoFormat)
                Player.STATE_ENDED -> if (errorState) {
                    uiState.update { currentState ->
                        currentState.copy(playerClosedForError = true)
                    }
                } else {
                    finishPlayback()
                }
            }
        }

        // This only sets the flag. The later transition to STATE_ENDED decides what the UI is
        // told.
        override fun onPlayerError(error: PlaybackException) {
            errorState = true
            Log.e(tag, "onPlayerError$error")
        }
    }

    /**
     * It returns without any state change when there is no current video or metadata. A network
     * request is made only when there is a non-empty videoId and kicksToGrant above 0. For
     * example, with kicksToGrant 0, isCompleted is set at once with no call.
     */
    fun getVideoCompletedReward() {
        val meta = currentVideo?.videoMetaData ?: return
        if (!meta.videoId.isNullOrEmpty() && meta.kicksToGrant > 0) {
            viewModelScope.launch {
                videoRepository.getVideoStreamUrl(meta.videoId)
                    .collect { response ->
                        if (response is Resource2.Success) {
                            tag
                            "onVideoWatched response:${response.data}"
                            videoLegacyInterop.onResponse(
                                videoId = meta.videoId,
                                response = response.data
                            )
                        }
                        // This runs for every emitted response, success or not, so the UI is
                        // marked completed even if the reward call fails.
                        uiState.update { currentState ->
                            currentState.copy(isCompleted = true)
                        }
                    }
            }
        } else {
            uiState.update { currentState ->
                currentState.copy(isCompleted = true)
            }
        }
    }

    /**
     * The order matters: logPlayerAction(54) reads currentVideo and the player position, which are
     * still set here.
     */
    private fun finishPlayback() {
        getVideoCompletedReward()
        reportVideo()
        // 54: playback reached the end
        logPlayerAction(54)
    }

    /**
     * This collects for the whole lifetime of the ViewModel. onMuteClicked only writes the data
     * store, so this collector is what actually changes isMuted and the player volume.
     */
    private fun loadUserSettings() {
        viewModelScope.launch {
            dataStore.userSoundsEnabledFlow.collect { soundOn ->
                uiState.update { currentState ->
                    currentState.copy(isMuted = !soundOn)
                }
                if (soundOn) {
                    exoPlayer.volume = 1f
                } else {
                    exoPlayer.volume = 0f
                }
            }
        }
    }

    /**
     * Each call launches a separate collector on its own timer. State is updated only while
     * playing, so a paused player keeps its last values.
     */
    private fun observePlaybackTime() {
        viewModelScope.launch {
            timerFlow().collect {
                if (exoPlayer.isPlaying) {
                    // For example, duration 30000 and position 12000 give a timeLeft of 18 seconds
                    // as a string and a progress of 0.4.
                    uiState.update { currentState ->
                        currentState.copy(
                            videoPlaybackTime = VideoPlaybackTime(
                                duration = exoPlayer.duration, //milliseconds
                                currentPosition = exoPlayer.currentPosition,//milliseconds
                                timeLeft = (exoPlayer.duration - exoPlayer.currentPosition).milliseconds
                                    .toString(DurationUnit.SECONDS),
                                progress = exoPlayer.currentPosition.toFloat() / exoPlayer.duration
                            )
                        )
                    }
                }
            }
        }
    }

    fun play() {
        exoPlayer.playWhenReady = true
    }

    /**
     * The stored flag is the inverse of muted. The volume change comes back through the
     * loadUserSettings collector.
     */
    fun onMuteClicked(muted: Boolean) {
        "onMuteClicked muted[$muted]"
        viewModelScope.launch {
            dataStore.setUserSoundsEnabled(!muted)
        }
        // 127: sound toggled
        logPlayerAction(127)
    }

    /**
     * Pausing a player that isn't playing leaves pausedByUser false, so a later onResume won't
     * start it.
     */
    fun onPause() {
        "onPause [isPlaying: ${exoPlayer.isPlaying}]"
        if (exoPlayer.isPlaying) {
            pausedByUser = true
            exoPlayer.playWhenReady = false
        }
    }

    fun onResume() {
        "onResume [isPaused $pausedByUser]"
        if (pausedByUser) {
            pausedByUser = false
            exoPlayer.playWhenReady = true
        }
    }

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    /**
     * userClosedPlayer is set before dispose so observers of uiState see the close.
     */
    fun close() {
        uiState.update { currentState ->
            currentState.copy(userClosedPlayer = true)
        }
        dispose()
    }

    /**
     * Each result from the use case replaces the media item and prepares the player again. With
     * autoPlay false the player is prepared but waits for play().
     */
    private fun playAdWhenReady(video: VideoData, autoPlay: Boolean = false) {
        viewModelScope.launch {
            val width = videoWidth
            val height = videoHeight
            val url = video.videoUrl

            getRemoteDataFromUrlUseCase.flow(width, height, url).collect { result ->
                tag
                "getVastTagUri[${result.uri}]"
                adPosition = result.age
                // The result's age becomes adPosition. A videoUrlType of 2 wraps the URI as an ad
                // tag, and any other type plays it directly.
                exoPlayer.setMediaItem(
                    // url type 2 means the uri is an ad tag
                    buildMediaItem(result.uri, video.videoUrlType == 2),
                )
                exoPlayer.prepare()
                exoPlayer.playWhenReady = autoPlay
            }
        }
    }

    /**
     * Action 3 is logged against element 187, the full-screen player element.
     */
    private fun logFullScreenEntry() {
        val eventData = buildEventData().apply {
            action = 3
            // 187: full-screen video player element
            element = 187
        }
        eventLogger?.onElementDetected(eventData)
    }

    /**
     * The element is 187 in full screen, and otherwise a code mapped from the video type. Only
     * action 54 gets an age-eligibility value, computed from minimumAgeForKicks and adPosition.
     */
    private fun logPlayerAction(action: Int) {
        val eventData = buildEventData().apply {
            this.action = action
            element =
                if (fullScreen) 187 else TypeMapper.mapTypeToCode(
                    currentVideo?.type
                )
            isAutoplay = !fullScreen
            if (action == 54) {
                this.minimumAgeEligibility =
                    TypeMapper.checkAgeStatus(currentVideo?.minimumAgeForKicks, adPosition)
            }
        }
        eventLogger?.onElementDetected(eventData)
    }

    /**
     * This must come before connectViewToPlayer, which reads fullScreen to decide whether to log
     * the full-screen entry.
     */
    fun attachEventLogger(eventLogger: ClientLogListener?, isFullScreen: Boolean) {
        this.eventLogger = eventLogger
        fullScreen = isFullScreen
    }

    private fun setupPlayer() {
        viewModelScope.launch {
            // Each ad error sets errorState, reports a Throwable built from the error text and
            // logs action 126.
            adLoader.adErrorEvents.collect {
                Log.w(tag, "AdErrorEvent: ${it.error}")
                errorState = true
                errorHandler.reportException(Throwable(it.error.toString()))
                // 126: ad error
                logPlayerAction(126)
            }
        }

        viewModelScope.launch {
            // Every ad event, including progress ticks, is passed to trackAdEvent with the current
            // uiState value.
            adLoader.adEvents.collect {
                when (it.type) {
                    AdEvent.AdEventType.LOADED -> {
                        tag
                        "AdEvent[LOADED] AdId[${it.ad.adId}]"
                    }
                    AdEvent.AdEventType.MIDPOINT -> tag
                    AdEvent.AdEventType.AD_PROGRESS -> {}
                    AdEvent.AdEventType.COMPLETED -> tag
                    else -> {
                        tag
                        "AdEvent[$it]"
                    }
                }
                it.trackAdEvent(getUiState().value)
            }
        }

        // Any media item that carries an ads configuration is served by this single imaAdsLoader.
        defaultMediaSourceFactory.setAdsLoaderProvider {
            adLoader.imaAdsLoader
        }

        // Set Ima Ad Player
        adLoader.imaAdsLoader.setPlayer(exoPlayer)

        // The tracker gets both the ExoPlayer and the IMA trackers. The returned id is kept so
        // dispose can release it.
        trackerId = NewRelicVideoAgent.getInstance()
            .start(NRTrackerExoPlayer(exoPlayer), NRTrackerIMA())

        "NewRelic trackerId[$trackerId]"
    }

    /**
     * This is a cold, endless flow that emits at once and then once per period. It stops only when
     * the collecting coroutine is cancelled with viewModelScope.
     */
    fun timerFlow(period: Duration = timerPeriodMillis) = flow {
        while (true) {
            emit(Unit) // emit a unit value
            delay(period) // delay the next emission
        }
    }

    /**
     * A null format is skipped. For example, a 1920x1080 format gives a ratio of about 1.78.
     */
    private fun applyAspectRatio(format: Format?) {
        if (format != null) {
            val ratio = format.width.toFloat() / format.height.toFloat()
            "Fixed Video Aspect Ratio: $ratio"
            aspectRatioState.update { currentState ->
                currentState.copy(aspectRatio = ratio)
            }
        }
    }

    /**
     * Only a non-empty videoId is reported as finished.
     */
    private fun reportVideo() {
        val videoId = currentVideo?.videoMetaData?.videoId
        if (!videoId.isNullOrEmpty()) {
            videoLegacyInterop.onFinished(videoId)
        }
    }

    /**
     * The ads loader is detached from the player before it is released. The tracker is released
     * only if it was started.
     */
    fun dispose() {
        exoPlayer.stop()
        exoPlayer.release()
        // Remove Ima Ad Player
        adLoader.imaAdsLoader.setPlayer(null)
        adLoader.imaAdsLoader.release()
        trackerId?.let { NewRelicVideoAgent.getInstance().releaseTracker(it) }
    }

    /**
     * It stores currentVideo before loading so the listener and event builders can read it. It
     * then binds the view, loads the media and starts the position timer.
     */
    fun connectViewToPlayer(playerView: StyledPlayerView, videoData: VideoData, autoPlay: Boolean = false) {
        "connectViewToPlayer [${playerView.hashCode()}]"
        uiState.update { currentState ->
            currentState.copy(metaData = videoData.videoMetaData)
        }
        currentVideo = videoData
        // The ad view provider is set before the media item is built, so ads render over this
        // view.
        defaultMediaSourceFactory.setAdViewProvider(playerView)
        playerView.player = exoPlayer
        playerView.useController = false
        exoPlayer.addListener(playerListener)
        playAdWhenReady(videoData, autoPlay)
        observePlaybackTime()

        if (fullScreen) {
            logFullScreenEntry()
        }
    }

    /**
     * For an ad tag, the content is a bundled silent asset and the tag goes into the ads
     * configuration. A random ads id gives each item its own ad session.
     */
    private fun buildMediaItem(adUrl: Uri, isProgrammatic: Boolean): MediaItem {
        return if (isProgrammatic) {
            MediaItem.Builder() // Videos must contain both the main content and ad tag URI.
                .setUri(Uri.parse("asset:///one_millisecond_silence.mp3"))
                .setAdsConfiguration(
                    MediaItem.AdsConfiguration.Builder(adUrl)
                        .setAdsId(UUID.randomUUID())
                        .build()
                )
                .build()
        } else {
            MediaItem.Builder().setUri(adUrl).build()
        }
    }

    /**
     * The fields are filled only when currentVideo is set. Otherwise the EventData keeps its
     * defaults.
     */
    private fun buildEventData() = EventData().apply {
        currentVideo?.let { video ->
            productFamilyId = video.productFamilyId
            // player times are in milliseconds, the event takes seconds
            videoDurationSeconds = exoPlayer.duration.toDouble() / 1000
            videoViewedSeconds = exoPlayer.currentPosition.toDouble() / 1000
            videoId = video.videoId
            if (!TypeUtils.isNullOrEmpty(video.programmaticVideoRequestId)) {
                requestId = video.programmaticVideoRequestId
            }
            // Autoplay on both Wi-Fi and cellular gives 1, Wi-Fi only gives 2, and anything else
            // gives 3, including cellular only.
            videoAutoplaySettings = if (
                                        dataStore.getAutoPlayOnWifiSync() &&
                                        dataStore.getAutoPlayOnCellularSync()
                                       ) 1
                                    else if (dataStore.getAutoPlayOnWifiSync()) 2 else 3

            // network status: 1 offline, 2 wifi, 3 cellular
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Any connected network that is not Wi-Fi counts as cellular (3) and carries its
            // subtype.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    networkStatus = 2
                    networkSubtype = networkSubtypeName(null)
                } else {
                    networkStatus = 3
                    networkSubtype = networkSubtypeName(activeNetworkInfo.subtype)
                }
            } else {
                // No active network, or one that isn't connected, is logged as offline with
                // subtype 0.
                networkStatus = 1
                networkSubtype = networkSubtypeName(0)
            }

            storyId = video.storyCardId

            // impressionId is copied only when it is non-null, so the event's own default stays
            // otherwise.
            if (video.impressionId != null) {
                impressionId = video.impressionId
            }
        }
    }
}

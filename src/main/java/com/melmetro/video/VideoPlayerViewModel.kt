/*
 * Plays VAST ads through an ExoPlayer wired to the IMA ads loader and publishes everything the
 * screen needs as one VideoPlayerState flow. Once a view is attached, an ad tag URI is loaded
 * paused; IMA events then drive the state: LOADED stores the ad id, which triggers a metadata
 * fetch, and COMPLETED uses that metadata's video id to request a result that goes to the overlay
 * listener. When playback ends, the next ad is preloaded and an optional 15-second countdown
 * starts it. The mute setting round-trips through the data store, and dispose releases the player,
 * ads loader and tracker together.
 */
package com.melmetro.video

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.enums.VideoEventListener
import config.RemoteConfig
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.newrelic.videoagent.core.NewRelicVideoAgent
import com.newrelic.videoagent.exoplayer.tracker.NRTrackerExoPlayer
import com.newrelic.videoagent.ima.tracker.NRTrackerIMA
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.setUserSoundsEnabled
import com.melmetro.datastore.stores.userSoundsEnabledFlow
import com.melmetro.network.Resource2
import analytics.VideoAnalytics
import java.util.UUID
import javax.inject.Inject
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt supplies every constructor argument. The player, ads loader, media source factory and
 * tracker are shared across the methods below, so they must all be set up before a view connects.
 */
@HiltViewModel
class VideoPlayerViewModel @Inject constructor(
    val exoPlayer: ExoPlayer,
    val videoRepository: VideoRemoteSource,
    val adLoader: AdLoader,
    private val defaultMediaSourceFactory: DefaultMediaSourceFactory,
    val remoteConfig: RemoteConfig,
    val dataStore: MelmetroDataStore,
    private val overlayManager: VideoEventListener,
    private val getVastTagUriUseCase: GetVastTagUriUseCase,
    val errorHandler: VideoAnalytics,
    val canAutoplayVideoUseCase : AutoPlayGate
) : ViewModel() {

    /**
     * Set only when onPause actually stopped a playing video, so that onResume restarts only what
     * it paused.
     */
    private var isPaused = false
    /**
     * Stays 0 until setVideoSize is called; playAdWhenReady passes these values when it requests
     * the ad tag.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Holds the running countdown so that playback starting, onPause or an ad error can cancel it.
     */
    private var autoPlayJob: Job? = null
    /**
     * The instance hash code keeps log lines from different instances of this ViewModel apart.
     */
    val tag = "VideoPlayerViewModel[" + hashCode() + "]"
    /**
     * With these two values, the countdown makes 15000 / 100 = 150 updates before it starts
     * playback.
     */
    val autoPlayDelay = 100.milliseconds
    val timerPeriod = 15.seconds
    /**
     * Holds the ad id from the latest LOADED event; being a StateFlow, it does not emit the same
     * id twice in a row.
     */
    private val adIdFlow = MutableStateFlow<String?>(null)
    private val _uiState = MutableStateFlow(VideoPlayerState())
    val uiState: StateFlow<VideoPlayerState>
        get() = _uiState
    private var trackerId: Int? = null

    /**
     * Initializers and init blocks run in declaration order, so everything these calls read is
     * declared above; playerListener is initialized later and is first used in
     * connectViewToPlayer.
     */
    init {
        setupPlayer()
        loadUserSettings()
        observeMetaData()
    }


    /**
     * Once a video starts playing, any countdown is cancelled and the between-videos flag is
     * cleared.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _uiState.update { it.copy(isPlaying = isPlaying) }

            if(isPlaying){
                autoPlayJob?.cancel()
                _uiState.update {
                    it.copy(isInBetweenVideos = false)
                }
            }
        }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // When a video ends, the screen enters the between-videos state and the next
                    // ad is loaded paused; if autoplay is allowed, the countdown is what will
                    // start it.
                    Player.STATE_ENDED -> {
                        Log.i(tag, "onPlaybackStateChanged[Ended]")
                        _uiState.update {
                            it.copy(isInBetweenVideos = true)
                        }
                        if(canAutoplayVideoUseCase.isAutoPlayEnabled()){
                            autoPlayJob = startNewAutoPlayTimer()
                        }
                        playAdWhenReady()
                    }
                }
            }
        }

        /**
         * For a 90 s video at 15 s, 75000 ms remain and the result is " 1m 15s"; for a 30 s video
         * at 22 s, it is " 8s". Only durations longer than 60 s show minutes.
         */
        private fun formatRemainingTime(player: ExoPlayer): String {
            if (player.duration.milliseconds.toDouble(DurationUnit.SECONDS) > 60.0) {
                (player.duration - player.currentPosition).milliseconds.apply {
                    return String.format("%2dm %2ds", inWholeMinutes, inWholeSeconds % 60)
                }
            } else {
                (player.duration - player.currentPosition).milliseconds.apply {
                    return String.format("%2ds", inWholeSeconds)
                }
            }
        }

        /**
         * Reads the metadata stored by observeMetaData and does nothing if none has arrived yet.
         * Only a Success response is forwarded to the overlay listener; other states are dropped.
         */
        private fun getVideoCompletedReward() {
            viewModelScope.launch {
                val metaData = uiState.value.metaData ?: return@launch
                videoRepository.getVideoStreamUrl(metaData.videoId).collect { response ->
                    Log.i(tag, "onVideoWatched response: $response")
                    when (response) {
                        is Resource2.Success -> {
                            overlayManager.onResponse(null, response.data)
                        }
                        else -> {}
                    }
                }
            }
        }

        /**
         * The stored setting drives both the isMuted flag and the real volume: 1 when sounds are
         * on, 0 when muted.
         */
        private fun loadUserSettings() {
            viewModelScope.launch {
                dataStore.userSoundsEnabledFlow.collect { soundsEnabled ->
                    _uiState.update { it.copy(isMuted = soundsEnabled.not()) }
                    exoPlayer.setVolume(if (soundsEnabled) 1f else 0f)
                }
            }
        }

        /**
         * Metadata fetches run one after another: a newer ad id is handled only when the current
         * metadata flow completes, and ids that arrive in between are conflated to the latest one.
         * On error, the earlier metadata stays in the state.
         */
        private fun observeMetaData() {
            viewModelScope.launch {
                adIdFlow.collect { adId ->
                    if (adId != null) {
                        videoRepository.getVideoMetaData(adId).collect { metaDataResource ->
                            when (metaDataResource) {
                                is Resource2.Success -> {
                                    Log.i(tag, "${metaDataResource.data}")
                                    _uiState.update { it.copy(metaData = metaDataResource.data) }
                                }

                                is Resource2.Error -> {
                                    Log.w(tag, "error loading metadata")
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
        }

        /**
         * Samples the player every 100 ms but writes to the state only while it is playing.
         * Progress is position divided by duration; for example, 15000 / 90000 is about 0.17.
         */
        private fun observePlaybackTime() {
            viewModelScope.launch {
                timerFlow().collect {
                    if (exoPlayer.isPlaying) {
                        _uiState.update {
                            it.copy(
                                videoPlaybackTime = VideoPlaybackTime(
                                    exoPlayer.duration,
                                    exoPlayer.currentPosition,
                                    formatRemainingTime(exoPlayer),
                                    exoPlayer.currentPosition.toFloat() / exoPlayer.duration
                                )
                            )
                        }
                    }
                }
            }
        }

        fun resumePlayback() {
            exoPlayer.playWhenReady = true
        }

        fun pausePlayback() {
            exoPlayer.playWhenReady = false
        }




        /**
         * Only the stored setting is written here; the volume and isMuted change when
         * loadUserSettings receives the new value.
         */
        fun onMuteClicked(muted: Boolean) {
            Log.i(tag, "onMuteClicked muted[$muted]")
            viewModelScope.launch { dataStore.setUserSoundsEnabled(!muted) }
        }

        /**
         * The countdown is cancelled even when nothing is playing, but isPaused is set only when
         * playback was actually stopped.
         */
        fun onPause() {
            Log.i(tag, "onPause [isPlaying: " + exoPlayer.isPlaying + ']')
            autoPlayJob?.cancel()
            if (exoPlayer.isPlaying) {
                isPaused = true
                exoPlayer.playWhenReady = false
            }
        }

        fun startPlayback(){
            exoPlayer.playWhenReady = true
        }

        /**
         * If onPause did not stop playback, this may instead reload the ad after an earlier ad
         * error.
         */
        fun onResume() {
            Log.i(tag, "onResume [isPaused " + isPaused + ']')
            if (isPaused) {
                isPaused = false
                exoPlayer.playWhenReady = true
            }else{
                replayAdIfPaused()
            }
        }

        /**
         * Call this before a view connects so that the first ad tag request gets the real size.
         */
        fun setVideoSize(width: Int, height: Int) {
            this.videoWidth = width
            this.videoHeight = height
        }

        /**
         *  Marks the player as closed by the user and releases it.
         */
        fun release2() {
            _uiState.update { it.copy(userClosedPlayer = true) }
            dispose()
        }

        /**
         * Each URI emitted by the use case replaces the current media item and prepares it with
         * playWhenReady false, so it waits for startPlayback, resumePlayback or the countdown.
         */
        private fun playAdWhenReady() {
            viewModelScope.launch {
                getVastTagUriUseCase.flow(videoWidth, videoHeight).collect { uri ->
                    Log.d(tag, "getVastTagUri[$uri]")
                    val mediaItem = buildMediaItem(uri)
                    exoPlayer.setMediaItem(mediaItem)
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = false
                }
            }
        }

        /**
         * The two collectors run for the life of viewModelScope. An ad error hides the player,
         * sets playerClosedForError so that onResume can retry, and stops the countdown.
         */
        private fun setupPlayer() {
            viewModelScope.launch {
                adLoader.adErrorEvents.collect { errorEvent ->
                    Log.w(tag, "AdErrorEvent: ${errorEvent.error}")
                    errorHandler.reportException(Throwable(errorEvent.error.toString()))
                    _uiState.update {
                        it.copy(
                            isPlayerVisible = false,
                            playerClosedForError = true
                        )
                    }
                    autoPlayJob?.cancel()
                }
            }

            viewModelScope.launch {
                adLoader.adEvents.collect { adEvent ->
                    when (adEvent.type) {
                        AdEvent.AdEventType.LOADED -> {
                            Log.i(tag, "AdEvent[LOADED] AdId[${adEvent.ad.adId}]")
                            // The first wrapper id is preferred, and the ad's own id is used when
                            // there are no wrapper ids.
                            adIdFlow.value = adEvent.ad.adWrapperIds.firstOrNull() ?: adEvent.ad.adId
                            _uiState.update { it.copy(isPlayerVisible = true) }
                        }
                        AdEvent.AdEventType.COMPLETED -> {
                            Log.i(tag, "AdEvent[COMPLETED]")
                            getVideoCompletedReward()
                        }

                        AdEvent.AdEventType.MIDPOINT -> {
                            Log.i(tag, "AdEvent[MIDPOINT]")
                        }

                        AdEvent.AdEventType.AD_PROGRESS -> {
                            // progress events are not logged
                        }

                        else -> Log.i(tag, "AdEvent[$adEvent]")
                    }
                    // Every event, including the ones not logged, is passed on together with the
                    // current state.
                    adEvent.trackAdEvent(_uiState.value)
                }
            }

            // Any media item with an ads configuration gets the single shared IMA loader, which
            // must be attached to this player.
            defaultMediaSourceFactory.setAdsLoaderProvider { adLoader.imaAdsLoader }
            adLoader.imaAdsLoader.setPlayer(exoPlayer)
            // The returned id is kept so that dispose can release the same tracker.
            trackerId = NewRelicVideoAgent.getInstance().start(
                NRTrackerExoPlayer(exoPlayer),
                NRTrackerIMA()
            )
            Log.i(tag, "NewRelic trackerId[" + trackerId + ']')
        }

        /**
         * Waits one step, then on each step lowers the remaining time by 100 ms and publishes the
         * elapsed fraction: the first step gives 100 / 15000, about 0.007, and step 150 gives 1.0,
         * then playback starts. A non-positive period starts playback at once.
         */
        private fun startNewAutoPlayTimer() = viewModelScope.launch {
            if (timerPeriod.isPositive().not()) {
                Log.d(tag, "startNewAutoPlayTimer timerPeriod cannot be negative or zero")
                startPlayback()
                return@launch
            }

            var timeRemaining = timerPeriod
            delay(autoPlayDelay)
            while (true) {
                timeRemaining -= autoPlayDelay
                val viewAutoPlayTimer = AutoPlayTimer(
                    progress = (timerPeriod - timeRemaining).inWholeMilliseconds.toFloat() / timerPeriod.inWholeMilliseconds
                )
                _uiState.update { it.copy(autoPlayTimer = viewAutoPlayTimer) }
                if (timeRemaining.isPositive().not()) {
                    break
                }
                delay(autoPlayDelay) //wait before updating the UI next
            }
            Log.d(tag, "startNewAutoPlayTimer startPlayback")
            startPlayback()
        }

        /**
         * A cold, endless flow: it emits once right away, then after every period, until its
         * collector's coroutine is cancelled.
         */
        fun timerFlow(period: Duration = autoPlayDelay): Flow<Unit> = flow {
            emit(Unit)
            while (true) {
                delay(period)
                emit(Unit)
            }
        }

        /**
         * After this, neither the player nor the ads loader can be used again; the tracker is
         * released only if setupPlayer started one.
         */
        fun dispose() {
            exoPlayer.stop()
            exoPlayer.release()
            adLoader.imaAdsLoader.setPlayer(null)
            adLoader.imaAdsLoader.release()
            trackerId?.let { NewRelicVideoAgent.getInstance().releaseTracker(it) }
        }

        /**
         * The flag is cleared before reloading, so another error sets it again and the next resume
         * can retry.
         */
        private fun replayAdIfPaused() {
            if(_uiState.value.playerClosedForError){
                _uiState.update { it.copy(playerClosedForError = false) }
                playAdWhenReady()
            }
        }

        /**
         * Gives IMA the view for ad overlays, attaches the player and listener, loads the first ad
         * paused and starts the playback-time updates.
         */
        fun connectViewToPlayer(playerView: StyledPlayerView) {
            Log.i(tag, "connectViewToPlayer [" + playerView.hashCode() + ']')
            defaultMediaSourceFactory.setAdViewProvider(playerView)
            playerView.player = exoPlayer
            exoPlayer.addListener(playerListener)
            playAdWhenReady()
            observePlaybackTime()
        }

        /**
         * The content URI is a bundled asset and the ad tag is attached as the ads configuration.
         * A fresh random ads id keeps each item from sharing ad playback state with earlier items.
         */
        private fun buildMediaItem(uri: Uri) = MediaItem.Builder()
            .setUri(Uri.parse("asset:///one_millisecond_silence.mp3"))
            .setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(uri)
                    .setAdsId(UUID.randomUUID()).build()
            )
            .build()

        companion object {
            // The width-to-height ratio 16:9, about 1.78.
            val aspectRatio = 16f / 9f
        }
    }

/*
 * Drives the video-ad screen's state. It fetches video metadata through VideoRemoteSource, builds
 * a tile state from two Firebase Remote Config values, and turns player events into a per-second
 * countdown of progress and a kicks message. All UI-facing values are private MutableStateFlows
 * exposed read-only. attachPlayer must run before refreshRemoteConfig or getDebugInfo, because
 * both read the lateinit videoController. A separate coroutine fades in the play button's alpha
 * over a loading duration, but only when the app-wide remote config flag enables it.
 */
package com.melmetro.app.video.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import shop.tile.TileState
import app.util.ResourceProvider
import com.melmetro.app.video.VideoController
import com.melmetro.compose.video.debug.VideoDebugInfo
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.getSoundsEnabledSync
import com.melmetro.datastore.stores.getUserIdSync
import com.melmetro.datastore.stores.getUserSoundsMuteEnabledSync
import com.melmetro.models.VideoMetaData
import com.melmetro.network.Resource2
import com.melmetro.video.VideoRemoteSource
import config.RemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import javax.inject.Inject

/**
 * ViewModel to handle business logic and state management for video ads.
 */
@HiltViewModel
class VideoControlViewModel @Inject constructor(
    val stringResources: ResourceProvider,
    val dataStore: MelmetroDataStore,
    private val videoRepository: VideoRemoteSource,
    val remoteConfig: RemoteConfig
) :ViewModel() {

    /**
     * Starts as an empty TileState and is replaced wholesale each time refreshRemoteConfig runs.
     */
    private val kickStateFlow = MutableStateFlow(TileState())
    /**
     * Null until the first metadata emission, then Loading, Loaded or Idle as the fetch reports.
     */
    private val metaDataStateFlow = MutableStateFlow<VideoState?>(null)
    /**
     * Fraction from 0 to 1 of the ad already played, updated once per countdown tick.
     */
    private val progressFlow = MutableStateFlow(0f)
    /**
     * Play button alpha; it is forced back to 1 after a fade completes, on cancel, and when the
     * fade is disabled.
     */
    private val playBtnAlphaFlow = MutableStateFlow(1f)
    private val kicksMessageFlow = MutableStateFlow("")
    private val isPlayingFlow = MutableStateFlow(false)
    private val debugInfoFlow = MutableStateFlow(VideoDebugInfo())

    val kicksMessage: StateFlow<String> = kicksMessageFlow
    val kickState: StateFlow<TileState> = kickStateFlow
    val metaDataState: StateFlow<VideoState?> = metaDataStateFlow
    val progress: StateFlow<Float> = progressFlow
    val playBtnAlpha: StateFlow<Float> = playBtnAlphaFlow
    val isPlayingState: StateFlow<Boolean> = isPlayingFlow
    val debugInfo: StateFlow<VideoDebugInfo> = debugInfoFlow

    /**
     * Filled from the offsetKey and siteIdKey remote config entries and also copied into the debug
     * info.
     */
    var offset:Long? = null
    var siteId: String? = null
    /**
     * Reading this before attachPlayer throws UninitializedPropertyAccessException.
     */
    lateinit var videoController: VideoController
    var countDownJob: Job? = null
    private val offsetKey = "dtpv_offset"
    private val siteIdKey = "dtpv_site_id"
    /**
     * When its videoKicks is positive, it takes precedence over the metadata's kicksToGrant in the
     * countdown message.
     */
    var tileInfo: TileInfoV2? = null
    var videoMetaData: VideoMetaData? = null
    private var playBtnProgressBarInterface: PlayBtnProgressBarInterface? = null
    var progressBarJob:Job? = null

    fun requestVideoMetaData(adId: String) {
        // Collection runs on Default, and each state write is posted separately to Main.
        viewModelScope.launch(Dispatchers.Default) {
            getVideoMetaDataFromServer(adId)
        }
    }

    private suspend fun getVideoMetaDataFromServer(adId: String) {
        // videoMetaData is set right away on the collecting thread, while the flow update arrives
        // later on Main. A Success with null data leaves the state unchanged, and any other
        // Resource2 subtype is ignored.
        videoRepository.getVideoMetaData(adId).collect { response ->
            when (response) {
                is Resource2.Success -> {
                    response.data?.let { metaData ->
                        videoMetaData = metaData
                        viewModelScope.launch(Dispatchers.Main) {
                            metaDataStateFlow.value = com.melmetro.app.video.viewModel.VideoState.Loaded(metaData)
                        }
                    }
                }

                is Resource2.Error -> {
                    viewModelScope.launch(Dispatchers.Main) {
                        metaDataStateFlow.value = com.melmetro.app.video.viewModel.VideoState.Idle
                    }
                }

                is Resource2.Loading -> {
                    viewModelScope.launch(Dispatchers.Main) {
                        metaDataStateFlow.value = com.melmetro.app.video.viewModel.VideoState.Loading
                    }
                }

                else -> {}
            }
        }
    }

    fun getOffsetKey() = offsetKey
    fun getSiteIdKey() = siteIdKey

    fun attachPlayer(videoController: VideoController) {
        this.videoController = videoController
        videoController.setPlayerListener(object : VideoController.PlaybackListener {


            override fun onPlaybackState(playbackState: Int) {
                // 3 is the player's ready state
                if(playbackState == 3) {
                    // The ready state only marks the player as not playing; actual playback is
                    // reported later through onIsPlayingChanged.
                    isPlayingFlow.value = false
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {

                    isPlayingFlow.value = isPlaying
                    if(isPlaying) {
                        // Resetting first cancels any earlier countdown job, so two loops never
                        // write progress at the same time.
                        reset()
                        videoController?.takeIf { it != null } ?.let { controller ->
                            val videoDuration = controller.getDuration()/1000
                            startCountDown(controller.getCurrentPosition()/1000,videoDuration)
                        }
                    }else {

                        // A user pause only cancels the job and keeps progress and message, so
                        // resuming continues from there. Any other stop also clears them.
                        if(videoController.isPausedByUser()) {
                            cancelCountDown()
                        }else {
                            reset()
                        }
                    }
            }
        })
    }

    fun isProgressBarActive():Boolean {
        return progressBarJob?.isActive ?: false
    }

    fun refreshRemoteConfig() {
        // Reads the values already activated in the Firebase singleton, not the injected
        // RemoteConfig, and nothing here fetches new ones. A missing key yields null and skips its
        // field, so the published TileState can lack tileInfo or selectedIndex.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.all.let { allValues ->
            offset = allValues[offsetKey]?.asLong()
            siteId = allValues[siteIdKey]?.asString()
            val tileState = TileState()
            siteId?.let {
                val vastTag = videoController.buildVastUrl(it)
                tileState.tileInfo = createTileInfo(vastUrl = vastTag)
            }
            offset?.let {
                tileState.selectedIndex = it.toInt()
            }
            kickStateFlow.value = tileState
        }
    }


    fun isPreferenceEnabled():Boolean {
        return dataStore.getSoundsEnabledSync()
    }

    fun settingFlag():Boolean? {
        return dataStore.getUserSoundsMuteEnabledSync()
    }


    private fun updateProgress(progress: Float, countdown: Long, kicksEarned: Int) {
        progressFlow.value = progress

        // With zero kicks, the previous message is left untouched; only reset clears it.
        val kicksMSG = if(kicksEarned > 0) {
            stringResources.getQuantityString(R.plurals.video_ad_kicks_message,kicksEarned)
        }else {
            null
        }

        kicksMSG?.let {
            // For example, 5 kicks and a countdown of 12 fill the plural template with 5 and
            // "12s".
            kicksMessageFlow.value = String.format(kicksMSG,kicksEarned,countdown.toDuration(DurationUnit.SECONDS).toString(DurationUnit.SECONDS))
        }
    }

    private fun getKicksFrom2():Int {
        return tileInfo?.videoKicks?.toInt() ?: 0
    }

    fun setPlayBtnProgressBarInterface(progressBtnInterface: PlayBtnProgressBarInterface?) {
        this.playBtnProgressBarInterface = progressBtnInterface
    }

    /**
     * Both arguments are in seconds. With current 10 and duration 30, the countdown starts at 20
     * and progress is 1 − 20/30 ≈ 0.33. The last tick, at countdown 1, gives about 0.97, so the
     * loop never writes 1. A duration of 0 skips the loop, which avoids dividing by zero.
     */
    fun startCountDown(playerCurrent:Long,playerDuration:Long) {
        countDownJob = viewModelScope.launch {
            var countdown = playerDuration - playerCurrent

            while (countdown > 0){
                if(getKicksFrom2() > 0) {
                    updateProgress((1f - (countdown.toFloat() / playerDuration)), countdown,getKicksFrom2())
                } else {
                    // With no tile kicks and no metadata, the loop keeps ticking but publishes
                    // nothing.
                    videoMetaData?.let {
                        updateProgress((1f - (countdown.toFloat() / playerDuration)), countdown,it.kicksToGrant)
                    }
                }
                delay(1000)
                countdown--
            }
        }
    }

    /**
     * loadingDuration is in seconds and drops by 0.01 every 10 ms. A value of 2.0 starts the alpha
     * at 0, reaches 0.5 after about one second, and takes about 200 steps. onProgress(1f) fires
     * once, only if the loop finishes, and never when the flag is off.
     */
    fun startPlayBtnProgressBar(loadingDuration:Double) {
        if(SKApp.instance.screenGlobals.remoteConfig.isEnableProgressBar) {
            progressBarJob = viewModelScope.launch {
                var countdown = loadingDuration

                while(countdown > 0) {
                    playBtnAlphaFlow.value = 1f - (countdown.toFloat()/loadingDuration.toFloat())
                    delay(10)
                    countdown -= (10.0/1000.0)
                }

                playBtnAlphaFlow.value = 1f

                playBtnProgressBarInterface?.onProgress(1f)
            }
        } else {
            playBtnAlphaFlow.value = 1f
        }
    }

    /**
     * Stops only the countdown coroutine. Progress and the message keep their last values.
     */
    fun cancelCountDown() {
        countDownJob?.let { job ->
            if(job.isActive) {
                job.cancel()
            }
        }
    }

    fun reset() {
        cancelCountDown()
        progressFlow.value = 0f
        kicksMessageFlow.value = ""
    }

    /**
     * Cancelling before the fade ends means onProgress is never called, and the alpha snaps to
     * fully visible.
     */
    fun cancelPlayBtnProgressBar() {

        progressBarJob?.let { job ->
            if(job.isActive) {
                job.cancel()
            }
        }

        playBtnAlphaFlow.value = 1f;
    }

    /**
     * Only refreshRemoteConfig calls this, with a VAST URL that videoController built from the
     * site id.
     */
    private fun createTileInfo(vastUrl: String): TileInfoV2 {
        val tile = TileInfoV2()
        // video tile type
        tile.type = -888
        // VAST XML url type
        tile.videoUrlType = 2
        tile.videoUrl = vastUrl
        tile.isForDiscoverQuickKick = true
        return tile
    }

    /**
     * Receives only 1f, once, when startPlayBtnProgressBar's fade runs to the end.
     */
    interface PlayBtnProgressBarInterface {
        fun onProgress(progressStatus: Float)
    }

    fun getDebugInfo() {
        // Runs on Default and requires an attached videoController. The controller's metadata is
        // serialised to JSON with Gson, and the filled object is published on Main.
        viewModelScope.launch(Dispatchers.Default) {
            val debugInfo = VideoDebugInfo()
            debugInfo.videoId = dataStore.getUserIdSync()
            debugInfo.playerState = videoController.getCurrentAdId()
            debugInfo.resolution = videoController.getAdWrapperIds()
            debugInfo.title = videoController.getAdId()
            debugInfo.errorMessage = Gson().toJson(videoController.getVideoMetaData())
            debugInfo.format = videoController.getAdTagUrl()
            debugInfo.durationMs = offset
            debugInfo.timestamp = siteId

            viewModelScope.launch(Dispatchers.Main) {
                debugInfoFlow.value = debugInfo
            }

            var info = "userId : ${debugInfo.videoId}\n"
            info += "Ad ID : ${debugInfo.playerState}\n"
            info += "Wrapper Ad Id : ${debugInfo.resolution}\n"
            info += "Ad ID used : ${debugInfo.playerState}\n"
            info += "Metadata response : ${debugInfo.errorMessage}\n"
            info += "Vast Tag URL : ${debugInfo.format}"

        }
    }
}

/*
 * Supports sharing a lookbook story: it builds a deep link from the story identifiers, then either
 * shortens it through a dynamic link handler or asks the injected invite link service for an
 * attributed link, and it loads an image file to share. Short link and image results come back as
 * LiveData. Attributed links are published through a StateFlow that starts at null. Share events
 * are logged only after setEventLogger has supplied a logger.
 */
package com.melmetro.app.lookbooks

import analytics.EventData
import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.model.ImageManager
import com.melmetro.app.url.DeepLinkUtils
import com.melmetro.app.url.FirebaseDynamicLinkHandler
import dagger.hilt.android.lifecycle.HiltViewModel
import app.invite.link.InviteLinkResult
import app.invite.link.InviteLinkService
import java.io.File
import java.util.HashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.screen.registry.ScreenRegistry
import app.result2.Result2

@HiltViewModel
class LookbookViewModel @Inject constructor(
    @dagger.hilt.android.qualifiers.ApplicationContext application: Context,
    private val attribution: InviteLinkService
) : ViewModel() {
    /**
     * Stays null until setEventLogger is called; until then both link methods skip their log call.
     */
    private var eventLogger: ScreenLogger? = null

    val context = application

    /**
     * Read once from resources when the view model is constructed.
     */
    val excludedSharingApps: Array<String> = application.resources
        .getStringArray(R.array.excluded_apps_from_sharing)

    val textOnlySharingApps: Array<String> = application.resources
        .getStringArray(R.array.text_only_sharing_apps)

    /**
     * Cached across getShareImage calls: null means never requested, Empty means a load is
     * pending, Error allows a retry, and Success holds the file that onCleared deletes.
     */
    private val shareImage = MutableLiveData<Result2<File>>()

    /**
     * Written only by getShortLinkByAppFlyer; null means no attributed link has been produced yet.
     */
    private val attributionState = MutableStateFlow<InviteLinkResult?>(null)
    val attributionFlow: StateFlow<InviteLinkResult?> get() = attributionState

    /**
     * Lazy, so the handler is created only on the first getShortLink call.
     */
    private val firebaseDynamicLinkHandler: FirebaseDynamicLinkHandler by lazy { FirebaseDynamicLinkHandler() }

    private fun buildStoryUri(
        screenKey: String,
        storyId: String?,
        storyCacheKey: String?,
        storyCacheVersion: String?
    ): Uri? {
        // Only non-null identifiers become entries; with only storyId set, the map holds the
        // single entry story_id.
        val map = HashMap<String, String>().apply {
            if (storyCacheKey != null) {
                put("story_cache_key", storyCacheKey)
            }
            if (storyCacheVersion != null) {
                put("story_cache_version", storyCacheVersion)
            }
            if (storyId != null) {
                put("story_id", storyId)
            }
        }
        val screen =
            ScreenRegistry.getInstance().getScreenKey(BrowseScreen::class.java)
        // A null return here makes getShortLink emit an Error instead of starting a request.
        return DeepLinkUtils.buildScreenDeeplink(screen, screenKey, map)
    }

    fun getShareImage(imageLink: String): LiveData<Result2<File>> {
        // A new load starts only when nothing was requested yet or the last attempt failed; a
        // pending or successful result is reused.
        if (shareImage.value == null || shareImage.value is Result2.Error) {
            viewModelScope.launch {
                shareImage.value =
                    ImageManager.getShareImageFile(imageLink, SKApp.instance.applicationContext)
            }
            // Marking Empty makes a second call made before the load finishes see a non-null,
            // non-error value, so it does not start another load.
            shareImage.value = Result2.Empty
        }
        return shareImage
    }

    fun getShortLink(
        screenKey: String,
        storyId: String?,
        storyCacheKey: String?,
        storyCacheVersion: String?
    ): LiveData<Result2<Uri>> {
        val logRecord = EventData(22, 130)
        eventLogger?.logRecord(logRecord)

        // Each call returns its own LiveData rather than a shared field, so separate share
        // requests do not overwrite one another.
        val dynamicLink = MutableLiveData<Result2<Uri>>(Result2.Empty)
        val deeplink = buildStoryUri(screenKey, storyId, storyCacheKey, storyCacheVersion)
        if (deeplink != null) {
            viewModelScope.launch {
                val shortenedLink = firebaseDynamicLinkHandler.getShortLink(deeplink)
                // Falls back to the long deeplink unless shortening gives a Success with a
                // non-null Uri, so a failed shortening still yields a shareable link.
                dynamicLink.value =
                    (shortenedLink as? Result2.Success<Uri?>)?.value?.let { Result2.Success(it) } ?: Result2.Success(
                        deeplink
                    )
            }
            dynamicLink.value = Result2.Empty
        } else {
            dynamicLink.value =
                Result2.Error(Exception("Deeplink cannot be generated for this Lookbook"))
        }
        return dynamicLink
    }

    override fun onCleared() {
        // Deletes the downloaded share image when the view model is discarded, so the file does
        // not outlive the screen.
        if (shareImage.value is Result2.Success) {
            (shareImage.value as Result2.Success<File>).value.delete()
        }
    }

    fun getShortLinkByAppFlyer(
        screenKey: String,
        storyId: String?,
        storyCacheKey: String?,
        storyCacheVersion: String?
    ) {
        val logRecord = EventData(22, 130)
        eventLogger?.logRecord(logRecord)

        // Unlike buildStoryUri, screenKey goes into the params as screen_key, and the registry's
        // screen key is added as SCREEN_NAME only when it is non-null.
        val params = HashMap<String, String>().apply {
            put("screen_key", screenKey)
            if (storyCacheKey != null) {
                put("story_cache_key", storyCacheKey)
            }
            if (storyCacheVersion != null) {
                put("story_cache_version", storyCacheVersion)
            }
            if (storyId != null) {
                put("story_id", storyId)
            }
            val screen =
                ScreenRegistry.getInstance().getScreenKey(BrowseScreen::class.java)
            if (screen != null) {
                put("SCREEN_NAME", screen)
            }
            put("SHARE_TYPE", "SHARE_LOOKBOOK_LINK")
        }

        // Generate apps flyer link and update the state
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher, and the result reaches callers only through
            // attributionState because this method returns nothing; a Failure is stored with a
            // fixed message, and any other result leaves the previous state untouched.
            val attributedResult = attribution.generateInviteLinkUrlFromParams(params)
            // dispatch success or error state
            when (attributedResult) {
                is InviteLinkResult.Success ->
                    attributionState.value = InviteLinkResult.Success(attributedResult.link)
                is InviteLinkResult.Failure ->
                    attributionState.value =
                        InviteLinkResult.Failure("Deeplink cannot be generated for this Lookbook")
                else ->{}
            }
        }
    }

    /**
     * Must be called before the link methods for their share events to be logged; a later call
     * replaces the logger.
     */
    fun setEventLogger(eventLogger: ScreenLogger) {
        this.eventLogger = eventLogger
    }
}

/*
 * A singleton handles saving, unsaving and read tracking for stories. Save and unsave wrap
 * callback-based API calls in suspendCoroutine, and a callback class for each operation resumes
 * the coroutine with a Result2 built from the response. The other helpers combine flags carried on
 * a Story with save and read state stored per cacheId in a lazily resolved data source.
 * isStorySaved feeds persistSavedState, and isStoryViewed feeds markStoriesViewed.
 */
package com.melmetro.app.model.discover

import app.api.FetchResultListener
import app.result2.Result2
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIEndpoints
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.SaveStoryRequest
import com.melmetro.app.fetchers.api.skapi.SaveStoryResponse
import com.melmetro.app.fetchers.api.skapi.Story
import com.melmetro.app.fetchers.api.skapi.StoryFeed
import com.melmetro.app.fetchers.api.skapi.StoryUserData
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryRequest
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryResponse
import com.melmetro.app.util.RetrofitUtils
import androidx.annotation.Keep
import network.ApiResponse2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object StoryManagerImpl : StoryManager {

    /**
     * Resolved on first access, so the app instance must exist before any member that touches the
     * data source is used.
     */
    val screenGlobals by lazy { SKApp.getInstance().getScreenGlobals() }

    @JvmStatic
    @get:Keep
    val storiesDataSource by lazy { screenGlobals.storyManager }

    /**
     * Each request's callback is added just before the API call and removed at the end of its
     * onResponse.
     */
    val pendingCallbacks = hashSetOf<FetchResultListener>()
    val errorMessage = "Generic Error"

    override suspend fun removeStoryFromCache(storyCacheKey: String) {
        storiesDataSource.markStoryRead(storyCacheKey)
    }

    override suspend fun unsaveStory(storyCacheKey: String): Result2<StoryUserData?> {
        // The coroutine stays suspended until UnsaveStoryCallback resumes the continuation.
        return suspendCoroutine { continuation ->
            val request = UnsaveStoryRequest().apply {
                cacheKey = storyCacheKey
                cacheStrategy = 1
            }
            val callback = UnsaveStoryCallback(continuation)
            pendingCallbacks.add(callback)
            SKAPIRetrofit.unsaveStory(request, callback)
        }
    }

    override suspend fun saveStory(
        storyCacheKey: String,
        latitude: Double,
        longitude: Double
    ): Result2<StoryUserData?> {
        return suspendCoroutine { continuation ->
            val request = SaveStoryRequest().apply {
                cacheKey = storyCacheKey
                this.latitude = latitude
                this.longitude = longitude
                cacheStrategy = 1
            }
            val callback = SaveStoryCallback(continuation)
            pendingCallbacks.add(callback)
            SKAPIRetrofit.saveStory(request, callback)
        }
    }

    /**
     * Starts from the story's own flag, with null counting as false, and lets a stored state for
     * the lookbook cacheId override it. For example, isSaved true with no stored state yields
     * true, while a stored state is read with true passed as its default.
     */
    fun isStorySaved(story: Story?): Boolean {
        var isSaved = story?.isSaved ?: false
        story?.lookbookItem?.let { lookbookItem ->
            if (storiesDataSource.hasSaveState(lookbookItem.cacheId)) {
                isSaved = storiesDataSource.getSaveState(lookbookItem.cacheId, isSaved)
            }
        }
        return isSaved
    }

    fun isStoryViewed(story: Story): Boolean {
        // Elvis binds tighter than ||, so the story counts as viewed if its flag is true or the
        // data source reports its cacheId as read.
        return story.isViewed ?: false || storiesDataSource.isStoryRead(story.lookbookItem?.cacheId)
    }

    fun syncSavedState(story: Story?) {
        val isSaved = story?.isSaved

        // Nothing is stored when the story, its flag or its lookbook item is null.
        if (story != null && isSaved != null) {
            story.lookbookItem?.let { lookbookItem ->
                storiesDataSource.setDefaultSaveState(lookbookItem.cacheId, isSaved)
            }
        }
    }

    fun persistSavedState(story: Story?) {
        story?.let { storySafe ->
            storySafe.lookbookItem?.let { lookbookItem ->
                val key = lookbookItem.cacheId
                // Passes the effective state, including any stored override, rather than the raw
                // flag.
                val newState = isStorySaved(story)
                storiesDataSource.toggleSaveState(key, newState)
            }
        }
    }

    /**
     * Mutates each story in place and returns the same feed instance.
     */
    fun markStoriesViewed(storyFeed: StoryFeed): StoryFeed {
        storyFeed.stories.forEach { story ->
            story.isViewed = isStoryViewed(story)
        }
        return storyFeed
    }

    class SaveStoryCallback(private val continuation: Continuation<Result2<StoryUserData?>>) :
        FetchResultListener {
        override fun onResponse(request: IAPIObject?, response: ApiResponse2?) {
            // A failed or empty response resumes with a fixed message plus the server error code.
            if (!response!!.success || response.data == null) {
                continuation.resume(Result2.Error(Exception(errorMessage), response.errorCode))
            } else {
                val saveStoryResponse = response.data as SaveStoryResponse
                // Evict cached collection tiles
                RetrofitUtils.evictCacheMatching(
                    SKAPIEndpoints.SKAPIEndpointsMap["GetAllCollectionTilesRequest"]!!.path
                )
                continuation.resume(Result2.Success(saveStoryResponse.storyUserData))
            }
            // Runs after either branch, dropping the callback from the pending set once the
            // continuation has resumed.
            pendingCallbacks.remove(this)
        }

        override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {}
    }

    class UnsaveStoryCallback(private val continuation: Continuation<Result2<StoryUserData?>>) :
        FetchResultListener {
        override fun onResponse(request: IAPIObject?, response: ApiResponse2?) {
            // Mirrors SaveStoryCallback and differs only in the response type it casts to.
            if (!response!!.success || response.data == null) {
                continuation.resume(Result2.Error(Exception(errorMessage), response.errorCode))
            } else {
                val saveStoryResponse = response.data as UnsaveStoryResponse
                // Evict cached collection tiles
                RetrofitUtils.evictCacheMatching(
                    SKAPIEndpoints.SKAPIEndpointsMap["GetAllCollectionTilesRequest"]!!.path
                )
                continuation.resume(Result2.Success(saveStoryResponse.storyUserData))
            }
            pendingCallbacks.remove(this)
        }

        override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {}
    }
}

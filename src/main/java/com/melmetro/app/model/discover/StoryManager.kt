/*
 * Declares suspend operations that save, unsave or drop a story from cache, each keyed by the
 * story's cache key.
 */
package com.melmetro.app.model.discover

import app.result2.Result2
import com.melmetro.app.fetchers.api.skapi.StoryUserData

interface StoryManager {

    suspend fun removeStoryFromCache(storyCacheKey: String)

    suspend fun unsaveStory(storyCacheKey: String): Result2<StoryUserData?>

    suspend fun saveStory(storyCacheKey: String, latitude: Double, longitude: Double): Result2<StoryUserData?>

}

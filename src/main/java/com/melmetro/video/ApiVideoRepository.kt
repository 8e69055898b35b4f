/*
 * Fetches video data from the remote service and exposes each result as a flow of Resource2
 * values. The stream URL is read straight from the raw body of one network call and emitted as
 * Success or Error, with no caching. Profile attributes and video metadata go through
 * NetworkBoundResource instead. Each call builds an anonymous subclass that fetches a DTO,
 * converts it and inserts it through a DAO, then reads back from that DAO, and returns that
 * subclass's asFlow result.
 */
package com.melmetro.video

import app.cache.ProfileAttributesDao
import app.cache.VideoMetaDataDao
import app.profile.ProfileAttributes
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.models.VideoMetaData
import com.melmetro.network.NetworkBoundResource
import com.melmetro.network.Resource2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.ProfileAttributesDto
import com.melmetro.network.dto.VideoMetaDataDto
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Concrete implementation of the [VideoRemoteSource] to fetch video related data from the network.
 */
internal class ApiVideoRepository(
    private val api: MelmetroServiceV2,
    private val videoMetaDataDao: VideoMetaDataDao,
    private val profileAttributesDao: ProfileAttributesDao,
    @MainDispatcher
    private val backgroundDispatcher: CoroutineDispatcher
) : VideoRemoteSource {
    override suspend fun getVideoStreamUrl(videoId: String): Flow<Resource2<String>> {
        // The flow is cold: the request runs only when it is collected, and flowOn moves that work
        // onto the injected dispatcher.
        return flow {
            val response: Response<ResponseBody> = api.videoCompleted(videoId, null, null)
            if (response.body() != null) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // Reading the body text can throw, so runCatching sends a read failure to the
                    // Error branch instead of failing the flow.
                    val vastUrlSuccess = runCatching {
                        responseBody.string()
                    }

                    if (vastUrlSuccess.isSuccess) {
                        val stringUrl = vastUrlSuccess.getOrNull() ?: ""
                        emit(Resource2.Success(stringUrl))
                    } else {
                        val str = response.errorBody()?.toString() ?: ""
                        emit(Resource2.Error(str, response.code()))
                    }
                }
            } else {
                // Retrofit leaves body() null for non-2xx responses, so a 404, for example, emits
                // Error with the errorBody string and code 404.
                val str = response.errorBody()?.toString() ?: ""
                emit(Resource2.Error(str, response.code()))
            }
        }.flowOn(backgroundDispatcher)
    }

    override suspend fun getProfileAttributes(): Flow<Resource2<ProfileAttributes>> {
        val remote = object : NetworkBoundResource<ProfileAttributes, ProfileAttributesDto>() {
            override suspend fun fetchFromNetwork() = api.getProfileAttributes()
            // Returns true for any cached value, including null.
            override fun shouldFetch(data: ProfileAttributes?) = true

            override suspend fun saveCallResult(item: ProfileAttributesDto) {
                profileAttributesDao.insert(item.toProfileAttributes())
            }

            override fun loadFromDatabase(): Flow<ProfileAttributes> {
                return profileAttributesDao.get()
            }
        }
        return remote.asFlow()
    }

    override suspend fun getVideoMetaData(adId: String): Flow<Resource2<VideoMetaData>> {
        val remote = object : NetworkBoundResource<VideoMetaData, VideoMetaDataDto>() {
            override suspend fun fetchFromNetwork() = api.getVideoMetaData(adId)

            override fun shouldFetch(data: VideoMetaData?) = true

            // The adId goes into the conversion and is the same key that loadFromDatabase queries
            // with getByAdId.
            override suspend fun saveCallResult(videoMetaDataDto: VideoMetaDataDto) =
                videoMetaDataDao.insert(videoMetaDataDto.toVideoMetaData(adId))

            override fun loadFromDatabase(): Flow<VideoMetaData> {
                return videoMetaDataDao.getByAdId(adId)
            }
        }
        return remote.asFlow()
    }
}

/*
 * Serves fixed, hard-coded data in place of a remote video source, ignoring every argument it
 * receives. Each method returns a cold flow that emits exactly one Success and then completes. The
 * metadata and profile calls wait 250 ms before emitting, while the stream call emits at once. No
 * state is shared, so calls can be made in any order.
 */
package com.melmetro.video

import com.melmetro.models.VideoMetaData
import com.melmetro.network.Resource2 as Resource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.profile.ProfileAttributes

class MockApiVideoRepository : VideoRemoteSource {

    /**
     * The adId argument is unused, so every call yields the same metadata.
     */
    override suspend fun getVideoMetaData(adId: String): Flow<Resource<VideoMetaData>> {
        return flow {
            // The delay runs inside the flow builder, so it starts only when the flow is
            // collected, and each new collector waits another 250 ms.
            delay(250)
            val metaData = VideoMetaData(
                videoId = "storeapp_ad",
                adId = "44463981335",
                thumbnailUrl = "https://cdn.example/48-XnY6qnxXov.png",
                kicksToGrant = 1,
                title = "Test Prog Video",
            )
            emit(Resource.Success<VideoMetaData>(data = metaData))
        }
    }

    /**
     * The return type is narrowed to Success, so callers of this version never see an error or
     * loading state.
     */
    override suspend fun getVideoStreamUrl(videoId: String): Flow<Resource.Success<String>> {
        return flow {
            // This is one fixed JSON text, returned unparsed and identical for every videoId.
            val mockResponse = "{\"status\": 0, \"prog_video_response\": {\"disabled\": true, \"completed_kick_amount\": 200, \"generate_new_tile\": true}, \"common\": {\"points_response\": {\"coins_delta_type\": 21, \"coins_balance\": 888, \"coins_delta\": 1}, \"overlays_response\": {\"overlays\": [{\"ball_views\": {\"views\": [{\"frame\": {\"y\": 43, \"x\": 62, \"height\": 50, \"width\": 130}, \"image_url\": \"http://images.example/0-l9MSLrnQii.png#2x&1_5x\"}, {\"text\": \"1\", \"frame\": {\"y\": 109, \"x\": 0, \"height\": 55, \"width\": 250}, \"android_style\": {\"color\": \"ffffff\", \"font_size\": 56, \"font_style\": \"Roman\", \"font_face\": \"Avenir\"}, \"iphone_style\": {\"color\": \"ffffff\", \"font_size\": 56, \"font_name\": \"Avenir-Roman\"}}, {\"text\": \"kick\", \"frame\": {\"y\": 164, \"x\": 105, \"height\": 20, \"width\": 46}, \"android_style\": {\"color\": \"ffffff\", \"font_size\": 20, \"font_style\": \"Medium\", \"font_face\": \"Avenir\"}, \"iphone_style\": {\"color\": \"ffffff\", \"font_size\": 20, \"font_name\": \"Avenir-Medium\"}}]}, \"overlay_type\": \"ball\", \"tap_to_dismiss\": true, \"target_skurl\": \"sk://screen/__global/__global\", \"fly_up\": true, \"points_response\": {\"coins_delta_type\": 21, \"coins_balance\": 888, \"coins_delta\": 1}, \"poppable\": false}]}, \"request_id\": \"CjgWDAAUIjUABeBkcM2JmA\"}}"
            emit(
                Resource.Success(
                    data = mockResponse
                )
            )
        }
    }

    /**
     * Takes no input and emits the same two attributes on each collection, after the same 250 ms
     * delay.
     */
    override suspend fun getProfileAttributes(): Flow<Resource<ProfileAttributes>> {
        return flow{
            delay(250)
            val attr = ProfileAttributes(
                age = 40,
                gender = "male"
            )
            emit(Resource.Success(data = attr))
        }
    }
}

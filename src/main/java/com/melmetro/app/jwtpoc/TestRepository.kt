/*
 * Wraps a single service call and returns the raw Retrofit Response, so callers can inspect both
 * status and body.
 */
package com.melmetro.app.jwtpoc

import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.jwt.GetFriendsTestDto
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class TestRepository
@Inject constructor(val service: MelmetroServiceV2) {
    suspend fun fetchFriendsTest(): Response<GetFriendsTestDto> =
        service.getFriendsActivity()
}

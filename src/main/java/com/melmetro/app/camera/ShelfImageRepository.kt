/*
 * Wraps the shelf-image upload in a NetworkResource. submitShelfImage2 captures its arguments in
 * an anonymous subclass and returns it without calling the API itself, so the request is sent only
 * when the resource invokes fetchFromNetwork.
 */
package com.melmetro.app.camera

import com.melmetro.network.NetworkResource
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.shelfimage.ShelfImageResponseDto
import com.melmetro.network.dto.shelfimage.SubmitShelfImageRequestDto
import javax.inject.Inject
import retrofit2.Response

class ShelfImageRepository @Inject constructor(private val api: MelmetroServiceV2) {

    suspend fun submitShelfImage2(
        locationId: Long,
        shelfImageRecScanAdId: String,
        productFamilyId: Long,
        serializedImageString: String,
        imageWidth: Int,
        imageHeight: Int
    ): NetworkResource<ShelfImageResponseDto> {
        return object : NetworkResource<ShelfImageResponseDto>() {
            override suspend fun fetchFromNetwork(): Response<ShelfImageResponseDto> {
                // Each fetch builds a new request from the captured values. The named arguments
                // keep width and height in their right fields even though the DTO lists them in a
                // different order from this method.
                return api.submitShelfImage(
                    SubmitShelfImageRequestDto(
                        locationId = locationId,
                        adId = shelfImageRecScanAdId,
                        productFamilyId = productFamilyId,
                        imageData = serializedImageString,
                        imageHeight = imageHeight,
                        imageWidth = imageWidth
                    )
                )
            }
        }
    }
}

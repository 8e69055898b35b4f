/*
 * Retrofit suspend declarations for the app's main HTTP calls, from ads and store lists to
 * friends, receipt scans and video metadata. Each returns a Response, so a non-2xx status comes
 * back as an unsuccessful Response to check rather than as an exception. Paths with a leading
 * slash resolve from the host root, and those without one are appended to the base URL's path.
 */
package com.melmetro.network.api

import com.melmetro.network.dto.AwardInstantBonusDto
import com.melmetro.network.dto.BrandedLookbookDto
import com.melmetro.network.dto.InvitePromoCodeDto
import com.melmetro.network.dto.ProfileAttributesDto
import com.melmetro.network.dto.QuizAwardDto
import com.melmetro.network.dto.TrackedInvitesResponseDto
import com.melmetro.network.dto.VideoMetaDataDto
import com.melmetro.network.dto.discover.DiscoverResponseDto
import com.melmetro.network.dto.receipts.AdDto
import com.melmetro.network.dto.receipts.ReceiptScanDto
import com.melmetro.network.dto.receipts.ReceiptScanSubmissionDto
import com.melmetro.network.dto.shelfimage.ShelfImageResponseDto
import com.melmetro.network.dto.shelfimage.SubmitShelfImageRequestDto
import com.melmetro.network.dto.storelist.LocationInformationResponseDto
import com.melmetro.network.dto.storelist.StoreListResponseDto
import com.melmetro.network.jwt.GetFriendsTestDto
import com.melmetro.network.jwt.GetFriendsTestRequest
import com.melmetro.network.request.GetTrackedFriendInvitesRequest
import com.melmetro.network.request.InvitePromoCodeRequest
import okhttp3.ResponseBody
import app.programmatic.ProgrammaticVideoInfo
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MelmetroServiceV2 {

    /**
     * Fixed header attached to this request only.
     */
    @Headers("Accept-Encoding: gzip, deflate")
    @GET("/ads")
    suspend fun getAds(): Response<List<AdDto>>

    /**
     * Omitting storeType still sends store_type=2, since the Kotlin default fills the argument
     * before Retrofit builds the query.
     */
    @POST("melmetro/v1/locations/get_location_information")
    suspend fun getVirtualLocationInformation(
        @Query("store_type") storeType: Int = 2
    ): Response<LocationInformationResponseDto>

    /**
     * All inputs travel as query parameters with no body, and a null previousPageKey drops
     * previous_page_key from the URL.
     */
    @POST("melmetro/v1/locations/get_store_list")
    suspend fun getStoreList(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("target_type") targetType: Int,
        @Query("previous_page_key") previousPageKey: String? = null
    ): Response<StoreListResponseDto>

    /**
     * Null coordinates are left out of the query, so the feed can be requested without a location.
     */
    @GET("/melmetro/v1/offers/get_discover_screen_feed")
    suspend fun getDiscoverScreenFeed(
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ): Response<DiscoverResponseDto>

    @POST("/melmetro/v1/offers/award_quiz")
    suspend fun getQuizKick(
        @Query("entity_id") id: String,
        @Query("entity_type") type: Int,
        @Query("quiz_id") quizId: String
    ): Response<QuizAwardDto>
    /**
     * Each call that omits the argument gets a newly built default request, which is sent as the
     * body through the configured converter.
     */
    @POST("melmetro/v1/friends/invite_promo_code_info")
    suspend fun getInvitePromoCode(
        @Body request: InvitePromoCodeRequest = InvitePromoCodeRequest()
    ): Response<InvitePromoCodeDto>

    /**
     * Targets the same path as getFriendsActivity but without the leading slash, so it resolves
     * against the base URL's path, and it uses different request and response types.
     */
    @POST("melmetro/v1/friends/get_friends_activity")
    suspend fun getTrackedFriendInvites(
        @Body request: GetTrackedFriendInvitesRequest = GetTrackedFriendInvitesRequest()
    ): Response<TrackedInvitesResponseDto>

    @POST("/melmetro/v1/friends/get_friends_activity")
    suspend fun getFriendsActivity(
        @Body request: GetFriendsTestRequest = GetFriendsTestRequest()
    ): Response<GetFriendsTestDto>

    /**
     * The ProgrammaticVideoInfo object becomes a query string through a registered string
     * converter, or through toString() if none applies; the body comes back unparsed and must be
     * closed.
     */
    @GET("/melmetro/v1/ads/video_completed")
    suspend fun videoCompleted(
        @Query("video_id") videoId: String?,
        @Query("user_specified_birthdate_ms") userSpecifiedBirthdateMs: Long?,
        @Query("prog_video_info") progVideoInfo: ProgrammaticVideoInfo?
    ): Response<ResponseBody>

    @POST("/melmetro/v3/offers/award_instant_bonus")
    suspend fun getAwardInstantBonus(
        @Query("story_model_id") id: String,
        @Query("instant_bonus_model_id") bonusId: String
    ): Response<AwardInstantBonusDto>

    @POST("melmetro/v1/profiles/get_attributes")
    suspend fun getProfileAttributes(): Response<ProfileAttributesDto>

// ---------------------------------------- Receipt Scan ---------------------------------------- //

    @POST("/receipt_scans")
    suspend fun submitReceiptScan(
        @Body request: ReceiptScanSubmissionDto
    ): Response<ReceiptScanDto>

    /**
     * The Long receiptId is converted to text and URL-encoded into the {receiptId} placeholder.
     */
    @PATCH("/receipt_scans/{receiptId}")
    suspend fun updateReceiptScan(
        @Path("receiptId") receiptId: Long,
        @Body request: ReceiptScanSubmissionDto
    ): Response<ReceiptScanDto>

    @GET("/receipt_scans/{receiptId}")
    suspend fun getReceiptScan(
        @Path("receiptId") receiptId: Long
    ): Response<ReceiptScanDto>

    @GET("/ad/v1/lookbooks/{id}")
    suspend fun getBrandedLookbookData(@Path("id") id: String):
        Response<BrandedLookbookDto>

    @POST("edge/api/v1/shelf-images")
    suspend fun submitShelfImage(
        @Body request: SubmitShelfImageRequestDto
    ): Response<ShelfImageResponseDto>

    @GET("/video-metadata/v1/campaigns/{campiagn_id}")
    suspend fun getVideoMetaData(@Path("campiagn_id") campiagn_id:String) : Response<VideoMetaDataDto>

}

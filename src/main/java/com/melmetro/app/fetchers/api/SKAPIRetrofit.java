/*
 * Turns request objects into asynchronous Retrofit calls against the server's /melmetro endpoints.
 * A caller hands any request to fetch, which picks the wrapper for the request's runtime type.
 * Each wrapper asks the shared SKAPIHttps proxy in https for a Call, either spreading the
 * request's fields over query parameters or sending the whole object as the body. It then wraps
 * the listener in a RetrofitUtils.BackoffCallback, stores request and callback in the
 * RequestHolder tag of the outgoing request, and enqueues the call. The static https field is the
 * only state and must be assigned before the first wrapper runs; results reach the listener only
 * through the callback.
 */
package com.melmetro.app.fetchers.api;

import com.melmetro.app.fetchers.api.skapi.AwardInstantBonusRequestV2;
import com.melmetro.app.fetchers.api.skapi.AwardInstantBonusV2Response;
import com.melmetro.app.fetchers.api.skapi.BatchRequest;
import com.melmetro.app.fetchers.api.skapi.BatchResponse;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardRequest;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardResponse;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectNativeEnrollRequest;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectNativeEnrollResponse;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListRequestV4;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectSuccessCallbackRequest;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectSuccessCallbackResponse;
import com.melmetro.app.fetchers.api.skapi.ClientFlagsListRequest;
import com.melmetro.app.fetchers.api.skapi.ClientFlagsListResponse;
import com.melmetro.app.fetchers.api.skapi.CommunityRewardInfoRequest;
import com.melmetro.app.fetchers.api.skapi.CommunityRewardInfoResponse;
import com.melmetro.app.fetchers.api.skapi.EmailVerifySendRequest;
import com.melmetro.app.fetchers.api.skapi.EmailVerifySendResponse;
import com.melmetro.app.fetchers.api.skapi.EmailVerifyValidationRequest;
import com.melmetro.app.fetchers.api.skapi.EmailVerifyValidationResponse;
import com.melmetro.app.fetchers.api.skapi.FirstUseConfigRequestV5;
import com.melmetro.app.fetchers.api.skapi.FirstUseConfigResponseV5;
import com.melmetro.app.fetchers.api.skapi.GeofencingDynamicRequest;
import com.melmetro.app.fetchers.api.skapi.GeofencingDynamicResponse;
import com.melmetro.app.fetchers.api.skapi.GetActiveBlinkPelmeDorMerchantNamesRequest;
import com.melmetro.app.fetchers.api.skapi.GetActiveBlinkPelmeDorMerchantNamesResponse;
import com.melmetro.app.fetchers.api.skapi.GetAllCollectionTilesRequest;
import com.melmetro.app.fetchers.api.skapi.GetAllCollectionTilesResponse;
import com.melmetro.app.fetchers.api.skapi.GetBrandedStoryTilesRequest;
import com.melmetro.app.fetchers.api.skapi.GetBrandedStoryTilesResponse;
import com.melmetro.app.fetchers.api.skapi.GetBuyAndCollectRulesForLocationRequest;
import com.melmetro.app.fetchers.api.skapi.GetBuyAndCollectRulesForLocationResponse;
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedResponse;
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedResponse;
import com.melmetro.app.fetchers.api.skapi.GetCertificateRequest;
import com.melmetro.app.fetchers.api.skapi.GetCertificateResponse;
import com.melmetro.app.fetchers.api.skapi.GetDiscoverScreenFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetDiscoverScreenFeedResponse;
import com.melmetro.app.fetchers.api.skapi.GetFulfilledRewardRequest;
import com.melmetro.app.fetchers.api.skapi.GetFulfilledRewardResponse;
import com.melmetro.app.fetchers.api.skapi.GetKicksActivitiesRequest;
import com.melmetro.app.fetchers.api.skapi.GetKicksActivitiesRequestV2;
import com.melmetro.app.fetchers.api.skapi.GetKicksActivitiesResponse;
import com.melmetro.app.fetchers.api.skapi.GetKicksActivityReceiptDetailsRequest;
import com.melmetro.app.fetchers.api.skapi.GetKicksActivityReceiptDetailsResponse;
import com.melmetro.app.fetchers.api.skapi.GetListForStoreSelectorRequest;
import com.melmetro.app.fetchers.api.skapi.GetListForStoreSelectorResponse;
import com.melmetro.app.fetchers.api.skapi.GetLocationInformationRequest;
import com.melmetro.app.fetchers.api.skapi.GetLocationInformationResponse;
import com.melmetro.app.fetchers.api.skapi.GetLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetLocationsResponse;
import com.melmetro.app.fetchers.api.skapi.GetLoggingConfigsRequest;
import com.melmetro.app.fetchers.api.skapi.GetLoggingConfigsResponse;
import com.melmetro.app.fetchers.api.skapi.GetMapLocationRequest;
import com.melmetro.app.fetchers.api.skapi.GetMapLocationResponse;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCPGFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCPGFeedResponse;
import com.melmetro.app.fetchers.api.skapi.GetNearbyChainLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyChainLocationsResponse;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCheckinLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCheckinLocationsResponse;
import com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainResponse;
import com.melmetro.app.fetchers.api.skapi.GetOfferBundleInfosRequest;
import com.melmetro.app.fetchers.api.skapi.GetOfferBundleInfosResponse;
import com.melmetro.app.fetchers.api.skapi.GetOfferWebviewDeeplinkRequest;
import com.melmetro.app.fetchers.api.skapi.GetOfferWebviewDeeplinkResponse;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataVersionsRequest;
import com.melmetro.app.fetchers.api.skapi.GetOfflineDataVersionsResponse;
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersRequest;
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersResponse;
import com.melmetro.app.fetchers.api.skapi.GetProductRequest;
import com.melmetro.app.fetchers.api.skapi.GetProductResponse;
import com.melmetro.app.fetchers.api.skapi.GetProductScanInfosRequest;
import com.melmetro.app.fetchers.api.skapi.GetProductScanInfosResponse;
import com.melmetro.app.fetchers.api.skapi.GetRedeemedRewardShareLinkRequest;
import com.melmetro.app.fetchers.api.skapi.GetRedeemedRewardShareLinkResponse;
import com.melmetro.app.fetchers.api.skapi.GetRewardsRequest;
import com.melmetro.app.fetchers.api.skapi.GetRewardsResponse;
import com.melmetro.app.fetchers.api.skapi.GetScansForLocationRequestV2;
import com.melmetro.app.fetchers.api.skapi.GetScansForLocationV2Response;
import com.melmetro.app.fetchers.api.skapi.GetSelectableReceiptScanItemsRequest;
import com.melmetro.app.fetchers.api.skapi.GetSelectableReceiptScanItemsResponse;
import com.melmetro.app.fetchers.api.skapi.GetSimilarProductsRequest;
import com.melmetro.app.fetchers.api.skapi.GetSimilarProductsResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoreListRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoreListResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoriesConfigDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesConfigDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoriesForLocationRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesForLocationResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoriesMemberDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesMemberDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoriesSocialDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesSocialDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoriesUserDataRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesUserDataResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoryCardResponse;
import com.melmetro.app.fetchers.api.skapi.GetStoryTilesRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoryTilesResponse;
import com.melmetro.app.fetchers.api.skapi.GetUserPersonalizationScreensRequest;
import com.melmetro.app.fetchers.api.skapi.GetUserPersonalizationScreensResponse;
import com.melmetro.app.fetchers.api.skapi.ImageRecognitionProductScanRequest;
import com.melmetro.app.fetchers.api.skapi.ImageRecognitionProductScanResponse;
import com.melmetro.app.fetchers.api.skapi.LinkOrUnlinkPelmeDorEmailRequest;
import com.melmetro.app.fetchers.api.skapi.LinkOrUnlinkPelmeDorEmailResponse;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinResponse;
import com.melmetro.app.fetchers.api.skapi.NearbyCampaignsRequest;
import com.melmetro.app.fetchers.api.skapi.NearbyCampaignsResponse;
import com.melmetro.app.fetchers.api.skapi.OnlineStoreKicksByCategoryRequest;
import com.melmetro.app.fetchers.api.skapi.OnlineStoreKicksByCategoryResponse;
import com.melmetro.app.fetchers.api.skapi.OnlineStoreVisitRequest;
import com.melmetro.app.fetchers.api.skapi.OnlineStoreVisitResponse;
import com.melmetro.app.fetchers.api.skapi.ProductsRecordScanErrorsRequest;
import com.melmetro.app.fetchers.api.skapi.ProductsRecordScanErrorsResponse;
import com.melmetro.app.fetchers.api.skapi.ProductsScanRequestV3;
import com.melmetro.app.fetchers.api.skapi.ProductsScanV2Response;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoRequestV3;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;
import com.melmetro.app.fetchers.api.skapi.ProfilesPointsRequestV2;
import com.melmetro.app.fetchers.api.skapi.ProfilesPointsV2Response;
import com.melmetro.app.fetchers.api.skapi.ProfilesSetPrivacyRequest;
import com.melmetro.app.fetchers.api.skapi.ProfilesSetPrivacyResponse;
import com.melmetro.app.fetchers.api.skapi.ProfilesUploadPhotoRequest;
import com.melmetro.app.fetchers.api.skapi.ProfilesUploadPhotoResponse;
import com.melmetro.app.fetchers.api.skapi.ProgrammaticVideoRequestInfo;
import com.melmetro.app.fetchers.api.skapi.PullNotificationsRequest;
import com.melmetro.app.fetchers.api.skapi.PullNotificationsResponse;
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeRequest;
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeResponse;
import com.melmetro.app.fetchers.api.skapi.ReportMissingItemRequest;
import com.melmetro.app.fetchers.api.skapi.ReportMissingItemResponse;
import com.melmetro.app.fetchers.api.skapi.ResubscribePhoneCallsRequest;
import com.melmetro.app.fetchers.api.skapi.ResubscribePhoneCallsResponse;
import com.melmetro.app.fetchers.api.skapi.RewardListMallV2Request;
import com.melmetro.app.fetchers.api.skapi.RewardListMallV2Response;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemRequest;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemRequestV2;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemResponse;
import com.melmetro.app.fetchers.api.skapi.RewardRedeemResponseV2;
import com.melmetro.app.fetchers.api.skapi.RewardUpdateUsedStatusRequest;
import com.melmetro.app.fetchers.api.skapi.RewardUpdateUsedStatusRequestV2;
import com.melmetro.app.fetchers.api.skapi.RewardUpdateUsedStatusResponse;
import com.melmetro.app.fetchers.api.skapi.SaveProductRequest;
import com.melmetro.app.fetchers.api.skapi.SaveProductResponse;
import com.melmetro.app.fetchers.api.skapi.SaveStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.SaveStoryCardResponse;
import com.melmetro.app.fetchers.api.skapi.SaveStoryRequest;
import com.melmetro.app.fetchers.api.skapi.SaveStoryResponse;
import com.melmetro.app.fetchers.api.skapi.SendBestBuyQRCodeEmailRequest;
import com.melmetro.app.fetchers.api.skapi.SendBestBuyQRCodeEmailResponse;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanRequest;
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanResponse;
import com.melmetro.app.fetchers.api.skapi.UnsaveProductRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveProductResponse;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryCardResponse;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryResponse;
import com.melmetro.app.fetchers.api.skapi.UpdateDataOptOutStateRequest;
import com.melmetro.app.fetchers.api.skapi.UpdateDataOptOutStateResponse;
import com.melmetro.app.fetchers.api.skapi.UpdatePelmeDorEmailScanTimeRequest;
import com.melmetro.app.fetchers.api.skapi.UpdatePelmeDorEmailScanTimeResponse;
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoRequestV2;
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoResponse;
import com.melmetro.app.fetchers.api.skapi.UpdateUserPreferencesRequest;
import com.melmetro.app.fetchers.api.skapi.UpdateUserPreferencesResponse;
import com.melmetro.app.fetchers.api.skapi.UserAppLaunchedRequest;
import com.melmetro.app.fetchers.api.skapi.UserAppLaunchedResponse;
import com.melmetro.app.fetchers.api.skapi.UserAuthCodeLoginRequest;
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordResponse;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestRequest;
import com.melmetro.app.fetchers.api.skapi.UserCreateGuestResponse;
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountRequest;
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountResponse;
import com.melmetro.app.fetchers.api.skapi.UserFacebookConnectRequest;
import com.melmetro.app.fetchers.api.skapi.UserFacebookConnectResponse;
import com.melmetro.app.fetchers.api.skapi.UserGetInfoRequest;
import com.melmetro.app.fetchers.api.skapi.UserGetInfoResponse;
import com.melmetro.app.fetchers.api.skapi.UserLogAcquisitionEventRequest;
import com.melmetro.app.fetchers.api.skapi.UserLogAcquisitionEventResponse;
import com.melmetro.app.fetchers.api.skapi.UserLoginRequest;
import com.melmetro.app.fetchers.api.skapi.UserLoginResponse;
import com.melmetro.app.fetchers.api.skapi.UserLogoutRequest;
import com.melmetro.app.fetchers.api.skapi.UserLogoutResponse;
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallRequest;
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallResponse;
import com.melmetro.app.fetchers.api.skapi.UserRegisterRequest;
import com.melmetro.app.fetchers.api.skapi.UserRegisterResponse;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordFromClientRequest;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordFromClientResponse;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordResponse;
import com.melmetro.app.fetchers.api.skapi.UserSelectRewardRequest;
import com.melmetro.app.fetchers.api.skapi.UserSelectRewardResponse;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse;
import com.melmetro.app.fetchers.api.skapi.UserSetPushServiceTokenRequest;
import com.melmetro.app.fetchers.api.skapi.UserSetPushServiceTokenResponse;
import com.melmetro.app.fetchers.api.skapi.UserUpdateRequest;
import com.melmetro.app.fetchers.api.skapi.UserUpdateResponse;
import com.melmetro.app.fetchers.api.skapi.UserValidateCurrentPasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserValidateCurrentPasswordResponse;
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationRequest;
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationResponse;
import com.melmetro.app.fetchers.api.skapi.UserWebRegistrationRequest;
import com.melmetro.app.fetchers.api.skapi.ValidateEmailAddressRequest;
import com.melmetro.app.fetchers.api.skapi.ValidateEmailAddressResponse;
import com.melmetro.app.fetchers.api.skapi.ValidateSignupEmailRequest;
import com.melmetro.app.fetchers.api.skapi.ValidateSignupEmailResponse;
import com.melmetro.app.fetchers.api.skapi.VideoCompletedRequest;
import com.melmetro.app.fetchers.api.skapi.VideoCompletedResponse;
import com.melmetro.app.fetchers.api.skapi.WhateverCallRequest;
import com.melmetro.app.fetchers.api.skapi.WhateverCallResponse;
import com.melmetro.app.fetchers.api.skapi.YozioInviteMetadata;
import com.melmetro.app.util.GsonUtils;
import com.melmetro.app.util.RetrofitUtils;

import app.api.FetchResultListener;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class SKAPIRetrofit {
    /**
     * Retrofit proxy that every wrapper below reads at call time to create its Call. It is public,
     * static and not final, so it has to be assigned before the first fetch; otherwise the first
     * https.x(...) call throws NullPointerException before any request exists. Reassigning it
     * changes only calls created afterwards, because a Call already returned was built by the
     * proxy that was current when it was made.
     */
    public static SKAPIHttps https;


    /**
     * Dispatches on the runtime type of request with one instanceof chain and returns the chosen
     * wrapper's Call as a raw Call, so callers lose the response type. The first matching branch
     * wins: if one request type extended another that is tested earlier, it would be routed to the
     * earlier type's method. A new request type therefore needs both its own wrapper and its own
     * branch here. A null request fails every instanceof test and falls through to null, as does
     * any type not listed, so nothing is sent and the listener is never called.
     */
    @SuppressWarnings("unchecked")
    public static Call fetch(IAPIObject request, FetchResultListener listener) {
        if (request instanceof AwardInstantBonusRequestV2) {
            // Example: an AwardInstantBonusRequestV2 passes this first test and goes straight to
            // awardInstantBonusV2, which POSTs it as the body; no later branch is examined for it.
            return awardInstantBonusV2((AwardInstantBonusRequestV2)request, listener);
        } else if (request instanceof SKAPI.AggregateDealsListRequest) {
            // These three request types are nested in SKAPI rather than imported from the skapi
            // package, but they are dispatched the same way as the rest; their wrappers sit
            // further down, next to getActiveBlinkPelmeDorMerchantNames.
            return aggregateDealsList((SKAPI.AggregateDealsListRequest)request, listener);
        } else if (request instanceof SKAPI.DealsListV2Request) {
            return dealsListV2((SKAPI.DealsListV2Request)request, listener);
        } else if (request instanceof SKAPI.GetSavedItemsRequest) {
            return getSavedItems((SKAPI.GetSavedItemsRequest)request, listener);
        } else if (request instanceof BatchRequest) {
            // A BatchRequest is forwarded as a single call; fetch does not look inside it, so
            // anything it holds goes out in one POST and comes back as one BatchResponse.
            return batch((BatchRequest)request, listener);
        } else if (request instanceof BuyAndCollectDeleteCardRequest) {
            return buyAndCollectDeleteCard((BuyAndCollectDeleteCardRequest)request, listener);
        } else if (request instanceof BuyAndCollectNativeEnrollRequest) {
            return buyAndCollectNativeEnroll((BuyAndCollectNativeEnrollRequest)request, listener);
        } else if (request instanceof BuyAndCollectProgramsListRequestV4) {
            return buyAndCollectProgramsListV4((BuyAndCollectProgramsListRequestV4)request, listener);
        } else if (request instanceof BuyAndCollectSuccessCallbackRequest) {
            return buyAndCollectSuccessCallback((BuyAndCollectSuccessCallbackRequest)request, listener);
        } else if (request instanceof ClientFlagsListRequest) {
            return clientFlagsList((ClientFlagsListRequest)request, listener);
        } else if (request instanceof CommunityRewardInfoRequest) {
            return communityRewardInfo((CommunityRewardInfoRequest)request, listener);
        } else if (request instanceof EmailVerifySendRequest) {
            return emailVerifySend((EmailVerifySendRequest)request, listener);
        } else if (request instanceof EmailVerifyValidationRequest) {
            return emailVerifyValidation((EmailVerifyValidationRequest)request, listener);
        } else if (request instanceof FirstUseConfigRequestV5) {
            return firstUseConfigV5((FirstUseConfigRequestV5)request, listener);
        } else if (request instanceof GeofencingDynamicRequest) {
            return geofencingDynamic((GeofencingDynamicRequest)request, listener);
        } else if (request instanceof GetActiveBlinkPelmeDorMerchantNamesRequest) {
            return getActiveBlinkPelmeDorMerchantNames((GetActiveBlinkPelmeDorMerchantNamesRequest)request, listener);
        } else if (request instanceof GetAllCollectionTilesRequest) {
            return getAllCollectionTiles((GetAllCollectionTilesRequest)request, listener);
        } else if (request instanceof GetBrandedStoryTilesRequest) {
            return getBrandedStoryTiles((GetBrandedStoryTilesRequest)request, listener);
        } else if (request instanceof GetBuyAndCollectRulesForLocationRequest) {
            return getBuyAndCollectRulesForLocation((GetBuyAndCollectRulesForLocationRequest)request, listener);
        } else if (request instanceof GetCPGCategoryFeedRequest) {
            return getCPGCategoryFeed((GetCPGCategoryFeedRequest)request, listener);
        } else if (request instanceof GetCPGLocationFeedRequest) {
            return getCPGLocationFeed((GetCPGLocationFeedRequest)request, listener);
        } else if (request instanceof GetCertificateRequest) {
            return getCertificate((GetCertificateRequest)request, listener);
        } else if (request instanceof GetDiscoverScreenFeedRequest) {
            return getDiscoverScreenFeed((GetDiscoverScreenFeedRequest)request, listener);
        } else if (request instanceof GetFulfilledRewardRequest) {
            return getFulfilledReward((GetFulfilledRewardRequest)request, listener);
        } else if (request instanceof GetKicksActivitiesRequest) {
            // The v1 and v2 activity requests are separate types with separate branches. They hit
            // v1 and v2 of user/get_kicks_activities, yet both wrappers return a Call typed with
            // the same GetKicksActivitiesResponse.
            return getKicksActivities((GetKicksActivitiesRequest)request, listener);
        } else if (request instanceof GetKicksActivitiesRequestV2) {
            return getKicksActivitiesV2((GetKicksActivitiesRequestV2)request, listener);
        } else if (request instanceof GetKicksActivityReceiptDetailsRequest) {
            return getKicksActivityReceiptDetails((GetKicksActivityReceiptDetailsRequest)request, listener);
        } else if (request instanceof GetListForStoreSelectorRequest) {
            return getListForStoreSelector((GetListForStoreSelectorRequest)request, listener);
        } else if (request instanceof GetLocationInformationRequest) {
            return getLocationInformation((GetLocationInformationRequest)request, listener);
        } else if (request instanceof GetLocationsRequest) {
            return getLocations((GetLocationsRequest)request, listener);
        } else if (request instanceof GetLoggingConfigsRequest) {
            return getLoggingConfigs((GetLoggingConfigsRequest)request, listener);
        } else if (request instanceof GetMapLocationRequest) {
            return getMapLocation((GetMapLocationRequest)request, listener);
        } else if (request instanceof GetNearbyCPGFeedRequest) {
            return getNearbyCPGFeed((GetNearbyCPGFeedRequest)request, listener);
        } else if (request instanceof GetNearbyChainLocationsRequest) {
            return getNearbyChainLocations((GetNearbyChainLocationsRequest)request, listener);
        } else if (request instanceof GetNearbyCheckinLocationsRequest) {
            return getNearbyCheckinLocations((GetNearbyCheckinLocationsRequest)request, listener);
        } else if (request instanceof GetNearbyLocationsForChainRequest) {
            return getNearbyLocationsForChain((GetNearbyLocationsForChainRequest)request, listener);
        } else if (request instanceof GetOfferBundleInfosRequest) {
            return getOfferBundleInfos((GetOfferBundleInfosRequest)request, listener);
        } else if (request instanceof GetOfferWebviewDeeplinkRequest) {
            return getOfferWebviewDeeplink((GetOfferWebviewDeeplinkRequest)request, listener);
        } else if (request instanceof GetOfflineDataRequest) {
            return getOfflineData((GetOfflineDataRequest)request, listener);
        } else if (request instanceof GetOfflineDataVersionsRequest) {
            return getOfflineDataVersions((GetOfflineDataVersionsRequest)request, listener);
        } else if (request instanceof GetOnlineOffersRequest) {
            return getOnlineOffers((GetOnlineOffersRequest)request, listener);
        } else if (request instanceof GetProductRequest) {
            return getProduct((GetProductRequest)request, listener);
        } else if (request instanceof GetProductScanInfosRequest) {
            return getProductScanInfos((GetProductScanInfosRequest)request, listener);
        } else if (request instanceof GetRedeemedRewardShareLinkRequest) {
            return getRedeemedRewardShareLink((GetRedeemedRewardShareLinkRequest)request, listener);
        } else if (request instanceof GetRewardsRequest) {
            return getRewards((GetRewardsRequest)request, listener);
        } else if (request instanceof GetScansForLocationRequestV2) {
            return getScansForLocationV2((GetScansForLocationRequestV2)request, listener);
        } else if (request instanceof GetSelectableReceiptScanItemsRequest) {
            return getSelectableReceiptScanItems((GetSelectableReceiptScanItemsRequest)request, listener);
        } else if (request instanceof GetSimilarProductsRequest) {
            return getSimilarProducts((GetSimilarProductsRequest)request, listener);
        } else if (request instanceof GetStoreDetailsRequest) {
            return getStoreDetails((GetStoreDetailsRequest)request, listener);
        } else if (request instanceof GetStoreListRequest) {
            return getStoreList((GetStoreListRequest)request, listener);
        } else if (request instanceof GetStoriesConfigDataRequest) {
            return getStoriesConfigData((GetStoriesConfigDataRequest)request, listener);
        } else if (request instanceof GetStoriesForLocationRequest) {
            return getStoriesForLocation((GetStoriesForLocationRequest)request, listener);
        } else if (request instanceof GetStoriesMemberDataRequest) {
            return getStoriesMemberData((GetStoriesMemberDataRequest)request, listener);
        } else if (request instanceof GetStoriesSocialDataRequest) {
            return getStoriesSocialData((GetStoriesSocialDataRequest)request, listener);
        } else if (request instanceof GetStoriesUserDataRequest) {
            return getStoriesUserData((GetStoriesUserDataRequest)request, listener);
        } else if (request instanceof GetStoryCardRequest) {
            return getStoryCard((GetStoryCardRequest)request, listener);
        } else if (request instanceof GetStoryTilesRequest) {
            return getStoryTiles((GetStoryTilesRequest)request, listener);
        } else if (request instanceof GetUserPersonalizationScreensRequest) {
            return getUserPersonalizationScreens((GetUserPersonalizationScreensRequest)request, listener);
        } else if (request instanceof ImageRecognitionProductScanRequest) {
            return imageRecognitionProductScan((ImageRecognitionProductScanRequest)request, listener);
        } else if (request instanceof LinkOrUnlinkPelmeDorEmailRequest) {
            return linkOrUnlinkPelmeDorEmail((LinkOrUnlinkPelmeDorEmailRequest)request, listener);
        } else if (request instanceof LocationsCheckinRequest) {
            return locationsCheckin((LocationsCheckinRequest)request, listener);
        } else if (request instanceof NearbyCampaignsRequest) {
            return nearbyCampaigns((NearbyCampaignsRequest)request, listener);
        } else if (request instanceof OnlineStoreKicksByCategoryRequest) {
            return onlineStoreKicksByCategory((OnlineStoreKicksByCategoryRequest)request, listener);
        } else if (request instanceof OnlineStoreVisitRequest) {
            return onlineStoreVisit((OnlineStoreVisitRequest)request, listener);
        } else if (request instanceof ProductsRecordScanErrorsRequest) {
            return productsRecordScanErrors((ProductsRecordScanErrorsRequest)request, listener);
        } else if (request instanceof ProductsScanRequestV3) {
            return productsScanV3((ProductsScanRequestV3)request, listener);
        } else if (request instanceof ProfilesInfoRequestV3) {
            return profilesInfoV3((ProfilesInfoRequestV3)request, listener);
        } else if (request instanceof ProfilesPointsRequestV2) {
            return profilesPointsV2((ProfilesPointsRequestV2)request, listener);
        } else if (request instanceof ProfilesSetPrivacyRequest) {
            return profilesSetPrivacy((ProfilesSetPrivacyRequest)request, listener);
        } else if (request instanceof ProfilesUploadPhotoRequest) {
            return profilesUploadPhoto((ProfilesUploadPhotoRequest)request, listener);
        } else if (request instanceof PullNotificationsRequest) {
            return pullNotifications((PullNotificationsRequest)request, listener);
        } else if (request instanceof RedeemPromoCodeRequest) {
            return redeemPromoCode((RedeemPromoCodeRequest)request, listener);
        } else if (request instanceof ReportMissingItemRequest) {
            return reportMissingItem((ReportMissingItemRequest)request, listener);
        } else if (request instanceof ResubscribePhoneCallsRequest) {
            return resubscribePhoneCalls((ResubscribePhoneCallsRequest)request, listener);
        } else if (request instanceof RewardListMallV2Request) {
            return rewardListMallV2((RewardListMallV2Request)request, listener);
        } else if (request instanceof RewardRedeemRequest) {
            // RewardRedeemRequest and RewardRedeemRequestV2 lead to reward/redeem under v1 and v2
            // and, unlike the activity pair, to different response types.
            return rewardRedeem((RewardRedeemRequest)request, listener);
        } else if (request instanceof RewardRedeemRequestV2) {
            return rewardRedeemV2((RewardRedeemRequestV2)request, listener);
        } else if (request instanceof RewardUpdateUsedStatusRequest) {
            // Both used-status request types end in RewardUpdateUsedStatusResponse; v1 sends
            // reward_id while v2 sends reward_entity_key, each with the used flag.
            return rewardUpdateUsedStatus((RewardUpdateUsedStatusRequest)request, listener);
        } else if (request instanceof RewardUpdateUsedStatusRequestV2) {
            return rewardUpdateUsedStatusV2((RewardUpdateUsedStatusRequestV2)request, listener);
        } else if (request instanceof SaveProductRequest) {
            return saveProduct((SaveProductRequest)request, listener);
        } else if (request instanceof SaveStoryCardRequest) {
            return saveStoryCard((SaveStoryCardRequest)request, listener);
        } else if (request instanceof SaveStoryRequest) {
            return saveStory((SaveStoryRequest)request, listener);
        } else if (request instanceof SendBestBuyQRCodeEmailRequest) {
            return sendBestBuyQRCodeEmail((SendBestBuyQRCodeEmailRequest)request, listener);
        } else if (request instanceof SubmitReceiptScanRequest) {
            return submitReceiptScan((SubmitReceiptScanRequest)request, listener);
        } else if (request instanceof UnsaveProductRequest) {
            return unsaveProduct((UnsaveProductRequest)request, listener);
        } else if (request instanceof UnsaveStoryCardRequest) {
            return unsaveStoryCard((UnsaveStoryCardRequest)request, listener);
        } else if (request instanceof UnsaveStoryRequest) {
            return unsaveStory((UnsaveStoryRequest)request, listener);
        } else if (request instanceof UpdateDataOptOutStateRequest) {
            return updateDataOptOutState((UpdateDataOptOutStateRequest)request, listener);
        } else if (request instanceof UpdatePelmeDorEmailScanTimeRequest) {
            return updatePelmeDorEmailScanTime((UpdatePelmeDorEmailScanTimeRequest)request, listener);
        } else if (request instanceof UpdateUserAccountInfoRequestV2) {
            return updateUserAccountInfoV2((UpdateUserAccountInfoRequestV2)request, listener);
        } else if (request instanceof UpdateUserPreferencesRequest) {
            return updateUserPreferences((UpdateUserPreferencesRequest)request, listener);
        } else if (request instanceof UserAppLaunchedRequest) {
            return userAppLaunched((UserAppLaunchedRequest)request, listener);
        } else if (request instanceof UserAuthCodeLoginRequest) {
            // UserAuthCodeLoginRequest and UserLoginRequest both produce a Call of
            // UserLoginResponse, but their wrappers differ in the fourth BackoffCallback argument:
            // false here, true for userLogin.
            return userAuthCodeLogin((UserAuthCodeLoginRequest)request, listener);
        } else if (request instanceof UserChangePasswordRequest) {
            return userChangePassword((UserChangePasswordRequest)request, listener);
        } else if (request instanceof UserCreateGuestRequest) {
            return userCreateGuest((UserCreateGuestRequest)request, listener);
        } else if (request instanceof UserDeleteAccountRequest) {
            return userDeleteAccount((UserDeleteAccountRequest)request, listener);
        } else if (request instanceof UserFacebookConnectRequest) {
            return userFacebookConnect((UserFacebookConnectRequest)request, listener);
        } else if (request instanceof UserGetInfoRequest) {
            return userGetInfo((UserGetInfoRequest)request, listener);
        } else if (request instanceof UserLogAcquisitionEventRequest) {
            return userLogAcquisitionEvent((UserLogAcquisitionEventRequest)request, listener);
        } else if (request instanceof UserLoginRequest) {
            return userLogin((UserLoginRequest)request, listener);
        } else if (request instanceof UserLogoutRequest) {
            return userLogout((UserLogoutRequest)request, listener);
        } else if (request instanceof UserPlacePhoneVerificationCallRequest) {
            return userPlacePhoneVerificationCall((UserPlacePhoneVerificationCallRequest)request, listener);
        } else if (request instanceof UserRegisterRequest) {
            return userRegister((UserRegisterRequest)request, listener);
        } else if (request instanceof UserResetPasswordFromClientRequest) {
            return userResetPasswordFromClient((UserResetPasswordFromClientRequest)request, listener);
        } else if (request instanceof UserResetPasswordRequest) {
            return userResetPassword((UserResetPasswordRequest)request, listener);
        } else if (request instanceof UserSelectRewardRequest) {
            return userSelectReward((UserSelectRewardRequest)request, listener);
        } else if (request instanceof UserSendPhoneVerificationRequest) {
            return userSendPhoneVerification((UserSendPhoneVerificationRequest)request, listener);
        } else if (request instanceof UserSetPushServiceTokenRequest) {
            return userSetPushServiceToken((UserSetPushServiceTokenRequest)request, listener);
        } else if (request instanceof UserUpdateRequest) {
            return userUpdate((UserUpdateRequest)request, listener);
        } else if (request instanceof UserValidateCurrentPasswordRequest) {
            return userValidateCurrentPassword((UserValidateCurrentPasswordRequest)request, listener);
        } else if (request instanceof UserValidatePhoneVerificationRequest) {
            return userValidatePhoneVerification((UserValidatePhoneVerificationRequest)request, listener);
        } else if (request instanceof UserWebRegistrationRequest) {
            // A web registration comes back as a UserRegisterResponse, the same type that
            // userRegister produces, although it is a query-parameter GET rather than a body POST.
            return userWebRegistration((UserWebRegistrationRequest)request, listener);
        } else if (request instanceof ValidateEmailAddressRequest) {
            return validateEmailAddress((ValidateEmailAddressRequest)request, listener);
        } else if (request instanceof ValidateSignupEmailRequest) {
            return validateSignupEmail((ValidateSignupEmailRequest)request, listener);
        } else if (request instanceof VideoCompletedRequest) {
            return videoCompleted((VideoCompletedRequest)request, listener);
        } else if (request instanceof WhateverCallRequest) {
            return whateverCall((WhateverCallRequest)request, listener);
        }
        // Reached for null and for every type not tested above. A
        // SKAPI.UserGooglePlusConnectRequest, for one, matches no branch, so it is sent only by
        // calling userGooglePlusConnect directly. Callers of fetch should read null as meaning
        // that no call was created or sent.
        return null;
    }

    /**
     * Every wrapper in this class follows the same five steps shown here: build the Call, build
     * the callback, fill the request's RequestHolder tag, enqueue, and return. This one POSTs the
     * request object itself as the body of v2 offers/award_instant_bonus, so every field the
     * request carries is serialized by the converter of the Retrofit instance that created https.
     */
    public static Call<AwardInstantBonusV2Response> awardInstantBonusV2(AwardInstantBonusRequestV2 request, FetchResultListener listener) {
        // Creating the Call sends nothing yet; the network request only starts at enqueue below,
        // so the steps in between can still attach data to it.
        Call<AwardInstantBonusV2Response> call = https.awardInstantBonusV2(request);
        // The third constructor argument is true here, and in this class it is true exactly for
        // the wrappers whose endpoint is a @Body POST and false for every query-parameter GET. The
        // fourth is false everywhere except userCreateGuest, userLogin, userRegister and
        // userWebRegistration. The callback receives the listener, so the listener hears about
        // this call only through it.
        RetrofitUtils.BackoffCallback<AwardInstantBonusV2Response> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        // Both RequestHolder fields are filled before this point. In Retrofit, call.request()
        // builds and keeps the raw request that enqueue then sends, so the fields land on the tag
        // that travels with this call. The casts assume that the client behind https tags each
        // request with a RequestHolder: any other tag would throw ClassCastException, and a null
        // tag would throw NullPointerException, before anything is sent.
        call.enqueue(backoffCallback);
        // enqueue returns at once and the callback fires later, so the caller gets the Call before
        // any response exists; holding it is what allows the caller to cancel the request.
        return call;
    }

    /**
     * Sends the BatchRequest unchanged as the POST body of v1 utils/batch with header Auth: 1.
     * Nothing here inspects its contents, so whatever sub-requests it holds are encoded together
     * and answered by one BatchResponse.
     */
    public static Call<BatchResponse> batch(BatchRequest request, FetchResultListener listener) {
        Call<BatchResponse> call = https.batch(request);
        RetrofitUtils.BackoffCallback<BatchResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to loyalty_programs/buy_and_collect_delete_card; there is no field
     * unpacking, so the request's field names and the converter decide what the server sees.
     */
    public static Call<BuyAndCollectDeleteCardResponse> buyAndCollectDeleteCard(BuyAndCollectDeleteCardRequest request, FetchResultListener listener) {
        Call<BuyAndCollectDeleteCardResponse> call = https.buyAndCollectDeleteCard(request);
        RetrofitUtils.BackoffCallback<BuyAndCollectDeleteCardResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to loyalty_programs/buy_and_collect_native_enroll, with the
     * body-POST flag pair (true, false) in the callback like the other body calls.
     */
    public static Call<BuyAndCollectNativeEnrollResponse> buyAndCollectNativeEnroll(BuyAndCollectNativeEnrollRequest request, FetchResultListener listener) {
        Call<BuyAndCollectNativeEnrollResponse> call = https.buyAndCollectNativeEnroll(request);
        RetrofitUtils.BackoffCallback<BuyAndCollectNativeEnrollResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * The request's fields are not used: https.buyAndCollectProgramsListV4() takes no arguments,
     * so the GET to v4 buy_and_collect_list is identical for every request instance. The request
     * only serves as the object stored in the callback and the tag.
     */
    public static Call<BuyAndCollectProgramsListV4Response> buyAndCollectProgramsListV4(BuyAndCollectProgramsListRequestV4 request, FetchResultListener listener) {
        Call<BuyAndCollectProgramsListV4Response> call = https.buyAndCollectProgramsListV4();
        RetrofitUtils.BackoffCallback<BuyAndCollectProgramsListV4Response> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * loyaltyProgramId and numCardsPreviouslyEnrolled become the loyalty_program_id and
     * num_cards_previously_enrolled query parameters of a GET. Example: 12 and 0 give
     * ?loyalty_program_id=12&num_cards_previously_enrolled=0. Retrofit omits a query parameter
     * whose value is null, so a missing id drops that parameter instead of sending an empty value.
     */
    public static Call<BuyAndCollectSuccessCallbackResponse> buyAndCollectSuccessCallback(BuyAndCollectSuccessCallbackRequest request, FetchResultListener listener) {
        Call<BuyAndCollectSuccessCallbackResponse> call = https.buyAndCollectSuccessCallback(request.loyaltyProgramId, request.numCardsPreviouslyEnrolled);
        RetrofitUtils.BackoffCallback<BuyAndCollectSuccessCallbackResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Sends only version as a query parameter. Its interface method carries no Auth header at all,
     * one of three such endpoints here, the others being geofencingDynamic and nearbyCampaigns.
     */
    public static Call<ClientFlagsListResponse> clientFlagsList(ClientFlagsListRequest request, FetchResultListener listener) {
        Call<ClientFlagsListResponse> call = https.clientFlagsList(request.version);
        RetrofitUtils.BackoffCallback<ClientFlagsListResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * scale goes out as the scale query value, for example 2.0 as ?scale=2.0; a null scale drops
     * the parameter.
     */
    public static Call<CommunityRewardInfoResponse> communityRewardInfo(CommunityRewardInfoRequest request, FetchResultListener listener) {
        Call<CommunityRewardInfoResponse> call = https.communityRewardInfo(request.scale);
        RetrofitUtils.BackoffCallback<CommunityRewardInfoResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the request as the body of v1 user/email_verify_send, one of the endpoints marked with
     * header Auth: 2 instead of Auth: 1.
     */
    public static Call<EmailVerifySendResponse> emailVerifySend(EmailVerifySendRequest request, FetchResultListener listener) {
        Call<EmailVerifySendResponse> call = https.emailVerifySend(request);
        RetrofitUtils.BackoffCallback<EmailVerifySendResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the request as the body of v1 user/email_verify, which also carries Auth: 2, the same
     * header value as emailVerifySend.
     */
    public static Call<EmailVerifyValidationResponse> emailVerifyValidation(EmailVerifyValidationRequest request, FetchResultListener listener) {
        Call<EmailVerifyValidationResponse> call = https.emailVerifyValidation(request);
        RetrofitUtils.BackoffCallback<EmailVerifyValidationResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Only templatedScreensVersion is sent, as templated_screens_version on the v5
     * first_use/config GET; any other field of the request stays on the client.
     */
    public static Call<FirstUseConfigResponseV5> firstUseConfigV5(FirstUseConfigRequestV5 request, FetchResultListener listener) {
        Call<FirstUseConfigResponseV5> call = https.firstUseConfigV5(request.templatedScreensVersion);
        RetrofitUtils.BackoffCallback<FirstUseConfigResponseV5> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Five values map by position to five query names. Example: 37.77, -122.41, 10.0, 80 and 3
     * give ?latitude=37.77&longitude=-122.41&accuracy=10.0&battery_life=80&pns_count=3. The three
     * Doubles all type-check in any order, so keep the argument order in step with the interface,
     * and note that this endpoint has no Auth header.
     */
    public static Call<GeofencingDynamicResponse> geofencingDynamic(GeofencingDynamicRequest request, FetchResultListener listener) {
        Call<GeofencingDynamicResponse> call = https.geofencingDynamic(request.latitude,request.longitude,request.accuracy,request.batteryLife,request.pnsCount);
        RetrofitUtils.BackoffCallback<GeofencingDynamicResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * The GET to scans/active_blink_pelmedor_merchant_names takes no arguments, so the request's
     * contents never reach the server; it exists for the callback and the tag.
     */
    public static Call<GetActiveBlinkPelmeDorMerchantNamesResponse> getActiveBlinkPelmeDorMerchantNames(GetActiveBlinkPelmeDorMerchantNamesRequest request, FetchResultListener listener) {
        Call<GetActiveBlinkPelmeDorMerchantNamesResponse> call = https.getActiveBlinkPelmeDorMerchantNames();
        RetrofitUtils.BackoffCallback<GetActiveBlinkPelmeDorMerchantNamesResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /** The deals near a position (AggregateDealsScreen's pages), as the endpoints table names the request. */
    public static Call<SKAPI.AggregateDealsListResponse> aggregateDealsList(SKAPI.AggregateDealsListRequest request, FetchResultListener listener) {
        // Two coordinate pairs go out, latitude/longitude and userLatitude/userLongitude, each
        // under its own query name. All four are Double, so swapping the pairs would still compile
        // while sending the wrong values. A null previousPageKey omits previous_page_key, which is
        // how a first-page request differs on the wire from a later one.
        Call<SKAPI.AggregateDealsListResponse> call = https.aggregateDealsList(request.latitude, request.longitude, request.previousPageKey,
                request.userLatitude, request.userLongitude);
        RetrofitUtils.BackoffCallback<SKAPI.AggregateDealsListResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /** One store's deals (DealsForLocationScreen's pages), as the endpoints table names the request. */
    public static Call<SKAPI.DealsListV2Response> dealsListV2(SKAPI.DealsListV2Request request, FetchResultListener listener) {
        // locationId and previousPageKey become location_id and previous_page_key on the v2
        // deals/deals_list GET; a null page key simply drops that parameter.
        Call<SKAPI.DealsListV2Response> call = https.dealsListV2(request.locationId, request.previousPageKey);
        RetrofitUtils.BackoffCallback<SKAPI.DealsListV2Response> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /** A user's saved items (the saves' likes tab), as the endpoints table names the request. */
    public static Call<SKAPI.GetSavedItemsResponse> getSavedItems(SKAPI.GetSavedItemsRequest request, FetchResultListener listener) {
        // Three Strings, targetUserId, chainId and previousPageKey, go out by position as
        // target_user_id, chain_id and previous_page_key. Because all three share one type,
        // reordering them here would compile and silently swap their meaning.
        Call<SKAPI.GetSavedItemsResponse> call = https.getSavedItems(request.targetUserId, request.chainId, request.previousPageKey);
        RetrofitUtils.BackoffCallback<SKAPI.GetSavedItemsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Sends target_user_id and previous_page_key to offers/get_all_collection_tiles; both are
     * Strings, so their order against the interface must be kept by hand.
     */
    public static Call<GetAllCollectionTilesResponse> getAllCollectionTiles(GetAllCollectionTilesRequest request, FetchResultListener listener) {
        Call<GetAllCollectionTilesResponse> call = https.getAllCollectionTiles(request.targetUserId,request.previousPageKey);
        RetrofitUtils.BackoffCallback<GetAllCollectionTilesResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Only storyCacheKey is sent, as story_cache_key; unlike getStoryTiles, there is no paging or
     * page size here.
     */
    public static Call<GetBrandedStoryTilesResponse> getBrandedStoryTiles(GetBrandedStoryTilesRequest request, FetchResultListener listener) {
        Call<GetBrandedStoryTilesResponse> call = https.getBrandedStoryTiles(request.storyCacheKey);
        RetrofitUtils.BackoffCallback<GetBrandedStoryTilesResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * locationId and chainId become location_id and chain_id on
     * loyalty_programs/get_buy_and_collect_rules_for_location; either may be null, in which case
     * its parameter is left out.
     */
    public static Call<GetBuyAndCollectRulesForLocationResponse> getBuyAndCollectRulesForLocation(GetBuyAndCollectRulesForLocationRequest request, FetchResultListener listener) {
        Call<GetBuyAndCollectRulesForLocationResponse> call = https.getBuyAndCollectRulesForLocation(request.locationId,request.chainId);
        RetrofitUtils.BackoffCallback<GetBuyAndCollectRulesForLocationResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * locationIds is turned into a single String by GsonUtils.toJson before it reaches the
     * interface, which takes one String for location_ids. A list of two ids therefore travels as
     * one location_ids value rather than as two repeated parameters, and the server has to parse
     * that text.
     */
    public static Call<GetCPGCategoryFeedResponse> getCPGCategoryFeed(GetCPGCategoryFeedRequest request, FetchResultListener listener) {
        Call<GetCPGCategoryFeedResponse> call = https.getCPGCategoryFeed(request.productHierarchyId,request.latitude,request.longitude,GsonUtils.toJson(request.locationIds),request.includeNonCpg);
        RetrofitUtils.BackoffCallback<GetCPGCategoryFeedResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Six values map by position to location_id, chain_id, latitude, longitude, include_non_cpg
     * and enable_header_sklink. The two Strings and the two Booleans are each interchangeable to
     * the compiler, so their order has to match the interface exactly.
     */
    public static Call<GetCPGLocationFeedResponse> getCPGLocationFeed(GetCPGLocationFeedRequest request, FetchResultListener listener) {
        Call<GetCPGLocationFeedResponse> call = https.getCPGLocationFeed(request.locationId,request.chainId,request.latitude,request.longitude,request.includeNonCpg,request.enableHeaderSklink);
        RetrofitUtils.BackoffCallback<GetCPGLocationFeedResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * cacheKeys is serialized by GsonUtils.toJson into one cache_keys query String, the same
     * encoding the three getStories*Data wrappers use for their keys.
     */
    public static Call<GetCertificateResponse> getCertificate(GetCertificateRequest request, FetchResultListener listener) {
        Call<GetCertificateResponse> call = https.getCertificate(GsonUtils.toJson(request.cacheKeys));
        RetrofitUtils.BackoffCallback<GetCertificateResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Sends only latitude and longitude to offers/get_discover_screen_feed; null coordinates drop
     * their parameters rather than sending zero.
     */
    public static Call<GetDiscoverScreenFeedResponse> getDiscoverScreenFeed(GetDiscoverScreenFeedRequest request, FetchResultListener listener) {
        Call<GetDiscoverScreenFeedResponse> call = https.getDiscoverScreenFeed(request.latitude,request.longitude);
        RetrofitUtils.BackoffCallback<GetDiscoverScreenFeedResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * entityKey and allowUnfulfilledReward become entity_key and allow_unfulfilled_reward. A
     * Boolean query value is written as true or false, and a null one omits the parameter.
     */
    public static Call<GetFulfilledRewardResponse> getFulfilledReward(GetFulfilledRewardRequest request, FetchResultListener listener) {
        Call<GetFulfilledRewardResponse> call = https.getFulfilledReward(request.entityKey,request.allowUnfulfilledReward);
        RetrofitUtils.BackoffCallback<GetFulfilledRewardResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Pages through v1 user/get_kicks_activities using previousPageKey alone; a null key omits
     * previous_page_key.
     */
    public static Call<GetKicksActivitiesResponse> getKicksActivities(GetKicksActivitiesRequest request, FetchResultListener listener) {
        Call<GetKicksActivitiesResponse> call = https.getKicksActivities(request.previousPageKey);
        RetrofitUtils.BackoffCallback<GetKicksActivitiesResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Same single parameter as getKicksActivities but sent to the v2 path, while the Call is typed
     * with the same GetKicksActivitiesResponse.
     */
    public static Call<GetKicksActivitiesResponse> getKicksActivitiesV2(GetKicksActivitiesRequestV2 request, FetchResultListener listener) {
        Call<GetKicksActivitiesResponse> call = https.getKicksActivitiesV2(request.previousPageKey);
        RetrofitUtils.BackoffCallback<GetKicksActivitiesResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * receiptId becomes receipt_id, written as a decimal Long; for example 1234 gives
     * ?receipt_id=1234.
     */
    public static Call<GetKicksActivityReceiptDetailsResponse> getKicksActivityReceiptDetails(GetKicksActivityReceiptDetailsRequest request, FetchResultListener listener) {
        Call<GetKicksActivityReceiptDetailsResponse> call = https.getKicksActivityReceiptDetails(request.receiptId);
        RetrofitUtils.BackoffCallback<GetKicksActivityReceiptDetailsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * latitude, longitude and previousPageKey go to scans/get_list_for_store_selector; the first
     * page sends no previous_page_key.
     */
    public static Call<GetListForStoreSelectorResponse> getListForStoreSelector(GetListForStoreSelectorRequest request, FetchResultListener listener) {
        Call<GetListForStoreSelectorResponse> call = https.getListForStoreSelector(request.latitude,request.longitude,request.previousPageKey);
        RetrofitUtils.BackoffCallback<GetListForStoreSelectorResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * storeType is the only parameter, sent as store_type in its decimal Integer form.
     */
    public static Call<GetLocationInformationResponse> getLocationInformation(GetLocationInformationRequest request, FetchResultListener listener) {
        Call<GetLocationInformationResponse> call = https.getLocationInformation(request.storeType);
        RetrofitUtils.BackoffCallback<GetLocationInformationResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * locationIds is encoded into one String by GsonUtils.toJson and sent as the single
     * location_ids parameter of locations/get_locations.
     */
    public static Call<GetLocationsResponse> getLocations(GetLocationsRequest request, FetchResultListener listener) {
        Call<GetLocationsResponse> call = https.getLocations(GsonUtils.toJson(request.locationIds));
        RetrofitUtils.BackoffCallback<GetLocationsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * The GET to logging_config/get_logging_configs has no parameters, so the request object is
     * used only for the callback and the tag.
     */
    public static Call<GetLoggingConfigsResponse> getLoggingConfigs(GetLoggingConfigsRequest request, FetchResultListener listener) {
        Call<GetLoggingConfigsResponse> call = https.getLoggingConfigs();
        RetrofitUtils.BackoffCallback<GetLoggingConfigsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Five values map by position to location_id, district_id, chain_id, user_latitude and
     * user_longitude. Three are Strings and two are Doubles, so a reordering within either group
     * would compile and send swapped values.
     */
    public static Call<GetMapLocationResponse> getMapLocation(GetMapLocationRequest request, FetchResultListener listener) {
        Call<GetMapLocationResponse> call = https.getMapLocation(request.locationId,request.districtId,request.chainId,request.userLatitude,request.userLongitude);
        RetrofitUtils.BackoffCallback<GetMapLocationResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * locationIds goes through GsonUtils.toJson into one location_ids String, while the other five
     * fields go out as-is. Their order is latitude, longitude, location_ids, is_first_visit,
     * category_id, include_non_cpg_separately.
     */
    public static Call<GetNearbyCPGFeedResponse> getNearbyCPGFeed(GetNearbyCPGFeedRequest request, FetchResultListener listener) {
        Call<GetNearbyCPGFeedResponse> call = https.getNearbyCPGFeed(request.latitude,request.longitude,GsonUtils.toJson(request.locationIds),request.isFirstVisit,request.categoryId,request.includeNonCpgSeparately);
        RetrofitUtils.BackoffCallback<GetNearbyCPGFeedResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Only latitude and longitude are sent, to locations/get_nearby_chain_locations.
     */
    public static Call<GetNearbyChainLocationsResponse> getNearbyChainLocations(GetNearbyChainLocationsRequest request, FetchResultListener listener) {
        Call<GetNearbyChainLocationsResponse> call = https.getNearbyChainLocations(request.latitude,request.longitude);
        RetrofitUtils.BackoffCallback<GetNearbyChainLocationsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Seven values map by position to checkin_type, latitude, longitude, f_status, accuracy,
     * coord_timestamp and add. coordTimestamp is the only Long and goes out as a decimal number,
     * and any null value drops its parameter.
     */
    public static Call<GetNearbyCheckinLocationsResponse> getNearbyCheckinLocations(GetNearbyCheckinLocationsRequest request, FetchResultListener listener) {
        Call<GetNearbyCheckinLocationsResponse> call = https.getNearbyCheckinLocations(request.checkinType,request.latitude,request.longitude,request.fStatus,request.accuracy,request.coordTimestamp,request.add);
        RetrofitUtils.BackoffCallback<GetNearbyCheckinLocationsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * chainId, latitude and longitude become chain_id, latitude and longitude on
     * locations/get_nearby_locations_for_chain.
     */
    public static Call<GetNearbyLocationsForChainResponse> getNearbyLocationsForChain(GetNearbyLocationsForChainRequest request, FetchResultListener listener) {
        Call<GetNearbyLocationsForChainResponse> call = https.getNearbyLocationsForChain(request.chainId,request.latitude,request.longitude);
        RetrofitUtils.BackoffCallback<GetNearbyLocationsForChainResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * offerBundleIds is encoded by GsonUtils.toJson into the single offer_bundle_ids query String.
     */
    public static Call<GetOfferBundleInfosResponse> getOfferBundleInfos(GetOfferBundleInfosRequest request, FetchResultListener listener) {
        Call<GetOfferBundleInfosResponse> call = https.getOfferBundleInfos(GsonUtils.toJson(request.offerBundleIds));
        RetrofitUtils.BackoffCallback<GetOfferBundleInfosResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * offerId is the only value sent, as offer_id on offers/get_offer_webview_deeplink.
     */
    public static Call<GetOfferWebviewDeeplinkResponse> getOfferWebviewDeeplink(GetOfferWebviewDeeplinkRequest request, FetchResultListener listener) {
        Call<GetOfferWebviewDeeplinkResponse> call = https.getOfferWebviewDeeplink(request.offerId);
        RetrofitUtils.BackoffCallback<GetOfferWebviewDeeplinkResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * dataCategory goes out as an Integer and entityKeysToFetch as one String produced by
     * GsonUtils.toJson, under data_category and entity_keys_to_fetch.
     */
    public static Call<GetOfflineDataResponse> getOfflineData(GetOfflineDataRequest request, FetchResultListener listener) {
        Call<GetOfflineDataResponse> call = https.getOfflineData(request.dataCategory,GsonUtils.toJson(request.entityKeysToFetch));
        RetrofitUtils.BackoffCallback<GetOfflineDataResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * dataCategories is encoded by GsonUtils.toJson into the data_categories String. The
     * coordinates here use the short names lat and lng, not latitude and longitude as most
     * location calls do.
     */
    public static Call<GetOfflineDataVersionsResponse> getOfflineDataVersions(GetOfflineDataVersionsRequest request, FetchResultListener listener) {
        Call<GetOfflineDataVersionsResponse> call = https.getOfflineDataVersions(GsonUtils.toJson(request.dataCategories),request.lat,request.lng);
        RetrofitUtils.BackoffCallback<GetOfflineDataVersionsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * chainId and previousPageKey page through offers/get_online_offers; a null key omits
     * previous_page_key.
     */
    public static Call<GetOnlineOffersResponse> getOnlineOffers(GetOnlineOffersRequest request, FetchResultListener listener) {
        Call<GetOnlineOffersResponse> call = https.getOnlineOffers(request.chainId,request.previousPageKey);
        RetrofitUtils.BackoffCallback<GetOnlineOffersResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * productId, chainId, latitude and longitude go to v2 products/get_product in that order.
     */
    public static Call<GetProductResponse> getProduct(GetProductRequest request, FetchResultListener listener) {
        Call<GetProductResponse> call = https.getProduct(request.productId,request.chainId,request.latitude,request.longitude);
        RetrofitUtils.BackoffCallback<GetProductResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Unlike the other get* wrappers, this one POSTs the whole request as the body of
     * scans/get_product_scan_infos, which is why its callback gets true as the third argument.
     */
    public static Call<GetProductScanInfosResponse> getProductScanInfos(GetProductScanInfosRequest request, FetchResultListener listener) {
        Call<GetProductScanInfosResponse> call = https.getProductScanInfos(request);
        RetrofitUtils.BackoffCallback<GetProductScanInfosResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * entityKey is the only value sent, as entity_key on reward/get_redeemed_reward_share_link.
     */
    public static Call<GetRedeemedRewardShareLinkResponse> getRedeemedRewardShareLink(GetRedeemedRewardShareLinkRequest request, FetchResultListener listener) {
        Call<GetRedeemedRewardShareLinkResponse> call = https.getRedeemedRewardShareLink(request.entityKey);
        RetrofitUtils.BackoffCallback<GetRedeemedRewardShareLinkResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Six values map by position to used, page_size, previous_page_key, last_reward_id,
     * client_entity_keys and chain_id. clientEntityKeys is encoded by GsonUtils.toJson into one
     * String first. Four of the six are Strings, so their relative order has to match the
     * interface exactly.
     */
    public static Call<GetRewardsResponse> getRewards(GetRewardsRequest request, FetchResultListener listener) {
        Call<GetRewardsResponse> call = https.getRewards(request.used,request.pageSize,request.previousPageKey,request.lastRewardId,GsonUtils.toJson(request.clientEntityKeys),request.chainId);
        RetrofitUtils.BackoffCallback<GetRewardsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Sends location_id, chain_id, product_family_id, latitude and longitude to v2
     * offers/get_scans_for_location; the three String ids would compile in any order.
     */
    public static Call<GetScansForLocationV2Response> getScansForLocationV2(GetScansForLocationRequestV2 request, FetchResultListener listener) {
        Call<GetScansForLocationV2Response> call = https.getScansForLocationV2(request.locationId,request.chainId,request.productFamilyId,request.latitude,request.longitude);
        RetrofitUtils.BackoffCallback<GetScansForLocationV2Response> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Sends location_id, previous_page_key, chain_id, latitude and longitude. The page key sits
     * second here, between the two ids, so this order differs from the related calls and is easy
     * to get wrong when editing.
     */
    public static Call<GetSelectableReceiptScanItemsResponse> getSelectableReceiptScanItems(GetSelectableReceiptScanItemsRequest request, FetchResultListener listener) {
        Call<GetSelectableReceiptScanItemsResponse> call = https.getSelectableReceiptScanItems(request.locationId,request.previousPageKey,request.chainId,request.latitude,request.longitude);
        RetrofitUtils.BackoffCallback<GetSelectableReceiptScanItemsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Sends product_id, previous_page_key, latitude, longitude and chain_id to v2
     * products/get_similar_products; chain_id comes last here, unlike in getProduct.
     */
    public static Call<GetSimilarProductsResponse> getSimilarProducts(GetSimilarProductsRequest request, FetchResultListener listener) {
        Call<GetSimilarProductsResponse> call = https.getSimilarProducts(request.productId,request.previousPageKey,request.latitude,request.longitude,request.chainId);
        RetrofitUtils.BackoffCallback<GetSimilarProductsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * unlockedDeptMsgConfigIds is encoded by GsonUtils.toJson into one
     * unlocked_dept_msg_config_ids String. forOnlineStore is a Boolean sent as true or false, and
     * omitted when null.
     */
    public static Call<GetStoreDetailsResponse> getStoreDetails(GetStoreDetailsRequest request, FetchResultListener listener) {
        Call<GetStoreDetailsResponse> call = https.getStoreDetails(request.locationId,request.latitude,request.longitude,GsonUtils.toJson(request.unlockedDeptMsgConfigIds),request.chainId,request.forOnlineStore);
        RetrofitUtils.BackoffCallback<GetStoreDetailsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Twelve values map by position to the twelve query names of locations/get_store_list. Several
     * share a type: four Doubles, four Integers and two Strings. Swapping two Integers such as
     * videoPlayerWidth and videoPlayerHeight would still compile, so keep this argument list
     * aligned with the interface one for one.
     */
    public static Call<GetStoreListResponse> getStoreList(GetStoreListRequest request, FetchResultListener listener) {
        Call<GetStoreListResponse> call = https.getStoreList(request.latitude,request.longitude,request.previousPageKey,request.userLatitude,request.userLongitude,request.filterType,request.targetType,request.isOnlineStore,request.advertisingId,request.videoViewDelay,request.videoPlayerWidth,request.videoPlayerHeight);
        RetrofitUtils.BackoffCallback<GetStoreListResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * cacheKeys is encoded by GsonUtils.toJson into the single cache_keys String, like in
     * getCertificate and the other getStories*Data calls.
     */
    public static Call<GetStoriesConfigDataResponse> getStoriesConfigData(GetStoriesConfigDataRequest request, FetchResultListener listener) {
        Call<GetStoriesConfigDataResponse> call = https.getStoriesConfigData(GsonUtils.toJson(request.cacheKeys));
        RetrofitUtils.BackoffCallback<GetStoriesConfigDataResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * locationId, previousPageKey and chainId go to offers/get_stories_for_location in that order;
     * all three are Strings.
     */
    public static Call<GetStoriesForLocationResponse> getStoriesForLocation(GetStoriesForLocationRequest request, FetchResultListener listener) {
        Call<GetStoriesForLocationResponse> call = https.getStoriesForLocation(request.locationId,request.previousPageKey,request.chainId);
        RetrofitUtils.BackoffCallback<GetStoriesForLocationResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Same cache_keys encoding as getStoriesConfigData, sent to offers/get_stories_member_data.
     */
    public static Call<GetStoriesMemberDataResponse> getStoriesMemberData(GetStoriesMemberDataRequest request, FetchResultListener listener) {
        Call<GetStoriesMemberDataResponse> call = https.getStoriesMemberData(GsonUtils.toJson(request.cacheKeys));
        RetrofitUtils.BackoffCallback<GetStoriesMemberDataResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Same cache_keys encoding as getStoriesConfigData, sent to offers/get_stories_social_data.
     */
    public static Call<GetStoriesSocialDataResponse> getStoriesSocialData(GetStoriesSocialDataRequest request, FetchResultListener listener) {
        Call<GetStoriesSocialDataResponse> call = https.getStoriesSocialData(GsonUtils.toJson(request.cacheKeys));
        RetrofitUtils.BackoffCallback<GetStoriesSocialDataResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Same cache_keys encoding as getStoriesConfigData, sent to offers/get_stories_user_data.
     */
    public static Call<GetStoriesUserDataResponse> getStoriesUserData(GetStoriesUserDataRequest request, FetchResultListener listener) {
        Call<GetStoriesUserDataResponse> call = https.getStoriesUserData(GsonUtils.toJson(request.cacheKeys));
        RetrofitUtils.BackoffCallback<GetStoriesUserDataResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * storyCardId is the only value sent, as story_card_id on offers/get_story_card.
     */
    public static Call<GetStoryCardResponse> getStoryCard(GetStoryCardRequest request, FetchResultListener listener) {
        Call<GetStoryCardResponse> call = https.getStoryCard(request.storyCardId);
        RetrofitUtils.BackoffCallback<GetStoryCardResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * storyCacheKey, pageSize and previousPageKey become story_cache_key, page_size and
     * previous_page_key; a null pageSize omits page_size.
     */
    public static Call<GetStoryTilesResponse> getStoryTiles(GetStoryTilesRequest request, FetchResultListener listener) {
        Call<GetStoryTilesResponse> call = https.getStoryTiles(request.storyCacheKey,request.pageSize,request.previousPageKey);
        RetrofitUtils.BackoffCallback<GetStoryTilesResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/get_user_personalization_screens, so it uses the
     * body-POST flag pair (true, false).
     */
    public static Call<GetUserPersonalizationScreensResponse> getUserPersonalizationScreens(GetUserPersonalizationScreensRequest request, FetchResultListener listener) {
        Call<GetUserPersonalizationScreensResponse> call = https.getUserPersonalizationScreens(request);
        RetrofitUtils.BackoffCallback<GetUserPersonalizationScreensResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to products/image_recognition_scan; whatever image data the request
     * holds is encoded into that single body by the converter.
     */
    public static Call<ImageRecognitionProductScanResponse> imageRecognitionProductScan(ImageRecognitionProductScanRequest request, FetchResultListener listener) {
        Call<ImageRecognitionProductScanResponse> call = https.imageRecognitionProductScan(request);
        RetrofitUtils.BackoffCallback<ImageRecognitionProductScanResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to the path user/link_or_unlink_e_receipt_email, which does not
     * follow the method's name. Search by that path, not by the method name, when matching it
     * against server routes.
     */
    public static Call<LinkOrUnlinkPelmeDorEmailResponse> linkOrUnlinkPelmeDorEmail(LinkOrUnlinkPelmeDorEmailRequest request, FetchResultListener listener) {
        Call<LinkOrUnlinkPelmeDorEmailResponse> call = https.linkOrUnlinkPelmeDorEmail(request);
        RetrofitUtils.BackoffCallback<LinkOrUnlinkPelmeDorEmailResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of locations/checkin with header Auth: 1.
     */
    public static Call<LocationsCheckinResponse> locationsCheckin(LocationsCheckinRequest request, FetchResultListener listener) {
        Call<LocationsCheckinResponse> call = https.locationsCheckin(request);
        RetrofitUtils.BackoffCallback<LocationsCheckinResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Sends latitude and longitude to v2 campaigns/nearby_campaigns, whose interface method
     * carries no Auth header, one of three in this interface.
     */
    public static Call<NearbyCampaignsResponse> nearbyCampaigns(NearbyCampaignsRequest request, FetchResultListener listener) {
        Call<NearbyCampaignsResponse> call = https.nearbyCampaigns(request.latitude,request.longitude);
        RetrofitUtils.BackoffCallback<NearbyCampaignsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * chainId is the only value sent, as chain_id on locations/online_store_kicks_by_category.
     */
    public static Call<OnlineStoreKicksByCategoryResponse> onlineStoreKicksByCategory(OnlineStoreKicksByCategoryRequest request, FetchResultListener listener) {
        Call<OnlineStoreKicksByCategoryResponse> call = https.onlineStoreKicksByCategory(request.chainId);
        RetrofitUtils.BackoffCallback<OnlineStoreKicksByCategoryResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * chainId, productFamilyId and retailerCategoryId become chain_id, product_family_id and
     * retailer_category_id; all are Strings, so their order matters.
     */
    public static Call<OnlineStoreVisitResponse> onlineStoreVisit(OnlineStoreVisitRequest request, FetchResultListener listener) {
        Call<OnlineStoreVisitResponse> call = https.onlineStoreVisit(request.chainId,request.productFamilyId,request.retailerCategoryId);
        RetrofitUtils.BackoffCallback<OnlineStoreVisitResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to products/record_scan_errors with the body-POST flag pair (true,
     * false).
     */
    public static Call<ProductsRecordScanErrorsResponse> productsRecordScanErrors(ProductsRecordScanErrorsRequest request, FetchResultListener listener) {
        Call<ProductsRecordScanErrorsResponse> call = https.productsRecordScanErrors(request);
        RetrofitUtils.BackoffCallback<ProductsRecordScanErrorsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Named for v3 and posting to v3 products/scan, but the Call it returns is typed with
     * ProductsScanV2Response, so callers read a V2 response class for a V3 request.
     */
    public static Call<ProductsScanV2Response> productsScanV3(ProductsScanRequestV3 request, FetchResultListener listener) {
        Call<ProductsScanV2Response> call = https.productsScanV3(request);
        RetrofitUtils.BackoffCallback<ProductsScanV2Response> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * friendUserId and scale become friend_user_id and scale on v3 profiles/info; a null
     * friendUserId omits that parameter.
     */
    public static Call<ProfilesInfoV3Response> profilesInfoV3(ProfilesInfoRequestV3 request, FetchResultListener listener) {
        Call<ProfilesInfoV3Response> call = https.profilesInfoV3(request.friendUserId,request.scale);
        RetrofitUtils.BackoffCallback<ProfilesInfoV3Response> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * The GET to v2 profiles/points takes no arguments, so every instance of the request produces
     * the same HTTP request.
     */
    public static Call<ProfilesPointsV2Response> profilesPointsV2(ProfilesPointsRequestV2 request, FetchResultListener listener) {
        Call<ProfilesPointsV2Response> call = https.profilesPointsV2();
        RetrofitUtils.BackoffCallback<ProfilesPointsV2Response> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Three Booleans map by position to is_private, crash_reporting_disabled and
     * de_email_subscription_enabled on a GET. Swapping any two would compile, and each null value
     * drops its parameter instead of sending false.
     */
    public static Call<ProfilesSetPrivacyResponse> profilesSetPrivacy(ProfilesSetPrivacyRequest request, FetchResultListener listener) {
        Call<ProfilesSetPrivacyResponse> call = https.profilesSetPrivacy(request.isPrivate,request.crashReportingDisabled,request.deEmailSubscriptionEnabled);
        RetrofitUtils.BackoffCallback<ProfilesSetPrivacyResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of profiles/upload_photo, so any photo data the request
     * carries is encoded by the converter into that body.
     */
    public static Call<ProfilesUploadPhotoResponse> profilesUploadPhoto(ProfilesUploadPhotoRequest request, FetchResultListener listener) {
        Call<ProfilesUploadPhotoResponse> call = https.profilesUploadPhoto(request);
        RetrofitUtils.BackoffCallback<ProfilesUploadPhotoResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Six values map to client_timestamp, current_version, lat, lng, accuracy and
     * timezone_in_seconds_from_utc. The two Longs come first, and the timezone is an Integer count
     * of seconds, for example -18000 for an offset of five hours behind UTC.
     */
    public static Call<PullNotificationsResponse> pullNotifications(PullNotificationsRequest request, FetchResultListener listener) {
        Call<PullNotificationsResponse> call = https.pullNotifications(request.clientTimestamp,request.currentVersion,request.lat,request.lng,request.accuracy,request.timezoneInSecondsFromUtc);
        RetrofitUtils.BackoffCallback<PullNotificationsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of promo_code/redeem_promo_code with header Auth: 1.
     */
    public static Call<RedeemPromoCodeResponse> redeemPromoCode(RedeemPromoCodeRequest request, FetchResultListener listener) {
        Call<RedeemPromoCodeResponse> call = https.redeemPromoCode(request);
        RetrofitUtils.BackoffCallback<RedeemPromoCodeResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of products/report_missing_item.
     */
    public static Call<ReportMissingItemResponse> reportMissingItem(ReportMissingItemRequest request, FetchResultListener listener) {
        Call<ReportMissingItemResponse> call = https.reportMissingItem(request);
        RetrofitUtils.BackoffCallback<ReportMissingItemResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of phone_call/resubscribe_phone.
     */
    public static Call<ResubscribePhoneCallsResponse> resubscribePhoneCalls(ResubscribePhoneCallsRequest request, FetchResultListener listener) {
        Call<ResubscribePhoneCallsResponse> call = https.resubscribePhoneCalls(request);
        RetrofitUtils.BackoffCallback<ResubscribePhoneCallsResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * rewardMallItemIds and rewardHashes are each encoded by GsonUtils.toJson into one String,
     * followed by scale. The method is named V2 but the path is v3 reward/list_mall.
     */
    public static Call<RewardListMallV2Response> rewardListMallV2(RewardListMallV2Request request, FetchResultListener listener) {
        Call<RewardListMallV2Response> call = https.rewardListMallV2(GsonUtils.toJson(request.rewardMallItemIds),GsonUtils.toJson(request.rewardHashes),request.scale);
        RetrofitUtils.BackoffCallback<RewardListMallV2Response> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of v1 reward/redeem; the V2 variant below posts to v2
     * and returns a different response type.
     */
    public static Call<RewardRedeemResponse> rewardRedeem(RewardRedeemRequest request, FetchResultListener listener) {
        Call<RewardRedeemResponse> call = https.rewardRedeem(request);
        RetrofitUtils.BackoffCallback<RewardRedeemResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of v2 reward/redeem, returning a RewardRedeemResponseV2.
     */
    public static Call<RewardRedeemResponseV2> rewardRedeemV2(RewardRedeemRequestV2 request, FetchResultListener listener) {
        Call<RewardRedeemResponseV2> call = https.rewardRedeemV2(request);
        RetrofitUtils.BackoffCallback<RewardRedeemResponseV2> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * rewardId and used become reward_id and used on a v1 GET.
     */
    public static Call<RewardUpdateUsedStatusResponse> rewardUpdateUsedStatus(RewardUpdateUsedStatusRequest request, FetchResultListener listener) {
        Call<RewardUpdateUsedStatusResponse> call = https.rewardUpdateUsedStatus(request.rewardId,request.used);
        RetrofitUtils.BackoffCallback<RewardUpdateUsedStatusResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * rewardEntityKey and used become reward_entity_key and used on the v2 path, but the Call is
     * typed with the same response as v1.
     */
    public static Call<RewardUpdateUsedStatusResponse> rewardUpdateUsedStatusV2(RewardUpdateUsedStatusRequestV2 request, FetchResultListener listener) {
        Call<RewardUpdateUsedStatusResponse> call = https.rewardUpdateUsedStatusV2(request.rewardEntityKey,request.used);
        RetrofitUtils.BackoffCallback<RewardUpdateUsedStatusResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * productId is the only value sent, as product_id on a GET to products/save_product.
     */
    public static Call<SaveProductResponse> saveProduct(SaveProductRequest request, FetchResultListener listener) {
        Call<SaveProductResponse> call = https.saveProduct(request.productId);
        RetrofitUtils.BackoffCallback<SaveProductResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of offers/save_story, while saveStoryCard just below
     * sends only an id as a query parameter.
     */
    public static Call<SaveStoryResponse> saveStory(SaveStoryRequest request, FetchResultListener listener) {
        Call<SaveStoryResponse> call = https.saveStory(request);
        RetrofitUtils.BackoffCallback<SaveStoryResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * storyCardId is the only value sent, as story_card_id on a GET to offers/save_story_card.
     */
    public static Call<SaveStoryCardResponse> saveStoryCard(SaveStoryCardRequest request, FetchResultListener listener) {
        Call<SaveStoryCardResponse> call = https.saveStoryCard(request.storyCardId);
        RetrofitUtils.BackoffCallback<SaveStoryCardResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * emailAddress is sent as the email_address query parameter of a GET to
     * loyalty_programs/send_bby_qr_code_email; Retrofit URL-encodes characters such as @ in it.
     */
    public static Call<SendBestBuyQRCodeEmailResponse> sendBestBuyQRCodeEmail(SendBestBuyQRCodeEmailRequest request, FetchResultListener listener) {
        Call<SendBestBuyQRCodeEmailResponse> call = https.sendBestBuyQRCodeEmail(request.emailAddress);
        RetrofitUtils.BackoffCallback<SendBestBuyQRCodeEmailResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of scans/submit_receipt_scan with the body-POST flag
     * pair (true, false).
     */
    public static Call<SubmitReceiptScanResponse> submitReceiptScan(SubmitReceiptScanRequest request, FetchResultListener listener) {
        Call<SubmitReceiptScanResponse> call = https.submitReceiptScan(request);
        RetrofitUtils.BackoffCallback<SubmitReceiptScanResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * productId is the only value sent, as product_id on a GET to products/unsave_product, the
     * counterpart of saveProduct.
     */
    public static Call<UnsaveProductResponse> unsaveProduct(UnsaveProductRequest request, FetchResultListener listener) {
        Call<UnsaveProductResponse> call = https.unsaveProduct(request.productId);
        RetrofitUtils.BackoffCallback<UnsaveProductResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of offers/unsave_story, the counterpart of saveStory.
     */
    public static Call<UnsaveStoryResponse> unsaveStory(UnsaveStoryRequest request, FetchResultListener listener) {
        Call<UnsaveStoryResponse> call = https.unsaveStory(request);
        RetrofitUtils.BackoffCallback<UnsaveStoryResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * storyCardId is the only value sent, on a GET to offers/unsave_story_card, the counterpart of
     * saveStoryCard.
     */
    public static Call<UnsaveStoryCardResponse> unsaveStoryCard(UnsaveStoryCardRequest request, FetchResultListener listener) {
        Call<UnsaveStoryCardResponse> call = https.unsaveStoryCard(request.storyCardId);
        RetrofitUtils.BackoffCallback<UnsaveStoryCardResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/update_data_opt_out_state.
     */
    public static Call<UpdateDataOptOutStateResponse> updateDataOptOutState(UpdateDataOptOutStateRequest request, FetchResultListener listener) {
        Call<UpdateDataOptOutStateResponse> call = https.updateDataOptOutState(request);
        RetrofitUtils.BackoffCallback<UpdateDataOptOutStateResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to the path user/update_e_receipt_email_scan_time, which, as with
     * linkOrUnlinkPelmeDorEmail, is not spelled like the method name.
     */
    public static Call<UpdatePelmeDorEmailScanTimeResponse> updatePelmeDorEmailScanTime(UpdatePelmeDorEmailScanTimeRequest request, FetchResultListener listener) {
        Call<UpdatePelmeDorEmailScanTimeResponse> call = https.updatePelmeDorEmailScanTime(request);
        RetrofitUtils.BackoffCallback<UpdatePelmeDorEmailScanTimeResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of v2 user/update_user_account_info; the response type
     * carries no version suffix.
     */
    public static Call<UpdateUserAccountInfoResponse> updateUserAccountInfoV2(UpdateUserAccountInfoRequestV2 request, FetchResultListener listener) {
        Call<UpdateUserAccountInfoResponse> call = https.updateUserAccountInfoV2(request);
        RetrofitUtils.BackoffCallback<UpdateUserAccountInfoResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/update_user_preferences.
     */
    public static Call<UpdateUserPreferencesResponse> updateUserPreferences(UpdateUserPreferencesRequest request, FetchResultListener listener) {
        Call<UpdateUserPreferencesResponse> call = https.updateUserPreferences(request);
        RetrofitUtils.BackoffCallback<UpdateUserPreferencesResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Twenty values map by position to twenty query names of user/app_launched. Many share a type,
     * such as the Strings deviceId, macAddress and androidId, or the Integers fStatus, pnsSource
     * and microphonePermission. A swap among them compiles and sends wrong values, so keep the
     * order exactly as in the interface. Each null value drops its parameter.
     */
    public static Call<UserAppLaunchedResponse> userAppLaunched(UserAppLaunchedRequest request, FetchResultListener listener) {
        Call<UserAppLaunchedResponse> call = https.userAppLaunched(request.pnsInitiated,request.pnsParam,request.isFreshInstall,request.btEnabled,request.deviceId,request.macAddress,request.androidId,request.kcid,request.comp,request.fStatus,request.pnsEnabled,request.pnsSource,request.hasInstagram,request.microphonePermission,request.currentBadgeValue,request.androidBadgeDisplayType,request.supportsAppIconBadging,request.add,request.gpsPermissionStatus,request.notificationTypesEnabled);
        RetrofitUtils.BackoffCallback<UserAppLaunchedResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to user/auth_code_login with header Auth: 2 and returns a
     * UserLoginResponse. Its callback's fourth argument is false, unlike userLogin's.
     */
    public static Call<UserLoginResponse> userAuthCodeLogin(UserAuthCodeLoginRequest request, FetchResultListener listener) {
        Call<UserLoginResponse> call = https.userAuthCodeLogin(request);
        RetrofitUtils.BackoffCallback<UserLoginResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/change_password with header Auth: 1.
     */
    public static Call<UserChangePasswordResponse> userChangePassword(UserChangePasswordRequest request, FetchResultListener listener) {
        Call<UserChangePasswordResponse> call = https.userChangePassword(request);
        RetrofitUtils.BackoffCallback<UserChangePasswordResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Thirteen values map by position to thirteen query names of a GET to user/create_guest,
     * marked with Auth: 2. The callback gets (false, true): one of two query GETs, with
     * userWebRegistration, whose fourth argument is true. Several Strings sit side by side, so the
     * argument order must track the interface.
     */
    public static Call<UserCreateGuestResponse> userCreateGuest(UserCreateGuestRequest request, FetchResultListener listener) {
        Call<UserCreateGuestResponse> call = https.userCreateGuest(request.deviceId,request.deviceModel,request.lat,request.lng,request.accuracy,request.kcid,request.add,request.macAddress,request.androidId,request.comp,request.fStatus,request.simCountry,request.userSelectedCountry);
        RetrofitUtils.BackoffCallback<UserCreateGuestResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, true);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/delete_account with header Auth: 1.
     */
    public static Call<UserDeleteAccountResponse> userDeleteAccount(UserDeleteAccountRequest request, FetchResultListener listener) {
        Call<UserDeleteAccountResponse> call = https.userDeleteAccount(request);
        RetrofitUtils.BackoffCallback<UserDeleteAccountResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/fb_connect with the body-POST flag pair (true,
     * false).
     */
    public static Call<UserFacebookConnectResponse> userFacebookConnect(UserFacebookConnectRequest request, FetchResultListener listener) {
        Call<UserFacebookConnectResponse> call = https.userFacebookConnect(request);
        RetrofitUtils.BackoffCallback<UserFacebookConnectResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/gplus_connect. This wrapper has no branch in
     * fetch, so it runs only when called by name.
     */
    public static Call<SKAPI.UserGooglePlusConnectResponse> userGooglePlusConnect(SKAPI.UserGooglePlusConnectRequest request, FetchResultListener listener) {
        Call<SKAPI.UserGooglePlusConnectResponse> call = https.userGooglePlusConnect(request);
        RetrofitUtils.BackoffCallback<SKAPI.UserGooglePlusConnectResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * The GET to user/getinfo takes no arguments, so the request object matters only to the
     * callback and the tag.
     */
    public static Call<UserGetInfoResponse> userGetInfo(UserGetInfoRequest request, FetchResultListener listener) {
        Call<UserGetInfoResponse> call = https.userGetInfo();
        RetrofitUtils.BackoffCallback<UserGetInfoResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to user/log_acquisition_event with header Auth: 2, like the login
     * and reset endpoints.
     */
    public static Call<UserLogAcquisitionEventResponse> userLogAcquisitionEvent(UserLogAcquisitionEventRequest request, FetchResultListener listener) {
        Call<UserLogAcquisitionEventResponse> call = https.userLogAcquisitionEvent(request);
        RetrofitUtils.BackoffCallback<UserLogAcquisitionEventResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to user/login with header Auth: 2. Its callback gets (true, true),
     * one of only two wrappers with both flags true, the other being userRegister.
     */
    public static Call<UserLoginResponse> userLogin(UserLoginRequest request, FetchResultListener listener) {
        Call<UserLoginResponse> call = https.userLogin(request);
        RetrofitUtils.BackoffCallback<UserLoginResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, true);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * The GET to user/logout takes no arguments; the request object serves only as the callback's
     * and the tag's record.
     */
    public static Call<UserLogoutResponse> userLogout(UserLogoutRequest request, FetchResultListener listener) {
        Call<UserLogoutResponse> call = https.userLogout();
        RetrofitUtils.BackoffCallback<UserLogoutResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * The GET to user/place_phone_verification_call takes no arguments, so nothing from the
     * request reaches the server.
     */
    public static Call<UserPlacePhoneVerificationCallResponse> userPlacePhoneVerificationCall(UserPlacePhoneVerificationCallRequest request, FetchResultListener listener) {
        Call<UserPlacePhoneVerificationCallResponse> call = https.userPlacePhoneVerificationCall();
        RetrofitUtils.BackoffCallback<UserPlacePhoneVerificationCallResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to user/register. It gets the (true, true) flag pair like userLogin,
     * but its interface method carries Auth: 1 where userLogin carries Auth: 2.
     */
    public static Call<UserRegisterResponse> userRegister(UserRegisterRequest request, FetchResultListener listener) {
        Call<UserRegisterResponse> call = https.userRegister(request);
        RetrofitUtils.BackoffCallback<UserRegisterResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, true);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to user/reset_password with header Auth: 2.
     */
    public static Call<UserResetPasswordResponse> userResetPassword(UserResetPasswordRequest request, FetchResultListener listener) {
        Call<UserResetPasswordResponse> call = https.userResetPassword(request);
        RetrofitUtils.BackoffCallback<UserResetPasswordResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request to user/reset_password_from_client, also with header Auth: 2.
     */
    public static Call<UserResetPasswordFromClientResponse> userResetPasswordFromClient(UserResetPasswordFromClientRequest request, FetchResultListener listener) {
        Call<UserResetPasswordFromClientResponse> call = https.userResetPasswordFromClient(request);
        RetrofitUtils.BackoffCallback<UserResetPasswordFromClientResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * rewardMallItemId and selectedRewardDenomination become reward_mall_item_id and
     * selected_reward_denomination. The denomination is a Long written in decimal, for example 500
     * as selected_reward_denomination=500.
     */
    public static Call<UserSelectRewardResponse> userSelectReward(UserSelectRewardRequest request, FetchResultListener listener) {
        Call<UserSelectRewardResponse> call = https.userSelectReward(request.rewardMallItemId,request.selectedRewardDenomination);
        RetrofitUtils.BackoffCallback<UserSelectRewardResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * isDebugApp is the only value sent, as is_debug_app, written as true or false or omitted when
     * null.
     */
    public static Call<UserSendPhoneVerificationResponse> userSendPhoneVerification(UserSendPhoneVerificationRequest request, FetchResultListener listener) {
        Call<UserSendPhoneVerificationResponse> call = https.userSendPhoneVerification(request.isDebugApp);
        RetrofitUtils.BackoffCallback<UserSendPhoneVerificationResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Five values map to token, token_type, device_id, bundle_id and environment. tokenType and
     * environment are both Integers, so swapping them would compile but send the wrong values.
     */
    public static Call<UserSetPushServiceTokenResponse> userSetPushServiceToken(UserSetPushServiceTokenRequest request, FetchResultListener listener) {
        Call<UserSetPushServiceTokenResponse> call = https.userSetPushServiceToken(request.token,request.tokenType,request.deviceId,request.bundleId,request.environment);
        RetrofitUtils.BackoffCallback<UserSetPushServiceTokenResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/update with header Auth: 1.
     */
    public static Call<UserUpdateResponse> userUpdate(UserUpdateRequest request, FetchResultListener listener) {
        Call<UserUpdateResponse> call = https.userUpdate(request);
        RetrofitUtils.BackoffCallback<UserUpdateResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/validate_password.
     */
    public static Call<UserValidateCurrentPasswordResponse> userValidateCurrentPassword(UserValidateCurrentPasswordRequest request, FetchResultListener listener) {
        Call<UserValidateCurrentPasswordResponse> call = https.userValidateCurrentPassword(request);
        RetrofitUtils.BackoffCallback<UserValidateCurrentPasswordResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * verificationCode is the only value sent, as verification_code on
     * user/validate_phone_verification.
     */
    public static Call<UserValidatePhoneVerificationResponse> userValidatePhoneVerification(UserValidatePhoneVerificationRequest request, FetchResultListener listener) {
        Call<UserValidatePhoneVerificationResponse> call = https.userValidatePhoneVerification(request.verificationCode);
        RetrofitUtils.BackoffCallback<UserValidatePhoneVerificationResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * A query GET to user/web_registration whose Call is typed with UserRegisterResponse. The
     * callback gets (false, true) like userCreateGuest. inviteMetadata is an object, not a String,
     * so Retrofit has to turn it into query text through its string conversion.
     */
    public static Call<UserRegisterResponse> userWebRegistration(UserWebRegistrationRequest request, FetchResultListener listener) {
        Call<UserRegisterResponse> call = https.userWebRegistration(request.webRegistrationId,request.lat,request.lng,request.accuracy,request.inviteMetadata);
        RetrofitUtils.BackoffCallback<UserRegisterResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, true);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/validate_email_address.
     */
    public static Call<ValidateEmailAddressResponse> validateEmailAddress(ValidateEmailAddressRequest request, FetchResultListener listener) {
        Call<ValidateEmailAddressResponse> call = https.validateEmailAddress(request);
        RetrofitUtils.BackoffCallback<ValidateEmailAddressResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of user/validate_signup_email, a separate path from
     * validateEmailAddress.
     */
    public static Call<ValidateSignupEmailResponse> validateSignupEmail(ValidateSignupEmailRequest request, FetchResultListener listener) {
        Call<ValidateSignupEmailResponse> call = https.validateSignupEmail(request);
        RetrofitUtils.BackoffCallback<ValidateSignupEmailResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * videoId, userSpecifiedBirthdateMs and progVideoInfo become video_id,
     * user_specified_birthdate_ms and prog_video_info. The Long is written in decimal
     * milliseconds, and progVideoInfo, being an object, is converted to query text by Retrofit's
     * string conversion.
     */
    public static Call<VideoCompletedResponse> videoCompleted(VideoCompletedRequest request, FetchResultListener listener) {
        Call<VideoCompletedResponse> call = https.videoCompleted(request.videoId,request.userSpecifiedBirthdateMs,request.progVideoInfo);
        RetrofitUtils.BackoffCallback<VideoCompletedResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, false, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * POSTs the whole request as the body of whatever/call with the body-POST flag pair (true,
     * false), the last branch fetch tests.
     */
    public static Call<WhateverCallResponse> whateverCall(WhateverCallRequest request, FetchResultListener listener) {
        Call<WhateverCallResponse> call = https.whateverCall(request);
        RetrofitUtils.BackoffCallback<WhateverCallResponse> backoffCallback = new RetrofitUtils.BackoffCallback<>(request, listener, true, false);
        ((RetrofitUtils.RequestHolder)call.request().tag()).request = request;
        ((RetrofitUtils.RequestHolder)call.request().tag()).callback = backoffCallback;
        call.enqueue(backoffCallback);
        return call;
    }

    /**
     * Retrofit interface from which https is generated; each method maps one Java call to one HTTP
     * route. Every path starts with a slash, which in Retrofit resolves against the host of the
     * base URL and drops any path the base URL has. Query parameters are written in declaration
     * order, and a null value omits its parameter. The Auth header is either 1 or 2 where present
     * and is not read anywhere in this class.
     */
    public interface SKAPIHttps {
        @POST("/melmetro/v2/offers/award_instant_bonus")
        @Headers({"Auth: 1"})
        Call<AwardInstantBonusV2Response> awardInstantBonusV2(@Body AwardInstantBonusRequestV2 request);

        @POST("/melmetro/v1/utils/batch")
        @Headers({"Auth: 1"})
        Call<BatchResponse> batch(@Body BatchRequest request);

        @POST("/melmetro/v1/loyalty_programs/buy_and_collect_delete_card")
        @Headers({"Auth: 1"})
        Call<BuyAndCollectDeleteCardResponse> buyAndCollectDeleteCard(@Body BuyAndCollectDeleteCardRequest request);

        @POST("/melmetro/v1/loyalty_programs/buy_and_collect_native_enroll")
        @Headers({"Auth: 1"})
        Call<BuyAndCollectNativeEnrollResponse> buyAndCollectNativeEnroll(@Body BuyAndCollectNativeEnrollRequest request);

        @GET("/melmetro/v4/loyalty_programs/buy_and_collect_list")
        @Headers({"Auth: 1"})
        Call<BuyAndCollectProgramsListV4Response> buyAndCollectProgramsListV4();

        @GET("/melmetro/v1/loyalty_programs/buy_and_collect_success_callback")
        @Headers({"Auth: 1"})
        Call<BuyAndCollectSuccessCallbackResponse> buyAndCollectSuccessCallback(@Query("loyalty_program_id") Integer loyaltyProgramId, @Query("num_cards_previously_enrolled") Integer numCardsPreviouslyEnrolled);

        @GET("/melmetro/v1/client_flags/list")
        Call<ClientFlagsListResponse> clientFlagsList(@Query("version") String version);

        @GET("/melmetro/v1/reward/community_reward_info")
        @Headers({"Auth: 1"})
        Call<CommunityRewardInfoResponse> communityRewardInfo(@Query("scale") Double scale);

        /**
         * Auth: 2 appears on eight routes: the two email-verify calls, auth code login, create
         * guest, log acquisition event, login, and both password resets.
         */
        @POST("/melmetro/v1/user/email_verify_send")
        @Headers({"Auth: 2"})
        Call<EmailVerifySendResponse> emailVerifySend(@Body EmailVerifySendRequest request);

        @POST("/melmetro/v1/user/email_verify")
        @Headers({"Auth: 2"})
        Call<EmailVerifyValidationResponse> emailVerifyValidation(@Body EmailVerifyValidationRequest request);

        @GET("/melmetro/v5/first_use/config")
        @Headers({"Auth: 1"})
        Call<FirstUseConfigResponseV5> firstUseConfigV5(@Query("templated_screens_version") String templatedScreensVersion);

        /**
         * The second route without an Auth header. battery_life and pns_count are Integers while
         * the other three are Doubles.
         */
        @GET("/melmetro/v1/locations/geofencing_dynamic_message")
        Call<GeofencingDynamicResponse> geofencingDynamic(@Query("latitude") Double latitude,
                                                          @Query("longitude") Double longitude,
                                                          @Query("accuracy") Double accuracy,
                                                          @Query("battery_life") Integer batteryLife,
                                                          @Query("pns_count") Integer pnsCount);

        @GET("/melmetro/v1/scans/active_blink_pelmedor_merchant_names")
        @Headers({"Auth: 1"})
        Call<GetActiveBlinkPelmeDorMerchantNamesResponse> getActiveBlinkPelmeDorMerchantNames();

        @GET("/melmetro/v1/deals/aggregate_deals_list")
        @Headers({"Auth: 1"})
        Call<SKAPI.AggregateDealsListResponse> aggregateDealsList(@Query("latitude") Double latitude, @Query("longitude") Double longitude,
                                                                 @Query("previous_page_key") String previousPageKey,
                                                                 @Query("user_latitude") Double userLatitude, @Query("user_longitude") Double userLongitude);

        @GET("/melmetro/v2/deals/deals_list")
        @Headers({"Auth: 1"})
        Call<SKAPI.DealsListV2Response> dealsListV2(@Query("location_id") String locationId, @Query("previous_page_key") String previousPageKey);

        @GET("/melmetro/v1/products/get_saved_items")
        @Headers({"Auth: 1"})
        Call<SKAPI.GetSavedItemsResponse> getSavedItems(@Query("target_user_id") String targetUserId, @Query("chain_id") String chainId,
                                                        @Query("previous_page_key") String previousPageKey);

        @GET("/melmetro/v1/offers/get_all_collection_tiles")
        @Headers({"Auth: 1"})
        Call<GetAllCollectionTilesResponse> getAllCollectionTiles(@Query("target_user_id") String targetUserId, @Query("previous_page_key") String previousPageKey);

        @GET("/melmetro/v1/offers/get_branded_story_tiles")
        @Headers({"Auth: 1"})
        Call<GetBrandedStoryTilesResponse> getBrandedStoryTiles(@Query("story_cache_key") String storyCacheKey);

        @GET("/melmetro/v1/loyalty_programs/get_buy_and_collect_rules_for_location")
        @Headers({"Auth: 1"})
        Call<GetBuyAndCollectRulesForLocationResponse> getBuyAndCollectRulesForLocation(@Query("location_id") String locationId, @Query("chain_id") String chainId);

        /**
         * location_ids is declared as one String, which is why the wrappers encode their id lists
         * with GsonUtils.toJson before calling it.
         */
        @GET("/melmetro/v1/locations/get_cpg_category_feed")
        @Headers({"Auth: 1"})
        Call<GetCPGCategoryFeedResponse> getCPGCategoryFeed(@Query("product_hierarchy_id") String productHierarchyId,
                                                            @Query("latitude") Double latitude,
                                                            @Query("longitude") Double longitude,
                                                            @Query("location_ids") String locationIds,
                                                            @Query("include_non_cpg") Boolean includeNonCpg);

        @GET("/melmetro/v1/locations/get_cpg_location_feed")
        @Headers({"Auth: 1"})
        Call<GetCPGLocationFeedResponse> getCPGLocationFeed(@Query("location_id") String locationId,
                                                            @Query("chain_id") String chainId,
                                                            @Query("latitude") Double latitude,
                                                            @Query("longitude") Double longitude,
                                                            @Query("include_non_cpg") Boolean includeNonCpg,
                                                            @Query("enable_header_sklink") Boolean enableHeaderSklink);

        @GET("/melmetro/v1/certificates/get_certificate")
        @Headers({"Auth: 1"})
        Call<GetCertificateResponse> getCertificate(@Query("cache_keys") String cacheKeys);

        @GET("/melmetro/v1/offers/get_discover_screen_feed")
        @Headers({"Auth: 1"})
        Call<GetDiscoverScreenFeedResponse> getDiscoverScreenFeed(@Query("latitude") Double latitude, @Query("longitude") Double longitude);

        @GET("/melmetro/v1/reward/get_fulfilled_reward")
        @Headers({"Auth: 1"})
        Call<GetFulfilledRewardResponse> getFulfilledReward(@Query("entity_key") String entityKey, @Query("allow_unfulfilled_reward") Boolean allowUnfulfilledReward);

        /**
         * Same response type as the v2 route just below; only the version segment of the path
         * differs.
         */
        @GET("/melmetro/v1/user/get_kicks_activities")
        @Headers({"Auth: 1"})
        Call<GetKicksActivitiesResponse> getKicksActivities(@Query("previous_page_key") String previousPageKey);

        @GET("/melmetro/v2/user/get_kicks_activities")
        @Headers({"Auth: 1"})
        Call<GetKicksActivitiesResponse> getKicksActivitiesV2(@Query("previous_page_key") String previousPageKey);

        @GET("/melmetro/v1/user/get_kicks_activity_receipt_details")
        @Headers({"Auth: 1"})
        Call<GetKicksActivityReceiptDetailsResponse> getKicksActivityReceiptDetails(@Query("receipt_id") Long receiptId);

        @GET("/melmetro/v1/scans/get_list_for_store_selector")
        @Headers({"Auth: 1"})
        Call<GetListForStoreSelectorResponse> getListForStoreSelector(@Query("latitude") Double latitude,
                                                                      @Query("longitude") Double longitude,
                                                                      @Query("previous_page_key") String previousPageKey);

        @GET("/melmetro/v1/locations/get_location_information")
        @Headers({"Auth: 1"})
        Call<GetLocationInformationResponse> getLocationInformation(@Query("store_type") Integer storeType);

        @GET("/melmetro/v1/locations/get_locations")
        @Headers({"Auth: 1"})
        Call<GetLocationsResponse> getLocations(@Query("location_ids") String locationIds);

        @GET("/melmetro/v1/logging_config/get_logging_configs")
        @Headers({"Auth: 1"})
        Call<GetLoggingConfigsResponse> getLoggingConfigs();

        @GET("/melmetro/v1/locations/get_map_location")
        @Headers({"Auth: 1"})
        Call<GetMapLocationResponse> getMapLocation(@Query("location_id") String locationId,
                                                    @Query("district_id") String districtId,
                                                    @Query("chain_id") String chainId,
                                                    @Query("user_latitude") Double userLatitude,
                                                    @Query("user_longitude") Double userLongitude);

        @GET("/melmetro/v1/locations/get_nearby_cpg_feed")
        @Headers({"Auth: 1"})
        Call<GetNearbyCPGFeedResponse> getNearbyCPGFeed(@Query("latitude") Double latitude,
                                                        @Query("longitude") Double longitude,
                                                        @Query("location_ids") String locationIds,
                                                        @Query("is_first_visit") Boolean isFirstVisit,
                                                        @Query("category_id") String categoryId,
                                                        @Query("include_non_cpg_separately") Boolean includeNonCpgSeparately);

        @GET("/melmetro/v1/locations/get_nearby_chain_locations")
        @Headers({"Auth: 1"})
        Call<GetNearbyChainLocationsResponse> getNearbyChainLocations(@Query("latitude") Double latitude, @Query("longitude") Double longitude);

        @GET("/melmetro/v1/locations/get_nearby_checkin_locations")
        @Headers({"Auth: 1"})
        Call<GetNearbyCheckinLocationsResponse> getNearbyCheckinLocations(@Query("checkin_type") Integer checkinType,
                                                                          @Query("latitude") Double latitude,
                                                                          @Query("longitude") Double longitude,
                                                                          @Query("f_status") Integer fStatus,
                                                                          @Query("accuracy") Double accuracy,
                                                                          @Query("coord_timestamp") Long coordTimestamp,
                                                                          @Query("add") String add);

        @GET("/melmetro/v1/locations/get_nearby_locations_for_chain")
        @Headers({"Auth: 1"})
        Call<GetNearbyLocationsForChainResponse> getNearbyLocationsForChain(@Query("chain_id") String chainId,
                                                                            @Query("latitude") Double latitude,
                                                                            @Query("longitude") Double longitude);

        @GET("/melmetro/v1/scans/get_offer_bundle_infos")
        @Headers({"Auth: 1"})
        Call<GetOfferBundleInfosResponse> getOfferBundleInfos(@Query("offer_bundle_ids") String offerBundleIds);

        @GET("/melmetro/v1/offers/get_offer_webview_deeplink")
        @Headers({"Auth: 1"})
        Call<GetOfferWebviewDeeplinkResponse> getOfferWebviewDeeplink(@Query("offer_id") String offerId);

        @GET("/melmetro/v1/offline_data/get_offline_data")
        @Headers({"Auth: 1"})
        Call<GetOfflineDataResponse> getOfflineData(@Query("data_category") Integer dataCategory,
                                                    @Query("entity_keys_to_fetch") String entityKeysToFetch);

        @GET("/melmetro/v1/offline_data/get_offline_data_versions")
        @Headers({"Auth: 1"})
        Call<GetOfflineDataVersionsResponse> getOfflineDataVersions(@Query("data_categories") String dataCategories,
                                                                    @Query("lat") Double lat,
                                                                    @Query("lng") Double lng);

        @GET("/melmetro/v1/offers/get_online_offers")
        @Headers({"Auth: 1"})
        Call<GetOnlineOffersResponse> getOnlineOffers(@Query("chain_id") String chainId,
                                                      @Query("previous_page_key") String previousPageKey);

        @GET("/melmetro/v2/products/get_product")
        @Headers({"Auth: 1"})
        Call<GetProductResponse> getProduct(@Query("product_id") String productId,
                                            @Query("chain_id") String chainId,
                                            @Query("latitude") Double latitude,
                                            @Query("longitude") Double longitude);

        /**
         * The one get_ route that uses POST with a body rather than GET with query parameters.
         */
        @POST("/melmetro/v1/scans/get_product_scan_infos")
        @Headers({"Auth: 1"})
        Call<GetProductScanInfosResponse> getProductScanInfos(@Body GetProductScanInfosRequest request);

        @GET("/melmetro/v1/reward/get_redeemed_reward_share_link")
        @Headers({"Auth: 1"})
        Call<GetRedeemedRewardShareLinkResponse> getRedeemedRewardShareLink(@Query("entity_key") String entityKey);

        @GET("/melmetro/v1/reward/get_rewards")
        @Headers({"Auth: 1"})
        Call<GetRewardsResponse> getRewards(@Query("used") Boolean used,
                                            @Query("page_size") Integer pageSize,
                                            @Query("previous_page_key") String previousPageKey,
                                            @Query("last_reward_id") String lastRewardId,
                                            @Query("client_entity_keys") String clientEntityKeys,
                                            @Query("chain_id") String chainId);

        @GET("/melmetro/v2/offers/get_scans_for_location")
        @Headers({"Auth: 1"})
        Call<GetScansForLocationV2Response> getScansForLocationV2(@Query("location_id") String locationId,
                                                                  @Query("chain_id") String chainId,
                                                                  @Query("product_family_id") String productFamilyId,
                                                                  @Query("latitude") Double latitude,
                                                                  @Query("longitude") Double longitude);

        @GET("/melmetro/v1/scans/get_selectable_receipt_scan_items")
        @Headers({"Auth: 1"})
        Call<GetSelectableReceiptScanItemsResponse> getSelectableReceiptScanItems(@Query("location_id") String locationId,
                                                                                  @Query("previous_page_key") String previousPageKey,
                                                                                  @Query("chain_id") String chainId,
                                                                                  @Query("latitude") Double latitude,
                                                                                  @Query("longitude") Double longitude);

        @GET("/melmetro/v2/products/get_similar_products")
        @Headers({"Auth: 1"})
        Call<GetSimilarProductsResponse> getSimilarProducts(@Query("product_id") String productId, @Query("previous_page_key") String previousPageKey,
                                                            @Query("latitude") Double latitude, @Query("longitude") Double longitude,
                                                            @Query("chain_id") String chainId);

        @GET("/melmetro/v1/locations/get_store_details")
        @Headers({"Auth: 1"})
        Call<GetStoreDetailsResponse> getStoreDetails(@Query("location_id") String locationId,
                                                      @Query("latitude") Double latitude,
                                                      @Query("longitude") Double longitude,
                                                      @Query("unlocked_dept_msg_config_ids") String unlockedDeptMsgConfigIds,
                                                      @Query("chain_id") String chainId,
                                                      @Query("for_online_store") Boolean forOnlineStore);

        @GET("/melmetro/v1/locations/get_store_list")
        @Headers({"Auth: 1"})
        Call<GetStoreListResponse> getStoreList(@Query("latitude") Double latitude,
                                                @Query("longitude") Double longitude,
                                                @Query("previous_page_key") String previousPageKey,
                                                @Query("user_latitude") Double userLatitude,
                                                @Query("user_longitude") Double userLongitude,
                                                @Query("filter_type") Integer filterType,
                                                @Query("target_type") Integer targetType,
                                                @Query("is_online_store") Boolean isOnlineStore,
                                                @Query("advertising_id") String advertisingId,
                                                @Query("video_view_delay") Integer videoViewDelay,
                                                @Query("video_player_width") Integer videoPlayerWidth,
                                                @Query("video_player_height") Integer videoPlayerHeight);

        @GET("/melmetro/v1/offers/get_stories_config_data")
        @Headers({"Auth: 1"})
        Call<GetStoriesConfigDataResponse> getStoriesConfigData(@Query("cache_keys") String cacheKeys);

        @GET("/melmetro/v1/offers/get_stories_for_location")
        @Headers({"Auth: 1"})
        Call<GetStoriesForLocationResponse> getStoriesForLocation(@Query("location_id") String locationId,
                                                                  @Query("previous_page_key") String previousPageKey,
                                                                  @Query("chain_id") String chainId);

        @GET("/melmetro/v1/offers/get_stories_member_data")
        @Headers({"Auth: 1"})
        Call<GetStoriesMemberDataResponse> getStoriesMemberData(@Query("cache_keys") String cacheKeys);

        @GET("/melmetro/v1/offers/get_stories_social_data")
        @Headers({"Auth: 1"})
        Call<GetStoriesSocialDataResponse> getStoriesSocialData(@Query("cache_keys") String cacheKeys);

        @GET("/melmetro/v1/offers/get_stories_user_data")
        @Headers({"Auth: 1"})
        Call<GetStoriesUserDataResponse> getStoriesUserData(@Query("cache_keys") String cacheKeys);

        @GET("/melmetro/v1/offers/get_story_card")
        @Headers({"Auth: 1"})
        Call<GetStoryCardResponse> getStoryCard(@Query("story_card_id") String storyCardId);

        @GET("/melmetro/v1/offers/get_story_tiles")
        @Headers({"Auth: 1"})
        Call<GetStoryTilesResponse> getStoryTiles(@Query("story_cache_key") String storyCacheKey,
                                                  @Query("page_size") Integer pageSize,
                                                  @Query("previous_page_key") String previousPageKey);

        @POST("/melmetro/v1/user/get_user_personalization_screens")
        @Headers({"Auth: 1"})
        Call<GetUserPersonalizationScreensResponse> getUserPersonalizationScreens(@Body GetUserPersonalizationScreensRequest request);

        @POST("/melmetro/v1/products/image_recognition_scan")
        @Headers({"Auth: 1"})
        Call<ImageRecognitionProductScanResponse> imageRecognitionProductScan(@Body ImageRecognitionProductScanRequest request);

        /**
         * Path segment link_or_unlink_e_receipt_email; match against this path when changing
         * server routes, not against the method name.
         */
        @POST("/melmetro/v1/user/link_or_unlink_e_receipt_email")
        @Headers({"Auth: 1"})
        Call<LinkOrUnlinkPelmeDorEmailResponse> linkOrUnlinkPelmeDorEmail(@Body LinkOrUnlinkPelmeDorEmailRequest request);

        @POST("/melmetro/v1/locations/checkin")
        @Headers({"Auth: 1"})
        Call<LocationsCheckinResponse> locationsCheckin(@Body LocationsCheckinRequest request);

        /**
         * The third route without an Auth header.
         */
        @GET("/melmetro/v2/campaigns/nearby_campaigns")
        Call<NearbyCampaignsResponse> nearbyCampaigns(@Query("latitude") Double latitude, @Query("longitude") Double longitude);

        @GET("/melmetro/v1/locations/online_store_kicks_by_category")
        @Headers({"Auth: 1"})
        Call<OnlineStoreKicksByCategoryResponse> onlineStoreKicksByCategory(@Query("chain_id") String chainId);

        @GET("/melmetro/v1/locations/online_store_visit")
        @Headers({"Auth: 1"})
        Call<OnlineStoreVisitResponse> onlineStoreVisit(@Query("chain_id") String chainId,
                                                        @Query("product_family_id") String productFamilyId,
                                                        @Query("retailer_category_id") String retailerCategoryId);

        @POST("/melmetro/v1/products/record_scan_errors")
        @Headers({"Auth: 1"})
        Call<ProductsRecordScanErrorsResponse> productsRecordScanErrors(@Body ProductsRecordScanErrorsRequest request);

        /**
         * A v3 path paired with the ProductsScanV2Response type.
         */
        @POST("/melmetro/v3/products/scan")
        @Headers({"Auth: 1"})
        Call<ProductsScanV2Response> productsScanV3(@Body ProductsScanRequestV3 request);

        @GET("/melmetro/v3/profiles/info")
        @Headers({"Auth: 1"})
        Call<ProfilesInfoV3Response> profilesInfoV3(@Query("friend_user_id") String friendUserId, @Query("scale") Double scale);

        @GET("/melmetro/v2/profiles/points")
        @Headers({"Auth: 1"})
        Call<ProfilesPointsV2Response> profilesPointsV2();

        /**
         * A GET that carries three Boolean settings as query parameters; Retrofit writes each as
         * true or false and drops any that are null.
         */
        @GET("/melmetro/v1/profiles/set_privacy")
        @Headers({"Auth: 1"})
        Call<ProfilesSetPrivacyResponse> profilesSetPrivacy(@Query("is_private") Boolean isPrivate,
                                                            @Query("crash_reporting_disabled") Boolean crashReportingDisabled,
                                                            @Query("de_email_subscription_enabled") Boolean deEmailSubscriptionEnabled);

        @POST("/melmetro/v1/profiles/upload_photo")
        @Headers({"Auth: 1"})
        Call<ProfilesUploadPhotoResponse> profilesUploadPhoto(@Body ProfilesUploadPhotoRequest request);

        @GET("/melmetro/v1/user/get_pull_notifications")
        @Headers({"Auth: 1"})
        Call<PullNotificationsResponse> pullNotifications(@Query("client_timestamp") Long clientTimestamp,
                                                          @Query("current_version") Long currentVersion,
                                                          @Query("lat") Double lat,
                                                          @Query("lng") Double lng,
                                                          @Query("accuracy") Double accuracy,
                                                          @Query("timezone_in_seconds_from_utc") Integer timezoneInSecondsFromUtc);

        @POST("/melmetro/v1/promo_code/redeem_promo_code")
        @Headers({"Auth: 1"})
        Call<RedeemPromoCodeResponse> redeemPromoCode(@Body RedeemPromoCodeRequest request);

        @POST("/melmetro/v1/products/report_missing_item")
        @Headers({"Auth: 1"})
        Call<ReportMissingItemResponse> reportMissingItem(@Body ReportMissingItemRequest request);

        @POST("/melmetro/v1/phone_call/resubscribe_phone")
        @Headers({"Auth: 1"})
        Call<ResubscribePhoneCallsResponse> resubscribePhoneCalls(@Body ResubscribePhoneCallsRequest request);

        /**
         * The path is v3 although the method and its types are named V2.
         */
        @GET("/melmetro/v3/reward/list_mall")
        @Headers({"Auth: 1"})
        Call<RewardListMallV2Response> rewardListMallV2(@Query("reward_mall_item_ids") String rewardMallItemIds,
                                                        @Query("reward_hashes") String rewardHashes,
                                                        @Query("scale") Double scale);

        @POST("/melmetro/v1/reward/redeem")
        @Headers({"Auth: 1"})
        Call<RewardRedeemResponse> rewardRedeem(@Body RewardRedeemRequest request);

        @POST("/melmetro/v2/reward/redeem")
        @Headers({"Auth: 1"})
        Call<RewardRedeemResponseV2> rewardRedeemV2(@Body RewardRedeemRequestV2 request);

        @GET("/melmetro/v1/reward/update_used_status")
        @Headers({"Auth: 1"})
        Call<RewardUpdateUsedStatusResponse> rewardUpdateUsedStatus(@Query("reward_id") String rewardId, @Query("used") Boolean used);

        @GET("/melmetro/v2/reward/update_used_status")
        @Headers({"Auth: 1"})
        Call<RewardUpdateUsedStatusResponse> rewardUpdateUsedStatusV2(@Query("reward_entity_key") String rewardEntityKey, @Query("used") Boolean used);

        @GET("/melmetro/v1/products/save_product")
        @Headers({"Auth: 1"})
        Call<SaveProductResponse> saveProduct(@Query("product_id") String productId);

        @POST("/melmetro/v1/offers/save_story")
        @Headers({"Auth: 1"})
        Call<SaveStoryResponse> saveStory(@Body SaveStoryRequest request);

        @GET("/melmetro/v1/offers/save_story_card")
        @Headers({"Auth: 1"})
        Call<SaveStoryCardResponse> saveStoryCard(@Query("story_card_id") String storyCardId);

        @GET("/melmetro/v1/loyalty_programs/send_bby_qr_code_email")
        @Headers({"Auth: 1"})
        Call<SendBestBuyQRCodeEmailResponse> sendBestBuyQRCodeEmail(@Query("email_address") String emailAddress);

        @POST("/melmetro/v1/scans/submit_receipt_scan")
        @Headers({"Auth: 1"})
        Call<SubmitReceiptScanResponse> submitReceiptScan(@Body SubmitReceiptScanRequest request);

        @GET("/melmetro/v1/products/unsave_product")
        @Headers({"Auth: 1"})
        Call<UnsaveProductResponse> unsaveProduct(@Query("product_id") String productId);

        @POST("/melmetro/v1/offers/unsave_story")
        @Headers({"Auth: 1"})
        Call<UnsaveStoryResponse> unsaveStory(@Body UnsaveStoryRequest request);

        @GET("/melmetro/v1/offers/unsave_story_card")
        @Headers({"Auth: 1"})
        Call<UnsaveStoryCardResponse> unsaveStoryCard(@Query("story_card_id") String storyCardId);

        @POST("/melmetro/v1/user/update_data_opt_out_state")
        @Headers({"Auth: 1"})
        Call<UpdateDataOptOutStateResponse> updateDataOptOutState(@Body UpdateDataOptOutStateRequest request);

        @POST("/melmetro/v1/user/update_e_receipt_email_scan_time")
        @Headers({"Auth: 1"})
        Call<UpdatePelmeDorEmailScanTimeResponse> updatePelmeDorEmailScanTime(@Body UpdatePelmeDorEmailScanTimeRequest request);

        @POST("/melmetro/v2/user/update_user_account_info")
        @Headers({"Auth: 1"})
        Call<UpdateUserAccountInfoResponse> updateUserAccountInfoV2(@Body UpdateUserAccountInfoRequestV2 request);

        @POST("/melmetro/v1/user/update_user_preferences")
        @Headers({"Auth: 1"})
        Call<UpdateUserPreferencesResponse> updateUserPreferences(@Body UpdateUserPreferencesRequest request);

        /**
         * The longest parameter list in this interface, with twenty entries; their order here is
         * the order the wrapper must pass values in.
         */
        @GET("/melmetro/v1/user/app_launched")
        @Headers({"Auth: 1"})
        Call<UserAppLaunchedResponse> userAppLaunched(@Query("pns_initiated") Boolean pnsInitiated,
                                                      @Query("pns_param") String pnsParam,
                                                      @Query("is_fresh_install") Boolean isFreshInstall,
                                                      @Query("bt_enabled") Boolean btEnabled,
                                                      @Query("device_id") String deviceId,
                                                      @Query("mac_address") String macAddress,
                                                      @Query("android_id") String androidId,
                                                      @Query("kcid") String kcid,
                                                      @Query("comp") Boolean comp,
                                                      @Query("f_status") Integer fStatus,
                                                      @Query("pns_enabled") Boolean pnsEnabled,
                                                      @Query("pns_source") Integer pnsSource,
                                                      @Query("has_instagram") Boolean hasInstagram,
                                                      @Query("microphone_permission") Integer microphonePermission,
                                                      @Query("current_badge_value") Integer currentBadgeValue,
                                                      @Query("android_badge_display_type") Integer androidBadgeDisplayType,
                                                      @Query("supports_app_icon_badging") Boolean supportsAppIconBadging,
                                                      @Query("add") String add,
                                                      @Query("gps_permission_status") Integer gpsPermissionStatus,
                                                      @Query("notification_types_enabled") Integer notificationTypesEnabled);

        @POST("/melmetro/v1/user/auth_code_login")
        @Headers({"Auth: 2"})
        Call<UserLoginResponse> userAuthCodeLogin(@Body UserAuthCodeLoginRequest request);

        @POST("/melmetro/v1/user/change_password")
        @Headers({"Auth: 1"})
        Call<UserChangePasswordResponse> userChangePassword(@Body UserChangePasswordRequest request);

        /**
         * A GET with header Auth: 2 and thirteen query parameters; user_selected_country is an
         * Integer, while sim_country is a String.
         */
        @GET("/melmetro/v1/user/create_guest")
        @Headers({"Auth: 2"})
        Call<UserCreateGuestResponse> userCreateGuest(@Query("device_id") String deviceId,
                                                      @Query("device_model") String deviceModel,
                                                      @Query("lat") Double lat,
                                                      @Query("lng") Double lng,
                                                      @Query("accuracy") Double accuracy,
                                                      @Query("kcid") String kcid,
                                                      @Query("add") String add,
                                                      @Query("mac_address") String macAddress,
                                                      @Query("android_id") String androidId,
                                                      @Query("comp") Boolean comp,
                                                      @Query("f_status") Integer fStatus,
                                                      @Query("sim_country") String simCountry,
                                                      @Query("user_selected_country") Integer userSelectedCountry);

        @POST("/melmetro/v1/user/delete_account")
        @Headers({"Auth: 1"})
        Call<UserDeleteAccountResponse> userDeleteAccount(@Body UserDeleteAccountRequest request);

        @POST("/melmetro/v1/user/fb_connect")
        @Headers({"Auth: 1"})
        Call<UserFacebookConnectResponse> userFacebookConnect(@Body UserFacebookConnectRequest request);

        @POST("/melmetro/v1/user/gplus_connect")
        @Headers({"Auth: 1"})
        Call<SKAPI.UserGooglePlusConnectResponse> userGooglePlusConnect(@Body SKAPI.UserGooglePlusConnectRequest request);

        @GET("/melmetro/v1/user/getinfo")
        @Headers({"Auth: 1"})
        Call<UserGetInfoResponse> userGetInfo();

        @POST("/melmetro/v1/user/log_acquisition_event")
        @Headers({"Auth: 2"})
        Call<UserLogAcquisitionEventResponse> userLogAcquisitionEvent(@Body UserLogAcquisitionEventRequest request);

        @POST("/melmetro/v1/user/login")
        @Headers({"Auth: 2"})
        Call<UserLoginResponse> userLogin(@Body UserLoginRequest request);

        @GET("/melmetro/v1/user/logout")
        @Headers({"Auth: 1"})
        Call<UserLogoutResponse> userLogout();

        @GET("/melmetro/v1/user/place_phone_verification_call")
        @Headers({"Auth: 1"})
        Call<UserPlacePhoneVerificationCallResponse> userPlacePhoneVerificationCall();

        /**
         * Registration carries Auth: 1 while login carries Auth: 2, so the two flows are not
         * marked alike.
         */
        @POST("/melmetro/v1/user/register")
        @Headers({"Auth: 1"})
        Call<UserRegisterResponse> userRegister(@Body UserRegisterRequest request);

        @POST("/melmetro/v1/user/reset_password")
        @Headers({"Auth: 2"})
        Call<UserResetPasswordResponse> userResetPassword(@Body UserResetPasswordRequest request);

        @POST("/melmetro/v1/user/reset_password_from_client")
        @Headers({"Auth: 2"})
        Call<UserResetPasswordFromClientResponse> userResetPasswordFromClient(@Body UserResetPasswordFromClientRequest request);

        @GET("/melmetro/v1/user/select_reward")
        @Headers({"Auth: 1"})
        Call<UserSelectRewardResponse> userSelectReward(@Query("reward_mall_item_id") String rewardMallItemId,
                                                        @Query("selected_reward_denomination") Long selectedRewardDenomination);

        @GET("/melmetro/v1/user/send_phone_verification")
        @Headers({"Auth: 1"})
        Call<UserSendPhoneVerificationResponse> userSendPhoneVerification(@Query("is_debug_app") Boolean isDebugApp);

        @GET("/melmetro/v1/user/set_push_service_token")
        @Headers({"Auth: 1"})
        Call<UserSetPushServiceTokenResponse> userSetPushServiceToken(@Query("token") String token,
                                                                      @Query("token_type") Integer tokenType,
                                                                      @Query("device_id") String deviceId,
                                                                      @Query("bundle_id") String bundleId,
                                                                      @Query("environment") Integer environment);

        @POST("/melmetro/v1/user/update")
        @Headers({"Auth: 1"})
        Call<UserUpdateResponse> userUpdate(@Body UserUpdateRequest request);

        @POST("/melmetro/v1/user/validate_password")
        @Headers({"Auth: 1"})
        Call<UserValidateCurrentPasswordResponse> userValidateCurrentPassword(@Body UserValidateCurrentPasswordRequest request);

        @GET("/melmetro/v1/user/validate_phone_verification")
        @Headers({"Auth: 1"})
        Call<UserValidatePhoneVerificationResponse> userValidatePhoneVerification(@Query("verification_code") String verificationCode);

        /**
         * invite_metadata takes an object; Retrofit turns it into text through its string
         * conversion, which falls back to toString when no converter provides one.
         */
        @GET("/melmetro/v1/user/web_registration")
        @Headers({"Auth: 1"})
        Call<UserRegisterResponse> userWebRegistration(@Query("web_registration_id") String webRegistrationId,
                                                       @Query("lat") Double lat,
                                                       @Query("lng") Double lng,
                                                       @Query("accuracy") Double accuracy,
                                                       @Query("invite_metadata") YozioInviteMetadata inviteMetadata);

        @POST("/melmetro/v1/user/validate_email_address")
        @Headers({"Auth: 1"})
        Call<ValidateEmailAddressResponse> validateEmailAddress(@Body ValidateEmailAddressRequest request);

        @POST("/melmetro/v1/user/validate_signup_email")
        @Headers({"Auth: 1"})
        Call<ValidateSignupEmailResponse> validateSignupEmail(@Body ValidateSignupEmailRequest request);

        /**
         * prog_video_info likewise takes an object rather than a String and relies on Retrofit's
         * string conversion for its query text.
         */
        @GET("/melmetro/v1/ads/video_completed")
        @Headers({"Auth: 1"})
        Call<VideoCompletedResponse> videoCompleted(@Query("video_id") String videoId,
                                                    @Query("user_specified_birthdate_ms") Long userSpecifiedBirthdateMs,
                                                    @Query("prog_video_info") ProgrammaticVideoRequestInfo progVideoInfo);

        @POST("/melmetro/v1/whatever/call")
        @Headers({"Auth: 1"})
        Call<WhateverCallResponse> whateverCall(@Body WhateverCallRequest request);

    }
}

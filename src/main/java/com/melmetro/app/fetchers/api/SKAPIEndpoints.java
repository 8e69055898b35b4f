/*
 * Builds a fixed lookup table that maps request names to endpoint descriptors. Each descriptor is
 * a DefaultApiEndpoint made from a path under /melmetro/, an integer, three booleans and the fully
 * qualified name of a response class. The table sits in one public static field and is filled by
 * the static initializer. The JVM runs that block before any outside code can read the field, so
 * readers find the table already populated. Nothing in this class reads the table or adds
 * behaviour, and the key, path and response name of each entry are independent strings that the
 * code never cross-checks.
 */
package com.melmetro.app.fetchers.api;

import java.util.HashMap;
import java.util.Map;

import app.fetch.ApiEndpoint;
import app.fetch.DefaultApiEndpoint;

/**
 * Holds only static state. With no constructor declared, the compiler supplies a public
 * no-argument one, but an instance carries nothing, so the class is used through its field.
 */
public class SKAPIEndpoints {
    /**
     * Keyed by the exact, case-sensitive request name string, and a name with no entry gives null
     * from get rather than an exception. The final modifier only stops the field being reassigned.
     * The map it points to is a mutable HashMap, so a put or remove made anywhere through this
     * field changes the table for every reader in the process.
     */
    public static final Map<String, ApiEndpoint> SKAPIEndpointsMap;

    static {
        // A raw HashMap is assigned to the generic field, which compiles with an unchecked
        // warning. Each put below still goes through the field's Map<String, ApiEndpoint> type, so
        // the compiler checks keys and values. A HashMap keeps no insertion order, so the
        // alphabetical order of the puts is lost when the map is iterated, and for a repeated key
        // the later put overwrites the earlier one.
        SKAPIEndpointsMap = new HashMap();
        // Each descriptor takes its arguments in the same order: path, integer, three booleans,
        // response class name. Here that is a /v2/ path, integer 1, then true, false, false. The
        // V2 suffix on the key matches the version segment of the path, which does not hold for
        // every entry. The response type is given as a string, not a class literal, so this class
        // has no compile-time link to it and the compiler does not catch a misspelled name.
        SKAPIEndpointsMap.put("AwardInstantBonusRequestV2", new DefaultApiEndpoint("/melmetro/v2/offers/award_instant_bonus", 1, true, false, false, "com.melmetro.app.fetchers.api.skapi.AwardInstantBonusV2Response"));
        // Uses the same integer and boolean combination as the entry above (1, true, false,
        // false). The path sits under utils rather than a feature area, and like every path here
        // it starts with a slash and holds no scheme or host.
        SKAPIEndpointsMap.put("BatchRequest", new DefaultApiEndpoint("/melmetro/v1/utils/batch", 1, true, false, false, "com.melmetro.app.fetchers.api.skapi.BatchResponse"));
        SKAPIEndpointsMap.put("BuyAndCollectDeleteCardRequest", new DefaultApiEndpoint("/melmetro/v1/loyalty_programs/buy_and_collect_delete_card", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardResponse"));
        SKAPIEndpointsMap.put("BuyAndCollectNativeEnrollRequest", new DefaultApiEndpoint("/melmetro/v1/loyalty_programs/buy_and_collect_native_enroll", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.BuyAndCollectNativeEnrollResponse"));
        // The V4 suffix on the key, /v4/ in the path and V4 in the response name all agree here,
        // with booleans false, true, false.
        SKAPIEndpointsMap.put("BuyAndCollectProgramsListRequestV4", new DefaultApiEndpoint("/melmetro/v4/loyalty_programs/buy_and_collect_list", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response"));
        SKAPIEndpointsMap.put("BuyAndCollectSuccessCallbackRequest", new DefaultApiEndpoint("/melmetro/v1/loyalty_programs/buy_and_collect_success_callback", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.BuyAndCollectSuccessCallbackResponse"));
        // One of the entries whose integer argument is 0, together with GeofencingDynamicRequest
        // and the NearbyCampaignsRequest puts. Every other entry uses 1 or 2, and most use 1.
        SKAPIEndpointsMap.put("ClientFlagsListRequest", new DefaultApiEndpoint("/melmetro/v1/client_flags/list", 0, false, true, false, "com.melmetro.app.fetchers.api.skapi.ClientFlagsListResponse"));
        SKAPIEndpointsMap.put("CommunityRewardInfoRequest", new DefaultApiEndpoint("/melmetro/v1/reward/community_reward_info", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.CommunityRewardInfoResponse"));
        // First of the eight entries with integer 2: EmailVerifySendRequest,
        // EmailVerifyValidationRequest, UserAuthCodeLoginRequest, UserCreateGuestRequest,
        // UserLogAcquisitionEventRequest, UserLoginRequest, UserResetPasswordFromClientRequest and
        // UserResetPasswordRequest. The two email verification keys also share the boolean pattern
        // true, true, false but point at different paths and response classes.
        SKAPIEndpointsMap.put("EmailVerifySendRequest", new DefaultApiEndpoint("/melmetro/v1/user/email_verify_send", 2, true, true, false, "com.melmetro.app.fetchers.api.skapi.EmailVerifySendResponse"));
        SKAPIEndpointsMap.put("EmailVerifyValidationRequest", new DefaultApiEndpoint("/melmetro/v1/user/email_verify", 2, true, true, false, "com.melmetro.app.fetchers.api.skapi.EmailVerifyValidationResponse"));
        // The only /v5/ path in the table. This response name puts the version after Response
        // (FirstUseConfigResponseV5), while others such as AwardInstantBonusV2Response put it
        // before. Response names therefore have to be copied exactly rather than built from a
        // pattern.
        SKAPIEndpointsMap.put("FirstUseConfigRequestV5", new DefaultApiEndpoint("/melmetro/v5/first_use/config", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.FirstUseConfigResponseV5"));
        // Integer 0 with all three booleans false. The other entries with integer 0 have the
        // second boolean true instead.
        SKAPIEndpointsMap.put("GeofencingDynamicRequest", new DefaultApiEndpoint("/melmetro/v1/locations/geofencing_dynamic_message", 0, false, false, false, "com.melmetro.app.fetchers.api.skapi.GeofencingDynamicResponse"));
        SKAPIEndpointsMap.put("GetActiveBlinkPelmeDorMerchantNamesRequest", new DefaultApiEndpoint("/melmetro/v1/scans/active_blink_pelmedor_merchant_names", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetActiveBlinkPelmeDorMerchantNamesResponse"));
        SKAPIEndpointsMap.put("GetAllCollectionTilesRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_all_collection_tiles", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetAllCollectionTilesResponse"));
        SKAPIEndpointsMap.put("GetBrandedStoryTilesRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_branded_story_tiles", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetBrandedStoryTilesResponse"));
        SKAPIEndpointsMap.put("GetBuyAndCollectRulesForLocationRequest", new DefaultApiEndpoint("/melmetro/v1/loyalty_programs/get_buy_and_collect_rules_for_location", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetBuyAndCollectRulesForLocationResponse"));
        SKAPIEndpointsMap.put("GetCPGCategoryFeedRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_cpg_category_feed", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedResponse"));
        SKAPIEndpointsMap.put("GetCPGLocationFeedRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_cpg_location_feed", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedResponse"));
        SKAPIEndpointsMap.put("GetCertificateRequest", new DefaultApiEndpoint("/melmetro/v1/certificates/get_certificate", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetCertificateResponse"));
        SKAPIEndpointsMap.put("GetDiscoverScreenFeedRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_discover_screen_feed", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetDiscoverScreenFeedResponse"));
        SKAPIEndpointsMap.put("GetFriendsActivityRequest", new DefaultApiEndpoint("/melmetro/v1/friends/get_friends_activity", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.GetFriendsActivityResponse"));
        SKAPIEndpointsMap.put("GetFulfilledRewardRequest", new DefaultApiEndpoint("/melmetro/v1/reward/get_fulfilled_reward", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetFulfilledRewardResponse"));
        // Unversioned key for the /v1/ path. The V2 key on the next put reaches /v2/ and names the
        // same response class, and the two entries differ only in the second boolean (false here,
        // true there).
        SKAPIEndpointsMap.put("GetKicksActivitiesRequest", new DefaultApiEndpoint("/melmetro/v1/user/get_kicks_activities", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetKicksActivitiesResponse"));
        SKAPIEndpointsMap.put("GetKicksActivitiesRequestV2", new DefaultApiEndpoint("/melmetro/v2/user/get_kicks_activities", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetKicksActivitiesResponse"));
        SKAPIEndpointsMap.put("GetKicksActivityReceiptDetailsRequest", new DefaultApiEndpoint("/melmetro/v1/user/get_kicks_activity_receipt_details", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetKicksActivityReceiptDetailsResponse"));
        SKAPIEndpointsMap.put("GetListForStoreSelectorRequest", new DefaultApiEndpoint("/melmetro/v1/scans/get_list_for_store_selector", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetListForStoreSelectorResponse"));
        SKAPIEndpointsMap.put("GetLocationInformationRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_location_information", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetLocationInformationResponse"));
        SKAPIEndpointsMap.put("GetLocationsRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_locations", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetLocationsResponse"));
        SKAPIEndpointsMap.put("GetLoggingConfigsRequest", new DefaultApiEndpoint("/melmetro/v1/logging_config/get_logging_configs", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetLoggingConfigsResponse"));
        SKAPIEndpointsMap.put("GetMapLocationRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_map_location", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetMapLocationResponse"));
        SKAPIEndpointsMap.put("GetNearbyCPGFeedRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_nearby_cpg_feed", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetNearbyCPGFeedResponse"));
        SKAPIEndpointsMap.put("GetNearbyChainLocationsRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_nearby_chain_locations", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetNearbyChainLocationsResponse"));
        SKAPIEndpointsMap.put("GetNearbyCheckinLocationsRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_nearby_checkin_locations", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetNearbyCheckinLocationsResponse"));
        SKAPIEndpointsMap.put("GetNearbyLocationsForChainRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_nearby_locations_for_chain", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainResponse"));
        SKAPIEndpointsMap.put("GetOfferBundleInfosRequest", new DefaultApiEndpoint("/melmetro/v1/scans/get_offer_bundle_infos", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetOfferBundleInfosResponse"));
        SKAPIEndpointsMap.put("GetOfferWebviewDeeplinkRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_offer_webview_deeplink", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetOfferWebviewDeeplinkResponse"));
        SKAPIEndpointsMap.put("GetOfflineDataRequest", new DefaultApiEndpoint("/melmetro/v1/offline_data/get_offline_data", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetOfflineDataResponse"));
        SKAPIEndpointsMap.put("GetOfflineDataVersionsRequest", new DefaultApiEndpoint("/melmetro/v1/offline_data/get_offline_data_versions", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetOfflineDataVersionsResponse"));
        SKAPIEndpointsMap.put("GetOnlineOffersRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_online_offers", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetOnlineOffersResponse"));
        // The key carries no version suffix although the path is /v2/. Lookup goes by the key
        // string alone, so the name to look up stays GetProductRequest whatever version the path
        // holds.
        SKAPIEndpointsMap.put("GetProductRequest", new DefaultApiEndpoint("/melmetro/v2/products/get_product", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetProductResponse"));
        SKAPIEndpointsMap.put("GetProductScanInfosRequest", new DefaultApiEndpoint("/melmetro/v1/scans/get_product_scan_infos", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.GetProductScanInfosResponse"));
        SKAPIEndpointsMap.put("GetRedeemedRewardShareLinkRequest", new DefaultApiEndpoint("/melmetro/v1/reward/get_redeemed_reward_share_link", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetRedeemedRewardShareLinkResponse"));
        SKAPIEndpointsMap.put("GetRewardsRequest", new DefaultApiEndpoint("/melmetro/v1/reward/get_rewards", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetRewardsResponse"));
        // Versioned key with a matching /v2/ path and a response name that puts V2 before
        // Response, like the award bonus entry.
        SKAPIEndpointsMap.put("GetScansForLocationRequestV2", new DefaultApiEndpoint("/melmetro/v2/offers/get_scans_for_location", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetScansForLocationV2Response"));
        SKAPIEndpointsMap.put("GetSelectableReceiptScanItemsRequest", new DefaultApiEndpoint("/melmetro/v1/scans/get_selectable_receipt_scan_items", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetSelectableReceiptScanItemsResponse"));
        SKAPIEndpointsMap.put("GetSimilarProductsRequest", new DefaultApiEndpoint("/melmetro/v2/products/get_similar_products", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetSimilarProductsResponse"));
        SKAPIEndpointsMap.put("GetStoreDetailsRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_store_details", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse"));
        SKAPIEndpointsMap.put("GetStoreListRequest", new DefaultApiEndpoint("/melmetro/v1/locations/get_store_list", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetStoreListResponse"));
        SKAPIEndpointsMap.put("GetStoriesConfigDataRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_stories_config_data", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetStoriesConfigDataResponse"));
        SKAPIEndpointsMap.put("GetStoriesForLocationRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_stories_for_location", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetStoriesForLocationResponse"));
        SKAPIEndpointsMap.put("GetStoriesMemberDataRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_stories_member_data", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetStoriesMemberDataResponse"));
        SKAPIEndpointsMap.put("GetStoriesSocialDataRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_stories_social_data", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetStoriesSocialDataResponse"));
        SKAPIEndpointsMap.put("GetStoriesUserDataRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_stories_user_data", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetStoriesUserDataResponse"));
        SKAPIEndpointsMap.put("GetStoryCardRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_story_card", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.GetStoryCardResponse"));
        SKAPIEndpointsMap.put("GetStoryTilesRequest", new DefaultApiEndpoint("/melmetro/v1/offers/get_story_tiles", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.GetStoryTilesResponse"));
        SKAPIEndpointsMap.put("GetUserPersonalizationScreensRequest", new DefaultApiEndpoint("/melmetro/v1/user/get_user_personalization_screens", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.GetUserPersonalizationScreensResponse"));
        SKAPIEndpointsMap.put("ImageRecognitionProductScanRequest", new DefaultApiEndpoint("/melmetro/v1/products/image_recognition_scan", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.ImageRecognitionProductScanResponse"));
        SKAPIEndpointsMap.put("InvitePromoCodeInfoRequest", new DefaultApiEndpoint("/melmetro/v1/friends/invite_promo_code_info", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.InvitePromoCodeInfoResponse"));
        SKAPIEndpointsMap.put("LinkOrUnlinkPelmeDorEmailRequest", new DefaultApiEndpoint("/melmetro/v1/user/link_or_unlink_e_receipt_email", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.LinkOrUnlinkPelmeDorEmailResponse"));
        SKAPIEndpointsMap.put("LocationsCheckinRequest", new DefaultApiEndpoint("/melmetro/v1/locations/checkin", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.LocationsCheckinResponse"));
        SKAPIEndpointsMap.put("NearbyCampaignsRequest", new DefaultApiEndpoint("/melmetro/v1/campaigns/nearby_campaigns", 0, false, true, false, "com.melmetro.app.fetchers.api.skapi.NearbyCampaignsResponse"));
        // Same key as the put just above. HashMap.put replaces the stored value, so once the block
        // finishes NearbyCampaignsRequest resolves to this /v2/ descriptor and the /v1/ one can no
        // longer be reached through the map. Both carry integer 0, the same booleans and the same
        // response class, so only the path differs between them.
        SKAPIEndpointsMap.put("NearbyCampaignsRequest", new DefaultApiEndpoint("/melmetro/v2/campaigns/nearby_campaigns", 0, false, true, false, "com.melmetro.app.fetchers.api.skapi.NearbyCampaignsResponse"));
        SKAPIEndpointsMap.put("OnlineStoreKicksByCategoryRequest", new DefaultApiEndpoint("/melmetro/v1/locations/online_store_kicks_by_category", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.OnlineStoreKicksByCategoryResponse"));
        SKAPIEndpointsMap.put("OnlineStoreVisitRequest", new DefaultApiEndpoint("/melmetro/v1/locations/online_store_visit", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.OnlineStoreVisitResponse"));
        SKAPIEndpointsMap.put("ProductsRecordScanErrorsRequest", new DefaultApiEndpoint("/melmetro/v1/products/record_scan_errors", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.ProductsRecordScanErrorsResponse"));
        // The key suffix is V3 and the path is /v3/, but the response name carries V2. The three
        // strings are set independently and nothing here checks one against another.
        SKAPIEndpointsMap.put("ProductsScanRequestV3", new DefaultApiEndpoint("/melmetro/v3/products/scan", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.ProductsScanV2Response"));
        SKAPIEndpointsMap.put("ProfilesInfoRequestV3", new DefaultApiEndpoint("/melmetro/v3/profiles/info", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response"));
        SKAPIEndpointsMap.put("ProfilesPointsRequestV2", new DefaultApiEndpoint("/melmetro/v2/profiles/points", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.ProfilesPointsV2Response"));
        SKAPIEndpointsMap.put("ProfilesSetPrivacyRequest", new DefaultApiEndpoint("/melmetro/v1/profiles/set_privacy", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.ProfilesSetPrivacyResponse"));
        SKAPIEndpointsMap.put("ProfilesUploadPhotoRequest", new DefaultApiEndpoint("/melmetro/v1/profiles/upload_photo", 1, true, false, false, "com.melmetro.app.fetchers.api.skapi.ProfilesUploadPhotoResponse"));
        SKAPIEndpointsMap.put("PullNotificationsRequest", new DefaultApiEndpoint("/melmetro/v1/user/get_pull_notifications", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.PullNotificationsResponse"));
        SKAPIEndpointsMap.put("RedeemPromoCodeRequest", new DefaultApiEndpoint("/melmetro/v1/promo_code/redeem_promo_code", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeResponse"));
        SKAPIEndpointsMap.put("ReportMissingItemRequest", new DefaultApiEndpoint("/melmetro/v1/products/report_missing_item", 1, true, false, false, "com.melmetro.app.fetchers.api.skapi.ReportMissingItemResponse"));
        SKAPIEndpointsMap.put("ResubscribePhoneCallsRequest", new DefaultApiEndpoint("/melmetro/v1/phone_call/resubscribe_phone", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.ResubscribePhoneCallsResponse"));
        // The key says V2 while the path is /v3/. The path string alone carries the version, and
        // the key serves only as the lookup name.
        SKAPIEndpointsMap.put("RewardListMallV2Request", new DefaultApiEndpoint("/melmetro/v3/reward/list_mall", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.RewardListMallV2Response"));
        // Unversioned redeem entry with a /v1/ path, booleans true, false, false and
        // RewardRedeemResponse. The V2 key below uses true, true, false and its own
        // RewardRedeemResponseV2.
        SKAPIEndpointsMap.put("RewardRedeemRequest", new DefaultApiEndpoint("/melmetro/v1/reward/redeem", 1, true, false, false, "com.melmetro.app.fetchers.api.skapi.RewardRedeemResponse"));
        SKAPIEndpointsMap.put("RewardRedeemRequestV2", new DefaultApiEndpoint("/melmetro/v2/reward/redeem", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.RewardRedeemResponseV2"));
        // The v1 and V2 used-status entries share the response class and the full argument set 1,
        // false, false, false. Only the path version separates them.
        SKAPIEndpointsMap.put("RewardUpdateUsedStatusRequest", new DefaultApiEndpoint("/melmetro/v1/reward/update_used_status", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.RewardUpdateUsedStatusResponse"));
        SKAPIEndpointsMap.put("RewardUpdateUsedStatusRequestV2", new DefaultApiEndpoint("/melmetro/v2/reward/update_used_status", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.RewardUpdateUsedStatusResponse"));
        SKAPIEndpointsMap.put("SaveProductRequest", new DefaultApiEndpoint("/melmetro/v1/products/save_product", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.SaveProductResponse"));
        SKAPIEndpointsMap.put("SaveStoryCardRequest", new DefaultApiEndpoint("/melmetro/v1/offers/save_story_card", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.SaveStoryCardResponse"));
        SKAPIEndpointsMap.put("SaveStoryRequest", new DefaultApiEndpoint("/melmetro/v1/offers/save_story", 1, true, false, false, "com.melmetro.app.fetchers.api.skapi.SaveStoryResponse"));
        SKAPIEndpointsMap.put("SendBestBuyQRCodeEmailRequest", new DefaultApiEndpoint("/melmetro/v1/loyalty_programs/send_bby_qr_code_email", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.SendBestBuyQRCodeEmailResponse"));
        SKAPIEndpointsMap.put("SubmitReceiptScanRequest", new DefaultApiEndpoint("/melmetro/v1/scans/submit_receipt_scan", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanResponse"));
        SKAPIEndpointsMap.put("UnsaveProductRequest", new DefaultApiEndpoint("/melmetro/v1/products/unsave_product", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.UnsaveProductResponse"));
        SKAPIEndpointsMap.put("UnsaveStoryCardRequest", new DefaultApiEndpoint("/melmetro/v1/offers/unsave_story_card", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.UnsaveStoryCardResponse"));
        SKAPIEndpointsMap.put("UnsaveStoryRequest", new DefaultApiEndpoint("/melmetro/v1/offers/unsave_story", 1, true, false, false, "com.melmetro.app.fetchers.api.skapi.UnsaveStoryResponse"));
        SKAPIEndpointsMap.put("UpdateDataOptOutStateRequest", new DefaultApiEndpoint("/melmetro/v1/user/update_data_opt_out_state", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UpdateDataOptOutStateResponse"));
        SKAPIEndpointsMap.put("UpdatePelmeDorEmailScanTimeRequest", new DefaultApiEndpoint("/melmetro/v1/user/update_e_receipt_email_scan_time", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UpdatePelmeDorEmailScanTimeResponse"));
        SKAPIEndpointsMap.put("UpdateUserAccountInfoRequestV2", new DefaultApiEndpoint("/melmetro/v2/user/update_user_account_info", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoResponse"));
        SKAPIEndpointsMap.put("UpdateUserPreferencesRequest", new DefaultApiEndpoint("/melmetro/v1/user/update_user_preferences", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UpdateUserPreferencesResponse"));
        SKAPIEndpointsMap.put("UserAppLaunchedRequest", new DefaultApiEndpoint("/melmetro/v1/user/app_launched", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.UserAppLaunchedResponse"));
        // Names the UserLoginResponse class, as UserLoginRequest below does, so two keys point at
        // one response type. The two entries differ in the last boolean, false here and true for
        // UserLoginRequest.
        SKAPIEndpointsMap.put("UserAuthCodeLoginRequest", new DefaultApiEndpoint("/melmetro/v1/user/auth_code_login", 2, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserLoginResponse"));
        SKAPIEndpointsMap.put("UserChangePasswordRequest", new DefaultApiEndpoint("/melmetro/v1/user/change_password", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserChangePasswordResponse"));
        // One of the four entries whose last boolean is true: UserCreateGuestRequest,
        // UserLoginRequest, UserRegisterRequest and UserWebRegistrationRequest. All four also have
        // the second boolean true.
        SKAPIEndpointsMap.put("UserCreateGuestRequest", new DefaultApiEndpoint("/melmetro/v1/user/create_guest", 2, false, true, true, "com.melmetro.app.fetchers.api.skapi.UserCreateGuestResponse"));
        SKAPIEndpointsMap.put("UserDeleteAccountRequest", new DefaultApiEndpoint("/melmetro/v1/user/delete_account", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserDeleteAccountResponse"));
        SKAPIEndpointsMap.put("UserFacebookConnectRequest", new DefaultApiEndpoint("/melmetro/v1/user/fb_connect", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserFacebookConnectResponse"));
        SKAPIEndpointsMap.put("UserGetInfoRequest", new DefaultApiEndpoint("/melmetro/v1/user/getinfo", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.UserGetInfoResponse"));
        SKAPIEndpointsMap.put("UserLogAcquisitionEventRequest", new DefaultApiEndpoint("/melmetro/v1/user/log_acquisition_event", 2, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserLogAcquisitionEventResponse"));
        SKAPIEndpointsMap.put("UserLoginRequest", new DefaultApiEndpoint("/melmetro/v1/user/login", 2, true, true, true, "com.melmetro.app.fetchers.api.skapi.UserLoginResponse"));
        // The logout entry has integer 1 and all three booleans false, the same combination as
        // entries such as GetStoryTilesRequest and SaveProductRequest.
        SKAPIEndpointsMap.put("UserLogoutRequest", new DefaultApiEndpoint("/melmetro/v1/user/logout", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.UserLogoutResponse"));
        SKAPIEndpointsMap.put("UserPlacePhoneVerificationCallRequest", new DefaultApiEndpoint("/melmetro/v1/user/place_phone_verification_call", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallResponse"));
        // Names UserRegisterResponse, the same response class as UserWebRegistrationRequest
        // further down. Both have integer 1 and last boolean true, and they differ in the first
        // boolean (true here, false there) and in the path.
        SKAPIEndpointsMap.put("UserRegisterRequest", new DefaultApiEndpoint("/melmetro/v1/user/register", 1, true, true, true, "com.melmetro.app.fetchers.api.skapi.UserRegisterResponse"));
        SKAPIEndpointsMap.put("UserResetPasswordFromClientRequest", new DefaultApiEndpoint("/melmetro/v1/user/reset_password_from_client", 2, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserResetPasswordFromClientResponse"));
        // UserResetPasswordRequest and UserResetPasswordFromClientRequest above share integer 2
        // and booleans true, true, false, but point at separate paths and response classes.
        SKAPIEndpointsMap.put("UserResetPasswordRequest", new DefaultApiEndpoint("/melmetro/v1/user/reset_password", 2, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserResetPasswordResponse"));
        SKAPIEndpointsMap.put("UserSelectRewardRequest", new DefaultApiEndpoint("/melmetro/v1/user/select_reward", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.UserSelectRewardResponse"));
        SKAPIEndpointsMap.put("UserSendPhoneVerificationRequest", new DefaultApiEndpoint("/melmetro/v1/user/send_phone_verification", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse"));
        SKAPIEndpointsMap.put("UserSetPushServiceTokenRequest", new DefaultApiEndpoint("/melmetro/v1/user/set_push_service_token", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.UserSetPushServiceTokenResponse"));
        SKAPIEndpointsMap.put("UserUpdateRequest", new DefaultApiEndpoint("/melmetro/v1/user/update", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserUpdateResponse"));
        SKAPIEndpointsMap.put("UserValidateCurrentPasswordRequest", new DefaultApiEndpoint("/melmetro/v1/user/validate_password", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.UserValidateCurrentPasswordResponse"));
        SKAPIEndpointsMap.put("UserValidatePhoneVerificationRequest", new DefaultApiEndpoint("/melmetro/v1/user/validate_phone_verification", 1, false, false, false, "com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationResponse"));
        SKAPIEndpointsMap.put("UserWebRegistrationRequest", new DefaultApiEndpoint("/melmetro/v1/user/web_registration", 1, false, true, true, "com.melmetro.app.fetchers.api.skapi.UserRegisterResponse"));
        SKAPIEndpointsMap.put("ValidateEmailAddressRequest", new DefaultApiEndpoint("/melmetro/v1/user/validate_email_address", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.ValidateEmailAddressResponse"));
        SKAPIEndpointsMap.put("ValidateSignupEmailRequest", new DefaultApiEndpoint("/melmetro/v1/user/validate_signup_email", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.ValidateSignupEmailResponse"));
        SKAPIEndpointsMap.put("VideoCompletedRequest", new DefaultApiEndpoint("/melmetro/v1/ads/video_completed", 1, false, true, false, "com.melmetro.app.fetchers.api.skapi.VideoCompletedResponse"));
        // Last put of the block. A HashMap ignores insertion order, so a new entry can go anywhere
        // in this list, but reusing a key that already appears earlier replaces that entry instead
        // of adding a new one.
        SKAPIEndpointsMap.put("WhateverCallRequest", new DefaultApiEndpoint("/melmetro/v1/whatever/call", 1, true, true, false, "com.melmetro.app.fetchers.api.skapi.WhateverCallResponse"));
    }
}

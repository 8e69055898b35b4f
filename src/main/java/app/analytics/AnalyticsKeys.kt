/*
 * Defines the string constants that analytics code uses as event names and as keys in the property
 * maps sent with events. Most values are snake_case, such as "ad_id", or Title Case, such as
 * "Product Scan Completed". The style alone does not show how a value is used: AnalyticsTracker
 * uses "Tapped" as a map key. AnalyticsTracker takes TIMESTAMP, SCREEN_NAME and TAPPED from here
 * when it fills a caller's map. Each const val is inlined wherever it is used, so changing a value
 * changes the key or name written by every caller.
 */
package app.analytics

object AnalyticsKeys {

    const val ADID: String = "ad_id"
    const val DARWIN_CAMPAIGN_ID: String = "darwin_campaign_id"
    const val LOCATION_NAME: String = "location_name"
    const val LOCATION_ID: String = "location_id"
    const val CHAIN_NAME: String = "chain_name"
    const val CHAIN_ID: String = "chain_id"
    const val UPC: String = "UPC"
    const val PRODUCT_NAME: String = "product_name"
    const val PRODUCT_FAMILY_NAME: String = "product_family_name"
    const val PRODUCT_FAMILY_ID: String = "product_family_id"
    const val PRODUCT_ID: String = "product_id"
    const val VIDEO_NAME: String = "video_name"
    const val VIDEO_ID: String = "video_id"
    const val SURVEY_URL: String = "survey_url"
    const val VIDEO_LOCATION: String = "video_location"
    /**
     * logScreenCategoryView writes the screen name under this key and replaces any entry the
     * caller's map already held. Its value is "screenName", which differs from SCREEN below, whose
     * value is "Screen".
     */
    const val SCREEN_NAME: String = "screenName"
    const val BUTTON_MERCHANT_ID: String = "button_merchant_id"
    const val AMOUNT: String = "amount"
    const val KICKS_AMOUNT: String = "kicks_amount"
    const val FIRST_NAME: String = "first_name"
    const val LAST_NAME: String = "last_name"
    const val BIRTHDAY: String = "birthday"
    const val PHONE_NUMBER: String = "phone_number"
    const val GENDER: String = "gender"
    const val LOOKBOOK_NAME: String = "lookbook_name"
    const val REASON: String = "reason"
    const val SCREEN: String = "Screen"
    const val TYPE: String = "type"
    const val PLATFORM: String = "platform"
    /**
     * Holds the same string as ScanScreenNames.SCAN_SCREEN, but the two are defined separately, so
     * editing one does not change the other.
     */
    const val SCAN: String = "Scan"
    const val EMAIL: String = "email"
    const val EMAIL_PROVIDER: String = "email_provider"
    const val DEVICE_ID: String = "device_id"
    const val USER_ID: String = "user_id"
    const val VIDEO_TYPE: String = "video_type"
    const val SIGNUP_DAY: String = "signup_day"
    /**
     * logScreenCategoryView and logTapEvent both set this key to DateUtils' formatting of the
     * current time just before sending, so any timestamp the caller put in the map is overwritten.
     */
    const val TIMESTAMP: String = "timestamp"
    const val SCREEN_VIEWED: String = "Screen Viewed"
    /**
     * logTapEvent stores the tap's event name under this key and sends the map as event type 35.
     * It then records the same name and map as a breadcrumb through NewRelicAnalytics.
     */
    const val TAPPED: String = "Tapped"

    const val NEARBY_INLINE_VIDEO_STARTED: String = "Nearby Inline Video Started"
    const val NEARBY_INLINE_VIDEO_COMPLETED: String = "Nearby Inline Video Completed"
    const val NEARBY_INLINE_VIDEO: String = "Nearby Inline Video"
    const val PROMO_UNIT_IMPRESSION: String = "Promo Unit Impression"
    const val PROMO_UNIT_TAPPED: String = "Promo Unit Tapped"

    const val RECEIPTS_TAPPED: String = "Receipts Tapped"
    const val SCANS_TAPPED: String = "Scans Tapped"

    const val NEARBY_STORE_TAPPED: String = "Nearby Store Tapped"
    const val WALK_IN_TROUBLE_TAPPED: String = "Walk-In Trouble Tapped"
    const val WALK_IN_TAPPED: String = "Walk-In Tapped"

    const val Reward_Options_TAPPED: String = "Reward Options Tapped"
    const val REWARD_GIFT_CARD_TAPPED: String = "Reward Gift Card Tapped"
    const val REDEEM_KICKS_TAPPED: String = "Redeem Kicks Tapped"
    const val DOLLAR_AMOUNT_REDEEMED: String = "dollar_amount_redeemed"
    const val KICK_AMOUNT_REDEEMED: String = "kick_amount_redeemed"
    const val DOLLAR_AMOUNT: String = "dollar_amount"
    const val REWARD_NAME: String = "reward_name"

    const val GET_BONUS_KICKS_TAPPED: String = "Get Bonus Kicks Tapped"
    const val CLAIM_KICKS_BUTTON_TAPPED: String = "Claim Kicks Button Tapped"
    const val INVITE_FRIENDS_BONUS_BUTTON_TAPPED: String = "Invite Friends Bonus Button Tapped"
    const val TOTAL_KICKS_TO_REDEEM: String = "total_kicks_to_redeem"
    const val FSQ_WALKIN_TROUBLE: String = "FSQ Walkin Trouble"
    const val SHARE_INVITE_LINK_TAPPED: String = "Share Invite Link Tapped"

    const val MCOMM_STORE_TAPPED: String = "MComm Store Tapped"
    const val MCOMM_SHOP_NOW_TAPPED: String = "MComm Shop Now Tapped"
    const val MCOMM_PRODUCT_ITEM_SHOP_NOW_TAPPED: String = "MComm Product Item Shop Now Tapped"

    const val LINK_YOUR_EMAIL_TAPPED: String = "Link Your Email Tapped"
    const val Get_STARTED_TAPPED: String = "Get Started Tapped"

    const val SCAN_TAPPED: String = "Scan Tapped"
    const val SCAN_BARCODE_SCREEN_VIEWED: String = "Scan Barcode Screen Viewed"
    const val PRODUCT_TAPPED: String = "Product Tapped"
    const val PRODUCT_SCAN_UNSUCCESSFUL: String = "Product Scan Unsuccessful"
    const val PRODUCT_SCAN_COMPLETED: String = "Product Scan Completed"
    /**
     * These two values are upper snake_case, unlike the Title Case video event names around them,
     * so any code that compares strings against them must use this exact spelling and case.
     */
    const val VIDEO_STARTED_STATUS: String = "VIDEO_STARTED"
    const val VIDEO_COMPLETED_STATUS: String = "VIDEO_COMPLETED"
    const val POST_SCAN_VIDEO_STARTED: String = "Post Scan Video Started"
    const val POST_SCAN_VIDEO_COMPLETED: String = "Post Scan Video Completed"
    const val POST_SCAN_VIDEO: String = "Post Scan Video"
    const val POST_SCAN_VIDEO_NOT_COMPLETED: String = "Post Scan Video Not Completed"
    /**
     * Uses the same words as KICKS_AWARDED_EVENT, but this value is "kicks_awarded" and that one
     * is "Kicks Awarded". They are distinct strings and cannot stand in for each other.
     */
    const val KICKS_AWARDED_PROPERTY: String = "kicks_awarded"
    const val POST_SCAN_PRODUCT_SURVEY_STARTED: String = "Post Scan Product Survey Started"
    const val POST_PRODUCT_SURVEY_COMPLETED: String = "Post Product Survey Completed"
    const val LOOKBOOK_STARTED: String = "Lookbook Started"
    const val LOOKBOOK_FINISHED: String = "Lookbook Finished"
    const val LOOKBOOK_SWIPED: String = "Lookbook Swiped"
    const val LOOKBOOK_FAVORITED: String = "Lookbook Favorited"
    const val LOOKBOOK_SHARED: String = "Lookbook Shared"
    const val KICKS_AWARDED_EVENT: String = "Kicks Awarded"

    const val DISCOVER_TAB_PREMIUM_VIDEO: String = "Discover Tab Premium Video"
    const val DISCOVER_VIDEO: String = "Discover Video"
    /**
     * Holds the same string as ScreenNames.DISCOVER_TAB, but it is a separate constant, so the two
     * values can drift apart if only one is edited.
     */
    const val DISCOVER_TAB: String = "Discover Tab"
    const val VIDEO_PLAYER_VIEWED: String = "Video Player Viewed"
    const val DISCOVER_VIDEO_PLAYER_VIEWED: String = "Discover Video Player Viewed"
    const val DISCOVER_VIDEO_COMPLETED: String = "Discover Video Completed"
    const val SECONDS_PLAYED: String = "seconds_played"

    const val VIDEO_AD_STARTED: String = "Video Ad Started"
    const val VIDEO_AD_PLAYING: String = "Video Ad Playing"
    const val VIDEO_AD_COMPLETED: String = "Video Ad Completed"

    const val ONLINE_INLINE_VIDEO_STARTED: String = "Online Inline Video Started"
    const val ONLINE_INLINE_VIDEO_COMPLETED: String = "Online Inline Video Completed"
    const val ONLINE_INLINE_VIDEO: String = "Online Inline Video"

    const val RECEIPT_PICTURE_CAPTURED_SUCCESSFULLY: String = "Receipt Picture Captured Successfully"
    const val RECEIPT_PICTURE_NOT_CAPTURED: String = "Receipt Picture Not Captured"
    const val RECEIPT_KICKS_REJECTED: String = "Receipt Kicks Rejected"
    const val scans_for_location_screen_v2: String = "scans_for_location_screen_v2"
    const val ERECEIPTS_UNLINK_EMAIL_TAPPED: String = "eReceipts Unlink Email Tapped"

}

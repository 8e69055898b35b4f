/*
 * Holds one string constant for each screen or modal, grouped by area: the three tabs, store, scan
 * and receipt screens, account, invites, rewards, lookbook and eReceipts. Some values repeat
 * strings defined in other files, such as "Discover Tab" in AnalyticsKeys. Those copies are
 * separate constants and do not follow each other's edits.
 */
package app.analytics

object ScreenNames {

    const val DISCOVER_TAB: String = "Discover Tab"
    const val NEARBY_TAB: String = "Nearby Tab"
    const val ONLINE_TAB: String = "Online Tab"

    const val STORE_DETAILS: String = "Store Details"
    const val WALK_IN: String = "Walk-in"
    const val STORE_SCANS: String = "Store Scans"
    const val PRODUCT_DETAILS: String = "Product Details"
    /**
     * This value is not the same as AnalyticsKeys.SCAN_BARCODE_SCREEN_VIEWED, which adds " Viewed"
     * to the end.
     */
    const val SCAN_BARCODE_SCREEN: String = "Scan Barcode Screen"
    const val POST_SCAN_PRODUCT_SURVEY_SCREEN: String = "Post Scan Product Survey Screen"
    const val PRODUCT_SELECTOR: String = "Product Selector"
    const val RECEIPT_CAMERA: String = "Receipt Camera"

    const val MY_ACCOUNT: String = "My Account"

    const val INVITE_FRIENDS: String = "Invite Friends"
    const val MCOMM_STORE_DETAILS: String = "MComm Store Details"

    const val KICKS_CENTER: String = "Kicks Center"
    const val REWARD_OPTIONS: String = "Reward Options"
    const val REWARD_GIFT_CARD: String = "Reward Gift Card"
    const val REWARD_CONGRATULATIONS: String = "Reward Congratulations"
    const val REWARD_REDEMPTION_ERROR: String = "Reward Redemption Error"

    const val LOOKBOOK: String = "Lookbook"

    const val ERECEIPTS: String = "eReceipts"
    const val ERECEIPTS_STORE_DETAILS: String = "eReceipts Store Details"
    const val ERECEIPTS_EMAIL_LINKED_CONGRATULATIONS_MODAL: String = "eRecepts Email Linked Congratulations Modal"

    const val SORRY_UNABLE_TO_LINK_PELMEDOR_EMAIL: String = "Sorry Unable to link pelmeDor Email"
}

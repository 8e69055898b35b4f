/*
 * Holds a set of client UI switches, counts and tab settings read from JSON through Moshi, with
 * each snake_case key bound to one Kotlin property.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClientAppUiFlagsDto(
    @Json(name = "aggregate_deals_enabled") val aggregateDealsEnabled: Boolean,
    @Json(name = "tab_navigation_enabled") val tabNavigationEnabled: Boolean,
    @Json(name = "preselect_all_recommended_friends") val preselectAllRecommendedFriends: Boolean,
    @Json(name = "allowed_invite_media") val allowedInviteMedia: String,
    @Json(name = "disable_microphone_permission") val disableMicrophonePermission: Boolean,
    @Json(name = "show_kicks_center") val showMivaNia: Boolean,
    @Json(name = "disable_action_button_android") val disableActionButtonAndroid: Boolean,
    @Json(name = "dont_use_walkin_button") val dontUseWalkinButton: Boolean,
    @Json(name = "use_combined_store_and_deals_tab") val useCombinedStoreAndDealsTab: Boolean,
    @Json(name = "max_number_invalid_email_logs") val maxNumberInvalidEmailLogs: Int,
    @Json(name = "saving_deals_enabled") val savingDealsEnabled: Boolean,
    @Json(name = "default_tab_context_override") val defaultTabContextOverride: String,
    @Json(name = "show_new_card_linking_screen") val showNewCardLinkingScreen: Boolean,
    @Json(name = "tab_context_order_override") val tabContextOrderOverride: List<String>,
    @Json(name = "enable_left_nav_drawer_ux") val enableLeftNavDrawerUx: Boolean,
    @Json(name = "number_of_recommendations") val numberOfRecommendations: Int,
    @Json(name = "tab_context_to_title_map_override") val tabContextToTitleMapOverride: Map<String, String>
)

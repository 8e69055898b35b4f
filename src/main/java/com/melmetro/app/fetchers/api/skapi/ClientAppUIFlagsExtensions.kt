/*
 * Copies sixteen client UI flags from the network DTO onto a newly constructed ClientAppUIFlags,
 * one field at a time inside apply, so code that still expects the older flags object can be fed
 * straight from the DTO layer.
 */
package com.melmetro.app.fetchers.api.skapi

import com.melmetro.network.dto.ClientAppUiFlagsDto

/**
 * Extension to map DTO-level client UI flags to legacy behavior object.
 */
fun ClientAppUiFlagsDto.toLegacyClientAppUIFlags(): ClientAppUIFlags = ClientAppUIFlags().apply {
    // Inside apply, unqualified names resolve to the new ClientAppUIFlags receiver, so the labeled
    // this@toLegacyClientAppUIFlags is what reads the DTO's value; without the label each field
    // would be assigned to itself.
    tabNavigationEnabled = this@toLegacyClientAppUIFlags.tabNavigationEnabled
    tabContextOrderOverride = this@toLegacyClientAppUIFlags.tabContextOrderOverride
    defaultTabContextOverride = this@toLegacyClientAppUIFlags.defaultTabContextOverride
    tabContextToTitleMapOverride = this@toLegacyClientAppUIFlags.tabContextToTitleMapOverride
    preselectAllRecommendedFriends = this@toLegacyClientAppUIFlags.preselectAllRecommendedFriends
    numberOfRecommendations = this@toLegacyClientAppUIFlags.numberOfRecommendations
    showMivaNia = this@toLegacyClientAppUIFlags.showMivaNia
    savingDealsEnabled = this@toLegacyClientAppUIFlags.savingDealsEnabled
    maxNumberInvalidEmailLogs = this@toLegacyClientAppUIFlags.maxNumberInvalidEmailLogs
    aggregateDealsEnabled = this@toLegacyClientAppUIFlags.aggregateDealsEnabled
    useCombinedStoreAndDealsTab = this@toLegacyClientAppUIFlags.useCombinedStoreAndDealsTab
    showNewCardLinkingScreen = this@toLegacyClientAppUIFlags.showNewCardLinkingScreen
    dontUseWalkinButton = this@toLegacyClientAppUIFlags.dontUseWalkinButton
    disableActionButtonAndroid = this@toLegacyClientAppUIFlags.disableActionButtonAndroid
    disableMicrophonePermission = this@toLegacyClientAppUIFlags.disableMicrophonePermission
    enableLeftNavDrawerUx = this@toLegacyClientAppUIFlags.enableLeftNavDrawerUx
}

/*
 * Immutable UI state holding the ordered banners to display, empty by default.
 */
package com.melmetro.storelistscreens.banners

import androidx.compose.runtime.Stable

@Stable
data class PermissionBannersViewState(
    val banners: List<Banner> = emptyList(),
)

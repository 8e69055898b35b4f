/*
 * Immutable pair of loading flags, both false unless passed in.
 */
package com.melmetro.app.viewmodel

data class ListLoadingStatus(
    val isFirstTimeLoading: Boolean = false,
    val isRefreshing: Boolean = false,
)

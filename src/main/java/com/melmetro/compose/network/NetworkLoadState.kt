/*
 * Snapshot of a network load; its defaults describe one still loading without error.
 */
package com.melmetro.compose.network

import androidx.compose.runtime.Immutable

@Immutable
data class NetworkLoadState(
  val isNetworkLoading: Boolean = true,
  val hasLoadingError: Boolean = false,
  val networkErrorCode: Int? = null,
)

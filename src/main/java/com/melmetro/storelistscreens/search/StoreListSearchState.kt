/*
 * Immutable state for the store search screen: its visibility, the query text and three store
 * lists.
 */
package com.melmetro.storelistscreens.search

import androidx.compose.runtime.Stable
import app.storelisting.PhysicalStoreListing
import app.storelisting.VirtualStoreListing

/**
 * Defaults describe a hidden search with no text and empty lists.
 */
@Stable
data class StoreListSearchState(
    val visible: Boolean = false,
    val searchText: String = "",
    val suggestedStores: List<VirtualStoreListing> = listOf(),
    val physicalStores: List<PhysicalStoreListing> = listOf(),
    val virtualStores: List<VirtualStoreListing> = listOf()
)

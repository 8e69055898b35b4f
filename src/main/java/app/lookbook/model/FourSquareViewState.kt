package app.lookbook.model

import com.melmetro.app.location.foursquare.MelmetroVisit as Visit2

/**
 * All defaults give an empty, non-refreshing state with no current visit.
 */
data class FourSquareViewState(
    val currentVisit: Visit2? = null,
    val visits: List<Visit2> = emptyList(),
    val isRefreshing: Boolean = false
)

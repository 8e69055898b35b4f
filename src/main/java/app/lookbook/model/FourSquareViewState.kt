/*
 * Immutable view state: an optional current visit, visits defaulting to empty, refreshing off.
 */
package app.lookbook.model

import com.melmetro.app.location.foursquare.MelmetroVisit

data class FourSquareViewState(
    val currentVisit: MelmetroVisit? = null,
    val visits: List<MelmetroVisit> = emptyList(),
    val isRefreshing: Boolean = false
)

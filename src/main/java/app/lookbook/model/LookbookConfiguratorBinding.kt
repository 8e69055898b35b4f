/*
 * Display fields for one lookbook tile; every field has a default, so no-argument construction
 * gives an unviewed None-type tile.
 */
package app.lookbook.model

import com.melmetro.models.LookbookTileType

data class LookbookConfiguratorBinding(
    val adTitle: String = "",
    val imageUrl: String = "",
    val sponsorTitle: String = "",
    val kickText: String = "",
    val type: LookbookTileType = LookbookTileType.None,
    val isViewed: Boolean = false
)

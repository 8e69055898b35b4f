/*
 * Defines one top-level tile binding with fixed text, type None and isViewed false.
 */
package app.lookbook.model

import com.melmetro.models.LookbookTileType

val sampleTile = LookbookConfiguratorBinding(
    adTitle = "A morning stroll in the park",
    imageUrl = "url",
    sponsorTitle = "presented by Brand",
    kickText = "1 kick",
    type = LookbookTileType.None,
    isViewed = false
)

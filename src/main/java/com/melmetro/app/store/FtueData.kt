/*
 * Immutable holder for an optional tile chain, a moved flag and a position.
 */
package com.melmetro.app.store

import com.melmetro.app.fetchers.api.skapi.TileInfoV2

data class FtueData(val ftueChain: TileInfoV2? = null,
                    val ftueChainHasBeenMoved: Boolean = false,
                    val ftueChainPosition: Int = 0)

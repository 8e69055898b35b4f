/*
 * Each function wraps one lookbook name in a single-entry map under "lookbook_name", so events
 * from tiles, both branded screens and the plain lookbook screen share one key.
 */
package com.melmetro.app.util.analytics.extensions

import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.lookbooks.BrandedLookbookScreen
import com.melmetro.app.lookbooks.LookbookScreen
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2
import java.util.HashMap

/**
 * For tiles, the name is taken from the tile's title.
 */
fun TileInfoV2.lookbookProperties(): HashMap<String, Any?> =
    hashMapOf("lookbook_name" to title)

fun BrandedLookbookScreen.brandedLookbookProperties(): HashMap<String, Any?> =
    hashMapOf("lookbook_name" to lookbookName)

fun LookbookScreen.lookbookScreenProperties(): HashMap<String, Any?> =
    hashMapOf("lookbook_name" to lookbookName)

fun BrandedLookbookScreenV2.brandedLookbookV2Properties(): HashMap<String, Any?> =
    hashMapOf("lookbook_name" to lookbookName)

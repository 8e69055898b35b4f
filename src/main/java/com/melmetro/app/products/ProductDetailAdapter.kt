/*
 * Builds and updates the tile list for a product detail screen, working on the inherited feedTiles
 * list. populateFeed clears the list and rebuilds it from one product tile. Affiliate products get
 * an online offer tile, an online store section and an online offers widget. Other products get
 * scan, receipt, unlock, notification, bundle, location and details tiles as their fields allow.
 * Every rebuild numbers supported tiles, recomputes the divider rules and then notifies the
 * adapter, and refreshProductTiles and updateProgressTileData later patch the list using widget
 * data and configurator data.
 */
package com.melmetro.app.products

import android.content.Context
import com.melmetro.app.R
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.feed.ClientExtendedTileInfoV2
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.CollectionTileConfigurator
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager
import com.melmetro.app.util.Affiliate
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView
import app.feed.decoration.SpacingItemDecoration
import network.ApiResponse2

class ProductDetailAdapter(screenGlobals: ScreenGlobals, context: Context, appScreen: AppScreen, callback: FeedRecyclerViewAdapter.PageSource?, recyclerView: SKRecyclerView?, supportedTileTypes: Collection<Int>, additionalUserEventCoordinators: ArrayList<ViewabilityListener>?) : FeedRecyclerViewAdapter(screenGlobals, appScreen, callback, recyclerView, supportedTileTypes, additionalUserEventCoordinators) {

    /**
     * Used for all string resource lookups when titles are built below.
     */
    val applicationContext: Context =  context.applicationContext
    /**
     * populateFeed consults this twice: it adds the unlock tile and it blocks the notification
     * tile when an unlock is available.
     */
    val unlockReceiptManager: UnlockReceiptManager =  screenGlobals.unlockReceiptManager

    companion object {
        /**
         * The padding given to tiles of type 65, 16 and 1035 in rebuildDecorations.
         */
        const val VERTICAL_PADDING = 8
        /**
         * If this product clientData entry is present, it is read as a list of
         * ClientExtendedTileInfoV2 and appended as bundle tiles.
         */
        const val BUNDLE_INFO_TILES_KEY = "BUNDLE_INFO_TILES"
    }


    /**
     * Inserts a type 65 header and a type 63 chain tile right after the last type 1043 tile, which
     * is the type createOnlineOfferTile sets. If no such tile exists, nothing is inserted.
     */
    fun insertOnlineStoreSection(productTileInfo: TileInfoV2) {
        val chainTitleTile = TileInfoV2()
        chainTitleTile.type = 63
        chainTitleTile.chainId = productTileInfo.chainId
        chainTitleTile.onlineStoreDescription = productTileInfo.onlineStoreDescription

        val onlineStoreDetailHeaderTile = TileInfoV2()
        onlineStoreDetailHeaderTile.type = 65
        onlineStoreDetailHeaderTile.title = applicationContext.resources.getString(R.string.store_details_screen_online_details_title)

        // Find the last online offer tile
        var i = -1
        // Scanning backward from the end finds the last match, not the first.
        var j = feedTiles.size-1
        while (j >= 0){
            if(feedTiles[j].type != null &&
                feedTiles[j].type as Int == 1043){
                i = j
                break
            }
            j--
        }
        if(i < 0) return
        // Both inserts use the same index, so the header added second lands in front of the chain
        // tile. For example, [1035, 1043] becomes [1035, 1043, 65, 63].
        feedTiles.add(i+1, chainTitleTile)
        feedTiles.add(i+1, onlineStoreDetailHeaderTile)
    }

    fun addOnlineOffersSection(productTileInfo : TileInfoV2) {
        // Reads the cached widget data for 4005 keyed by chain id. It returns when there is no
        // data or the data is not an ApiResponse2.
        val onlineOfferResponse = widgetDataSource.getWidgetData(4005, productTileInfo.chainId) as? ApiResponse2 ?: return

        val getOnlineOffersResponse = onlineOfferResponse.data as GetOnlineOffersResponse

        // Skips the section when there are no offer tiles, or when the only offer belongs to the
        // same product family as the product shown. That single offer would only repeat the
        // current product.
        if (getOnlineOffersResponse.onlineOfferTiles == null || getOnlineOffersResponse.onlineOfferTiles.size <= 0 || (getOnlineOffersResponse.onlineOfferTiles.size == 1 && productTileInfo.productFamilyId == getOnlineOffersResponse.onlineOfferTiles[0].productFamilyId)) {
            return
        }

        //If there is a widget view currently, remove it before inserting new one
        val iterator = feedTiles.iterator()
        while (iterator.hasNext()) {
            val type = iterator.next()
            // Removes the widget tile and the type 16 header whose title matches the string built
            // below. This keeps repeated calls from refreshProductTiles from stacking duplicate
            // sections.
            if (type.type == -57 || (type.type == 16 && applicationContext.getString(R.string.online_offer_widget_title_on_offer_detail_page, productTileInfo.chainName) == type.title)) {
                iterator.remove()
            }

        }

        // The widget tile carries the chain id and product family id with its titles.
        val widgetRef = TileInfoV2()
        widgetRef.type = -57
        widgetRef.title = applicationContext.resources.getString(R.string.today_online_offers_widget_title_text)
        widgetRef.buttonTitle = applicationContext.resources.getString(R.string.common_button_see_all)
        widgetRef.chainId = productTileInfo.chainId
        widgetRef.productFamilyId = productTileInfo.productFamilyId

        // The header is derived from the widget tile, then given type 16, no link and the
        // chain-specific title. It is appended before the widget, so the two stay adjacent at the
        // end of the list.
        feedTiles.add(TileUtils.createWidgetHeaderTile(widgetRef).also {
            it.type = 16
            it.skLink = null
            it.title = applicationContext.getString(R.string.online_offer_widget_title_on_offer_detail_page, productTileInfo.chainName)
        })

        feedTiles.add(widgetRef)

    }
    /**
     * Mutates the given list in place and returns the same list. The dataPos of -1 is overwritten
     * by populateFeed's numbering only if type 1041 is a supported type.
     */
    fun markOfferBundleTiles(bundleTiles: ArrayList<ClientExtendedTileInfoV2>): ArrayList<ClientExtendedTileInfoV2> {
        // Mark all tiles in the bundle as offer bundle tiles
        for (tile in bundleTiles) {
            tile.type = 1041
            tile.isOfferBundle = true
            tile.dataPos = -1
        }

        return bundleTiles
    }


    fun createProgressTile(): TileInfoV2 {
        val progressTile = TileInfoV2()
        progressTile.type = 4009
        return progressTile
    }

    fun populateFeed(productTileInfo: TileInfoV2?, locations: List<BasicLocationInfoV2>?) {
        // Leaves the current list untouched when the screen reference is gone or there is no
        // product.
        if (screenRef.get() == null || productTileInfo == null) return
        feedTiles.clear()
        feedTiles.add(createOfferHeaderTile(productTileInfo))

        if (Affiliate.isAffiliate(productTileInfo)) {
            feedTiles.add(createOnlineOfferTile(productTileInfo))
            insertOnlineStoreSection(productTileInfo)
            addOnlineOffersSection(productTileInfo)
        } else {
            var isRegularScanTileAdded = false
            // A scan tile needs kickAmount. Bundles get one only when enableScanMissionOdp is
            // true; non-bundles always do.
            if (productTileInfo.kickAmount != null && (productTileInfo.isOfferBundle != true || (TypeUtils.isTrue(AppConfig.instance().enableScanMissionOdp) && productTileInfo.isOfferBundle == true))) {
                feedTiles.add(createScanTile(productTileInfo))
                isRegularScanTileAdded = true
            }
            var isRegularReceiptTileAdded = false
            // A receipt tile is added when receipt kicks exist or the receipt amount is text only.
            if (productTileInfo.receiptScanKicks != null ||  TileUtils.isReceiptAmountTextOnly(productTileInfo)) {
                feedTiles.add(createReceiptTile(productTileInfo))
                isRegularReceiptTileAdded = true
            }
            if (unlockReceiptManager.isUnlockAvailable()) {
                val unlockReceiptInfo = TileInfoV2()
                // The type -64 tile carries no product data.
                unlockReceiptInfo.type = -64 //Add the unlock receipt tile
                feedTiles.add(unlockReceiptInfo)
            }

            if(FeatureFlagHelper.isReceiptScanFlowEnabled()) {
                if(isRegularScanTileAdded && isRegularReceiptTileAdded){
                    if (TypeUtils.isTrue(productTileInfo.scanCompleted) && !TypeUtils.isTrue(productTileInfo.receiptScanCompleted) && !TypeUtils.isTrue(productTileInfo.isOfferBundle) &&
                        !TypeUtils.isEmpty(productTileInfo.productFamilyId) && !TypeUtils.isEmpty(productTileInfo.locationId) && !unlockReceiptManager.isUnlockAvailable()) {
                        // The tile is inserted one before the end. Unlock is excluded, so the last
                        // tile here is the receipt tile. For example, [1035, 1036, 1037] becomes
                        // [1035, 1036, 1045, 1037].
                        feedTiles.add(feedTiles.size - 1, createNotificationTile(productTileInfo))
                    }
                }
            }
            // Only a non-bundle product with both a chain and a location but no locationIds list
            // gets the not-available tile.
            if (productTileInfo.locationIds == null && !productTileInfo.isOfferBundle && !StringUtils.isEmpty(productTileInfo.chainId) && !StringUtils.isEmpty(productTileInfo.locationId)) {
                feedTiles.add(createNotAvailableTile(productTileInfo))
            }
            if (productTileInfo.productFamilyIds != null && productTileInfo.productFamilyIds.isNotEmpty()) {
                feedTiles.add(createHeaderTile(applicationContext.resources.getString(R.string.offers_in_this_bundle)))
                // The type 4009 tile starts with no data; updateProgressTileData fills it later.
                feedTiles.add(createProgressTile())
            }
            //Append the bundle info tiles from the client data
            val appendedTiles = productTileInfo.clientData()[BUNDLE_INFO_TILES_KEY] as ArrayList<ClientExtendedTileInfoV2>?

            if (appendedTiles != null && appendedTiles.isNotEmpty()) {
                // The appended tiles are the ClientExtendedTileInfoV2 objects from clientData
                // themselves, now marked as bundle tiles.
                feedTiles.addAll(markOfferBundleTiles(appendedTiles))
            }
            // The store list appears only when locationIds is non-empty and neither chainId nor
            // locationId is set.
            if (productTileInfo.locationIds != null && productTileInfo.locationIds.isNotEmpty() && StringUtils.isEmpty(productTileInfo.chainId) && StringUtils.isEmpty(productTileInfo.locationId)) {
                feedTiles.add(createHeaderTile(applicationContext.resources.getString(R.string.offer_details_screen_stores_with_offer_label)))

                // If locations is null, a single placeholder tile replaces the store rows. An
                // empty list leaves the header with no rows.
                locations?.let{
                    for(store in locations) {
                    feedTiles.add(createLocationTile(store))
                }} ?: run{
                    feedTiles.add(createPlaceholderTile())
                }
            }
            if (productTileInfo.footerText != null) {
                feedTiles.add(createHeaderTile(applicationContext.resources.getString(R.string.common_details_label)))
                feedTiles.add(createDetailsTile(productTileInfo))
            }
        }

        // Numbers only tiles whose type is in supportedTileTypes, and other tiles keep their
        // dataPos. For example, types [1035, -64, 1037], both supported except -64, get dataPos 0,
        // unchanged, 1.
        var i = 0  // Initialize a counter variable

        feedTiles.forEach { tile ->
            if (supportedTileTypes.contains(tile.type)) {
                tile.dataPos = i // We only care about setting the data position for supported feedTiles.
                i++ // increase i and go to the next position
            }
        }


        // Divider rules are indices into feedTiles, so they must be recomputed after the list is
        // rebuilt.
        rebuildDecorations()
        notifyDataSetChanged()
    }

    /**
     * Type 65 is the same header type insertOnlineStoreSection uses, and it receives padding in
     * rebuildDecorations.
     */
    fun createHeaderTile(title: String): TileInfoV2 {
        val headerTile = TileInfoV2()
        headerTile.title = title
        headerTile.type = 65
        return headerTile
    }

    /**
     * Type -1 stands in for the store rows when no locations are passed.
     */
    fun createPlaceholderTile(): TileInfoV2 {
        val placeholderTile = TileInfoV2()
        placeholderTile.type = -1
        return placeholderTile
    }

    /**
     * A copy of the product with type 1034, which gets a divider only above it.
     */
    fun createDetailsTile(productTileInfo: TileInfoV2): TileInfoV2 {
        val detailsTile = TileUtils.copyTileInfo(productTileInfo)
        detailsTile.type = 1034
        return detailsTile
    }

    /**
     * After copying the tile, this also copies every clientData entry key by key. The header
     * therefore carries the same client data, including any bundle info list.
     */
    fun createOfferHeaderTile(productTileInfo: TileInfoV2): TileInfoV2 {
        val offerTile = TileUtils.copyTileInfo(productTileInfo)
        for (key in productTileInfo.clientData().keys) offerTile.clientData()[key] = productTileInfo.clientData()[key]
        offerTile.type = 1035
        return offerTile
    }

    /**
     * A copy of the product with type 1038.
     */
    fun createNotAvailableTile(productTileInfo: TileInfoV2): TileInfoV2 {
        val notAvailableTile = TileUtils.copyTileInfo(productTileInfo)
        notAvailableTile.type = 1038
        return notAvailableTile
    }

    /**
     * A copy with type 1043. insertOnlineStoreSection and replaceOnlineOfferTile locate this tile
     * by that type.
     */
    fun createOnlineOfferTile(productTileInfo: TileInfoV2): TileInfoV2 {
        val onlineOfferTile = TileUtils.copyTileInfo(productTileInfo)
        onlineOfferTile.type =  1043
        return onlineOfferTile
    }

    /**
     * A copy with type 1045, placed by populateFeed just before the receipt tile.
     */
    fun createNotificationTile(productTileInfo: TileInfoV2): TileInfoV2 {
        val onlineNotificationTile = TileUtils.copyTileInfo(productTileInfo)
        onlineNotificationTile.type =  1045
        return onlineNotificationTile
    }



    fun createReceiptTile(productTileInfo: TileInfoV2): TileInfoV2 {
        val receiptTile = TileUtils.copyTileInfo(productTileInfo)

        // Bundles take 1040 first. Otherwise a positive minimum purchase gives 1039, and anything
        // else gives 1037. For example, a non-bundle with a minimum of 5 gets 1039.
        val type = if(productTileInfo.isOfferBundle) 1040
                else if (TypeUtils.isPositive(productTileInfo.minimumPurchaseRequirement)) 1039
                else 1037

        receiptTile.type = type
        return receiptTile
    }


    fun createScanTile(productTileInfo: TileInfoV2): TileInfoV2 {
        val scanTile = TileUtils.copyTileInfo(productTileInfo)

        // For bundles, the first offerBundleIds entry is stored under bundle_id. The type is 1046
        // if missionBonusKicks is positive and 1036 otherwise.
        val type =  if(productTileInfo.isOfferBundle){
            if(!productTileInfo.offerBundleIds.isNullOrEmpty()){
                scanTile.clientData()["bundle_id"] = productTileInfo.offerBundleIds[0]
            }

            if(TypeUtils.isPositive(productTileInfo.missionBonusKicks))
                1046
            else
                1036
        }else{
            // Non-bundle scan tiles get bundle_id explicitly set to null.
            scanTile.clientData()["bundle_id"] = null
            1036
        }
        scanTile.type = type
        return scanTile
    }

    fun createLocationTile(location: BasicLocationInfoV2): TileInfoV2 {
        // Built fresh from the store data rather than copied from the product.
        val locationTile = TileInfoV2()
        locationTile.title = location.name
        locationTile.chainImageUrl = location.chainLogoImageUrl
        locationTile.chainId = location.chainId
        locationTile.locationId = location.locationId
        locationTile.type = -54
        return locationTile
    }

    fun refreshProductTiles(productTileInfo: TileInfoV2) {
        // Replaces the online offer tile first, then rebuilds the widget section. Tile dataPos
        // values are not renumbered here; only the decorations are refreshed.
        replaceOnlineOfferTile(productTileInfo)
        addOnlineOffersSection(productTileInfo)

        rebuildDecorations()
        notifyDataSetChanged()
    }
    fun replaceOnlineOfferTile(productTileInfo: TileInfoV2) {
        // Acts only when the 4005 widget state for this chain equals 1 and its data is an
        // ApiResponse2 with offer tiles.
        if (widgetDataSource.getWidgetState(4005, productTileInfo.chainId) != 1) return
        val response = widgetDataSource.getWidgetData(4005, productTileInfo.chainId) as? ApiResponse2 ?: return
        val getOnlineOffersResponse = response.data as GetOnlineOffersResponse

        if (getOnlineOffersResponse.onlineOfferTiles == null) return

        // Swap the displayed online offer tile for the first loaded one of the same product family
        var onlineOfferTileUpdated: TileInfoV2
        // Uses the first loaded offer with the product's family id and replaces the first type
        // 1043 tile in place. The method returns after the first family match even when the feed
        // has no 1043 tile.
        for (onlineOfferTile in getOnlineOffersResponse.onlineOfferTiles) {
            if (onlineOfferTile.productFamilyId == productTileInfo.productFamilyId) {
                onlineOfferTileUpdated = createOnlineOfferTile(onlineOfferTile)
                var i = 0
                val tileCount = feedTiles.size - 1
                while (i <= tileCount) {
                    if (feedTiles[i].type != null && feedTiles[i].type == 1043) {
                        feedTiles.removeAt(i)
                        feedTiles.add(i, onlineOfferTileUpdated)
                        return
                    }
                    i++
                }
                return
            }
        }
    }

    /* Update the vertical padding and the divider list to reflect any changes to the displayed tiles. */
    fun rebuildDecorations() {
        // Tiles of types 65, 16 and 1035 get padding. Listed scan, receipt, offer and widget types
        // add rules at the index before them and at their own index, while 1034 and 4009 add only
        // the index before. For example, [1035, 1036, 1037] yields [0, 1, 1, 2], and the
        // duplicates are kept.
        val verticalDividerIndices: MutableList<Int> = ArrayList()
        var i = 0
        val size = feedTiles.size
        while (i < size) {
            when (feedTiles[i].type) {
                65 -> {
                    feedTiles[i].verticalPadding = VERTICAL_PADDING
                }
                16 -> {
                    feedTiles[i].verticalPadding = VERTICAL_PADDING
                }
                1035 -> {
                    feedTiles[i].verticalPadding = VERTICAL_PADDING
                }
                1036,
                1037,
                1040,
                1039,
                1046,
                1043,
                63,
                4005,
                -57,
                -> {
                    // Adds the index before this tile and this tile's own index, one rule per
                    // entry; for the first tile the index before is -1.
                    verticalDividerIndices.add(i - 1)
                    verticalDividerIndices.add(i)
                }
                1034 -> verticalDividerIndices.add(i - 1)
                4009 -> verticalDividerIndices.add(i - 1)
            }
            i++
        }

        itemDecoration.clearRules()  // Clear all rules from prior use.
        // Each collected index becomes one rule.
        for (dividerIndex in verticalDividerIndices) {
            itemDecoration.addRule(SpacingItemDecoration.DividerRule(dividerIndex, 0))
        }
    }


    fun updateProgressTileData(tileInfos: List<TileInfoV2>?) {
        // Returns without notifying when there are no tiles.
        if(tileInfos.isNullOrEmpty()) return

        // Hands the tiles to the configurator registered for type 4009, if one exists.
        val collectionConfigurator = getViewHolderConfigurator(4009) as CollectionTileConfigurator?
        collectionConfigurator?.addMatchingTiles(tileInfos)
        var i= 0
        feedTiles.size.let{
            while (i<it){
               // i is incremented inside the index, so the matched position is i - 1. Only the
               // first type 4009 tile is refreshed.
               if(feedTiles[i++].type == 4009){
                   notifyItemChanged(i -1)
                   break
               }
            }
        }
    }

}

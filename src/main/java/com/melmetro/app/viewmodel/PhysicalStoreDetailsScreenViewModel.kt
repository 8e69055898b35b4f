/*
 * Turns one store's detail data and its scanned-item categories, each loaded by its own manager,
 * into screen state: a list of entry view states, error and offline flags, and one combined
 * loading flag. updateScreenParams must be called first, because it reads the chain and location
 * ids and assigns the lateinit live data that refresh() and the screen use. Each store state goes
 * through updateScreen, which chooses offline, error or normal handling and fills kicksInfo
 * through buildStoreEntries. Each category value goes through normalizeCategoryInfo. Each path
 * clears its own loading flag, isScreenLoading merges the two flags, and reload() sets both back
 * to true before fetching again.
 */
package com.melmetro.app.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.SKApp
import com.melmetro.app.model.CategoryInfo
import com.melmetro.app.model.CategoryItemInfo
import com.melmetro.app.model.NearbyLocationsForChainManager
import com.melmetro.app.model.ScanItem
import com.melmetro.app.model.ScanWithCategoryManager
import com.melmetro.app.model.StoreDetailsManagerV2
import com.melmetro.app.model.TileFeedState
import com.melmetro.app.store.CountdownBonusStore
import com.melmetro.app.util.FeatureFlagHelper
import app.tutorial.CountdownBonusTutorialScreen

class PhysicalStoreDetailsScreenViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * These are assigned only in updateScreenParams, so reading any of the three before that call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var storeInfo: LiveData<TileFeedState>
    lateinit var isScreenLoading: LiveData<Boolean>
    lateinit var categoryInfo: LiveData<CategoryInfo>

    val isError = MutableLiveData(false)
    val isOfflineMode = MutableLiveData(false)
    /**
     * Each handler sets its own flag to false and only reload sets it back to true;
     * isScreenLoading observes both.
     */
    private var storeLoading = MutableLiveData<Boolean>()
    private var categoryLoading = MutableLiveData<Boolean>()
    private var chainId: String? = null
    private var locationId: String? = null
    private var fromWalkIn = false
    /**
     * This property is replaced with a new mapped live data, not updated, whenever a chain id is
     * known; the mapped value is true when the chain has more than one location.
     */
    var multiLocation: LiveData<Boolean> = MutableLiveData(false)
    val kicksInfo: MutableLiveData<List<ItemViewState>> = MutableLiveData()

    /**
     * Changes the category object in place and returns the same instance, clearing the category
     * loading flag first.
     */
    private fun normalizeCategoryInfo(categoryInfo: CategoryInfo) : CategoryInfo {
        categoryLoading.value = false

        // Small results spread over several groups are merged into one untitled group; for
        // example, totalScans 5 across groups of 3 and 2 items that share one productFamilyId
        // gives 4 items, and itemCount and totalScans both become 4.
        if (categoryInfo.totalScans in 1..6 && categoryInfo.scanItemMap.size > 1) {
            categoryInfo.subcategoryCount = 1
            val subCategory = CategoryItemInfo()

            // Remove duplicate products
            val uniqueItems: MutableList<ScanItem> = categoryInfo.scanItemMap.values.flatten().distinctBy { it.productFamilyId }.toMutableList()
            // After this the map holds exactly one key, so running the method again on the same
            // object takes the single-group branch below.
            categoryInfo.scanItemMap.clear()
            categoryInfo.scanItemMap[subCategory] = uniqueItems
            categoryInfo.itemCount = uniqueItems.size
            categoryInfo.totalScans = categoryInfo.itemCount
            subCategory.itemCount = categoryInfo.itemCount
            subCategory.totalScans = categoryInfo.totalScans
        } else if (categoryInfo.scanItemMap.size == 1) {
            // A single group keeps its items but its title is cleared.
            categoryInfo.scanItemMap.keys.firstOrNull()?.let {
                it.title = null
            }
        }
        return categoryInfo
    }

    /**
     * Replaces kicksInfo with up to three entries (walk-in, purchase, receipt) chosen by flags on
     * the state; when no condition holds, the list is empty.
     */
    private fun buildStoreEntries(storeInfo: TileFeedState) {
        val context: Context = getApplication<SKApp>().baseContext
        val items = mutableListOf<ItemViewState>()
        // A retryCount of 1 means no walk-in entry. 4 marks the entry completed and 5 marks it
        // disabled, and both of these hide it through visible.
        if (storeInfo.retryCount != 1) {
            val completed = storeInfo.retryCount == 4
            val disabled = storeInfo.retryCount == 5
            items.add(ItemViewState().apply {
                visible = !completed && !disabled
                backgroundColorRes = if (completed) R.color.green else if (disabled) R.drawable.grey_2_of_6_border_white_background_circular_rect else R.color.white
                iconResId = if (completed) context.getColor(R.color.white) else if (disabled) context.getColor(R.color.gray_3_of_7) else if (CountdownBonusStore.isWalkinBonusActive()) context.getColor(R.color.purple) else null
                title = if (disabled) context.getString(R.string.physical_store_details_screen_info_walk_in_limit) else context.getString(R.string.physical_store_details_screen_info_walk_in)
                subtitle = title
                maxLines = if (completed) R.drawable.check_large else R.drawable.store_walkin
                // When the walk-in bonus is active, the count and the text differ, so with rows 3
                // and a bonus of 2 the plural is picked for 5 and shows "3+2". A disabled entry
                // with priority 0 or less falls through to the bonus or plain rows text.
                primaryText = if (completed) context.resources.getQuantityString(R.plurals.common_kick_amount_value, storeInfo.columns, storeInfo.columns)
                else if (disabled && storeInfo.priority > 0) context.resources.getQuantityString(R.plurals.physical_store_details_screen_info_walk_in_limit_description, storeInfo.priority, storeInfo.priority)
                else if (CountdownBonusStore.isWalkinBonusActive()) context.resources.getQuantityString(R.plurals.common_kick_amount_string, storeInfo.rows + CountdownBonusStore.getWalkinKickAmount(), "${storeInfo.rows}+${CountdownBonusStore.getWalkinKickAmount()}")
                else context.resources.getQuantityString(R.plurals.common_kick_amount_value, storeInfo.rows, storeInfo.rows)
                secondaryText = primaryText
                // Builds a link to the tutorial screen that carries the chain id, location id and
                // address taken from cursor, title and label.
                footerText = ScreenLink(DetailsActivity::class.java, CountdownBonusTutorialScreen::class.java, hashMapOf(
                    "chain_id" to storeInfo.cursor,
                    "location_id" to storeInfo.title,
                    "location_address" to storeInfo.label)
                ).toUriString()
                clientRecord = EventData(112, 4).apply {
                    kicksEarnedState = storeInfo.retryCount
                }
            })
        }
        if (storeInfo.ready) {
            items.add(ItemViewState().apply {
                iconResId = if (storeInfo.fetching && FeatureFlagHelper.isHighlightElevatedK4pKicksEnabled()) context.getColor(R.color.strikethrough_pricing_default_highlight_color) else null
                title = context.getString(R.string.physical_store_details_screen_info_purchase)
                subtitle = title
                maxLines = R.drawable.store_purchase
                primaryText = storeInfo.detailUrl
                secondaryText = primaryText
                footerText = storeInfo.errorMessage
                clientRecord = EventData(114, 4).apply {
                    kicksEarnedState = 2
                }
            })
        }
        if (storeInfo.selected) {
            val unlockRN = SKApp.getInstance().screenGlobals?.unlockReceiptManager
            // The unlock counts as available only when the receipt manager exists and reports it.
            val selected = unlockRN != null && unlockRN.isUnlockAvailable()
            val hideReceipt = storeInfo.badge.isNullOrBlank()
            items.add(ItemViewState().apply {
                visible = !hideReceipt
                backgroundColorRes = if (hideReceipt) R.drawable.grey_2_of_6_border_white_background_circular_rect else R.color.white
                iconResId = if (hideReceipt) context.getColor(R.color.gray_3_of_7) else null
                sortOrder = R.drawable.store_receipt
                title = context.getString(R.string.physical_store_details_screen_info_receipt_long)
                subtitle = context.getString(R.string.physical_store_details_screen_info_receipt_short)
                // No footer is shown when the unlock is available or the badge is blank.
                footerText = if (selected || hideReceipt) null else storeInfo.badge
                this.selected = selected
                clientRecord = EventData(183, 4).apply {
                    kicksEarnedState = if (storeInfo.visible) 4 else 2
                }
            })
        }
        // setValue has to run on the main thread, so this method and its callers do too.
        this.kicksInfo.value = items
    }

    /**
     * Returns the same state it receives, after updating the flags and entries as side effects.
     */
    private fun updateScreen(storeInfo: TileFeedState): TileFeedState {
        // This only happens when the params gave no chain id; the chain then comes from the
        // state's cursor.
        if (chainId == null && storeInfo.cursor != null) {
            multiLocation = NearbyLocationsForChainManager.getLocationsForChain(storeInfo.cursor).map { locations ->
                locations.size > 1
            }
        }
        when(storeInfo.stage) {
            2, 7 -> storeInfo.run {
                // Offline (stages 2 and 7: the details rebuilt from the request, chain info and
                // scan data) with kicks to show: bind the store entries right away
                if (rank <= 0 && (caption.isNullOrBlank() || caption == "0")) {
                    // This leaves only the run block, not the method, so control goes on to the
                    // stage check below; since 2 and 7 are positive, the state is treated as an
                    // error.
                    return@run
                }
                isOfflineMode.value = true
                buildStoreEntries(this)
                storeLoading.value = false
                // Returns early so the error branch below never runs for a bound offline state.
                return storeInfo
            }
        }
        // A positive stage is an error code; any pending category request is cancelled and its
        // loading flag cleared so the screen stops waiting on it.
        if (storeInfo.stage > 0) {
            isError.value = true
            ScanWithCategoryManager.cancelRequest(chainId, locationId, null)
            categoryLoading.value = false
        } else {
            // Tiles of types 3, 11 and 28 are retyped to 17 and appended to tiles. After that the
            // filter no longer matches them, so running this again through refresh() does not add
            // them twice.
            storeInfo.bonusTiles.filter {
                it.type == 3 || it.type == 11 || it.type == 28
            }.forEach {
                it.type = 17
                storeInfo.tiles.add(it)
            }
            buildStoreEntries(storeInfo)
        }
        storeLoading.value = false
        return storeInfo
    }

    /**
     * Builds the live data this screen observes from the given params.
     */
    fun updateScreenParams(params: Map<String, String>) {
        locationId = params["location_id"]
        chainId = params["chain_id"]
        // A missing flag gives false, and only "true" in any letter case gives true.
        fromWalkIn = params["from_walkin"].toBoolean()
        isScreenLoading = isScreenLoadingLiveData()
        // These mapped transforms run only while the result is observed, so the handlers and their
        // flag updates happen when the screen observes them.
        storeInfo = StoreDetailsManagerV2.getLiveData(chainId, locationId, false).map { updateScreen(it) }
        categoryInfo = ScanWithCategoryManager.getCategoryLiveData(chainId, locationId).map { normalizeCategoryInfo(it!!) }
        chainId?.run {
            multiLocation = NearbyLocationsForChainManager.getLocationsForChain(this).map {
                it.size > 1
            }
        }
    }

    /**
     * Runs both handlers again on the values already held, which rebuilds kicksInfo and the flags
     * without fetching; the returned values are ignored because the objects are changed in place.
     */
    fun refresh() {
        storeInfo.value?.run {
            updateScreen(this)
        }
        categoryInfo.value?.run {
            normalizeCategoryInfo(this)
        }
    }

    /**
     * Starts at true and turns false only once both sources have reported false; for example,
     * store false with category still true stays true.
     */
    private fun isScreenLoadingLiveData(): LiveData<Boolean> {
        val mediator = MediatorLiveData<Boolean>()
        mediator.value = true
        // These locals shadow the fields and hold the last value seen from each source.
        var storeLoading = true
        var categoryLoading = true
        mediator.addSource(this.storeLoading, Observer<Boolean> {
            storeLoading = it
            mediator.value = categoryLoading || storeLoading
        })
        mediator.addSource(this.categoryLoading, Observer<Boolean> {
            categoryLoading = it
            mediator.value = categoryLoading || storeLoading
        })
        return mediator
    }

    override fun onCleared() {
        // Releases the managers' data for this chain and location, with the same false argument
        // that getLiveData received.
        StoreDetailsManagerV2.clear(chainId, locationId, false)
        ScanWithCategoryManager.clear(chainId, locationId)
        super.onCleared()
    }

    /**
     * The loading flags are set to true before the fetches start, so isScreenLoading shows loading
     * until both handlers clear their flags again.
     */
    fun reload(forceNetwork: Boolean = false) {
        isError.value = false
        isOfflineMode.value = false
        storeLoading.value = true
        categoryLoading.value = true
        refreshStores(forceNetwork)
        refreshScans(forceNetwork)
        // Triggers loading of the chain's locations; the returned live data is not needed here
        NearbyLocationsForChainManager.getLocationsForChain(chainId)
    }

    fun refreshScans(forceNetwork: Boolean = false) {
        // Forwards forceNetwork to the category manager for this chain and location.
        ScanWithCategoryManager.fetch(chainId, locationId, forceNetwork = forceNetwork)
    }

    fun refreshStores(forceNetwork: Boolean = false) {
        // Forwards forceNetwork to the store details manager, with the same false argument used in
        // getLiveData and clear.
        StoreDetailsManagerV2.fetch(chainId, locationId, false, forceNetwork = forceNetwork)
    }
}

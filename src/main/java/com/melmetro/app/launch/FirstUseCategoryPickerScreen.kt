/*
 * Builds an onboarding list with a shopping-mode survey and category tiles, tracks the user's
 * choices and sends them as one preferences update. setupRecyclerView creates the adapter and
 * wires the two click listeners. populateTiles then appends fourteen tiles and, after a post,
 * measures the category header to prepare a scroll animation. The first option pick starts that
 * scroll. Category taps toggle membership in selectedTiles, and once five are chosen every unsaved
 * tile is marked disabled. The next button is enabled only while a category is chosen, and
 * saveInProgress freezes both listeners once submitPreferences begins.
 */
package com.melmetro.app.launch

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.appsflyer.AppsFlyerLib
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.fetchers.api.skapi.UpdateUserPreferencesRequest
import com.melmetro.app.tileViewHolderConfigurators.FirstUsePersonalizationTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.SurveyOptionTileConfigurator
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.TypeUtils

/**
 * Onboarding screen that asks new users how they like to shop (in stores, online or both)
 * and lets them pick their favorite product categories.
 */
class FirstUseCategoryPickerScreen : FirstUseStorePickerScreen() {

    /**
     * Last value the scroll animator applied. Each update scrolls by the difference from it, so
     * the list moves by the animator's total range in all. Starts at 0 and is never reset.
     */
    private var scrollPosition: Int = 0
    private var categoryHeaderIndex: Int? = null
    /**
     * Adapter position of the currently saved shopping-mode option tile, used to unsave it when
     * another option is picked; null until the first pick.
     */
    private var selectedCategoryPos: Int? = null
    /**
     * Group type of the chosen option tile, 1, 2 or 3 as set in populateTiles. It is sent as the
     * store preference and compared on each pick to ignore re-taps.
     */
    private var selectedGroupType: Int? = null
    /**
     * Set by the first option pick or by the first accepted category tap; once set, option picks
     * no longer start the scroll animator.
     */
    private var animationStarted = false
    /**
     * Category tiles currently chosen; its size drives the five-tile limit and the next button
     * state.
     */
    private val selectedTiles: HashSet<TileInfoV2> = HashSet()
    /**
     * Built by animateHeaderIntoView but not started there. It stays null until the posted layout
     * step runs, so every use goes through safe calls.
     */
    private var scrollAnimator: Animator? = null

    override fun submitPreferences() {
        // saveInProgress blocks repeated taps, and both click listeners also ignore input while
        // it is set.
        if (!saveInProgress && !selectedTiles.isEmpty()) {
            // Set before the request is built, so a second call or a listener firing meanwhile
            // sees the save as running.
            saveInProgress = true
            animateButtonDisable(nextButton)
            if (loadingSpinner != null) {
                loadingSpinner?.visibility = View.VISIBLE
            }
            // Build request
            preferencesRequest = UpdateUserPreferencesRequest()
            // Add appsflyerId to request
            preferencesRequest?.appsflyerId = AppsFlyerLib.getInstance()
                .getAppsFlyerUID(SKApp.getInstance().baseContext)

            // Get store preferences
            val storesPreference = selectedGroupType
            // Left unset on the request when no option was picked, since categories alone pass the
            // entry check.
            if (storesPreference != null) {
                preferencesRequest?.physicalAndOnlineStorePreferences = storesPreference
            }
            // Get favorited product category id
            if (!selectedTiles.isEmpty()) {
                // Joins the taxonomy node ids of all selected tiles, then splits them into single ids
                preferencesRequest?.favoritedProductCategoryIds = selectedTiles.joinToString(",")
                { tileInfoV2 -> tileInfoV2.taxonomyNodeId }
                    .split(",").toList()
            }
            // This screen is passed along with the request. The completed flag below is set right
            // after issuing the call, without waiting for its result.
            SKAPIRetrofit.updateUserPreferences(preferencesRequest, this)
            firstUseController?.setFirstUseCategoryPickerCompleted(true)
        }
    }

    override fun setupRecyclerView() {

        // These three values reappear below as the configurator keys and in populateTiles as the
        // tile types that get appended.
        val tileFilters: Set<Int> = setOf(
            -60,
            -61,
            -62
        )

        feedAdapter = FeedRecyclerViewAdapter(getScreenGlobals(), this,
            null, recyclerView, tileFilters, null)

        // Configure the adapter
        recyclerView?.adapter = feedAdapter

        // Cast tile configurator and set option click listener to handle behavior for tile clicks
        (feedAdapter?.getViewHolderConfigurator(-62))?.let {
            (it as SurveyOptionTileConfigurator).setOptionClickListener(object :
                SurveyOptionTileConfigurator.OptionClickListener {
                override fun onOptionClick(pos: Int, tileInfoV2: TileInfoV2) {
                    // Handle the store option selection and update the next button
                    if (!saveInProgress
                        && TypeUtils.hasValue(tileInfoV2.tileGroupType)
                    ) {
                        // Ignores a press on the already selected option, otherwise unsaves the previously selected option tile
                        if (selectedGroupType == tileInfoV2.tileGroupType) {
                            return
                        } else {
                            // Clearing the previous option's saved flag and refreshing only its
                            // row keeps a single option shown as saved.
                            val selectedCat = selectedCategoryPos
                            if (selectedCat != null) {
                                val selectedTile = feedAdapter?.getTileAt(selectedCat)
                                if (selectedTile != null) {
                                    selectedTile.isSaved = false
                                    feedAdapter?.notifyItemChanged(selectedCat)
                                }
                            }
                        }
                        // Register selected group type
                        selectedGroupType = tileInfoV2.tileGroupType
                        // Register currently selected tile position
                        selectedCategoryPos = pos
                        val tileInfo = feedAdapter?.getTileAt(pos)
                        if (tileInfo != null) {
                            tileInfo.isSaved = true
                        }
                        feedAdapter?.notifyItemChanged(pos)
                        updateNextButtonState()
                        // Only the first option pick starts the scroll. An earlier accepted
                        // category tap also sets this flag, so in that order the scroll is never
                        // started.
                        if (!animationStarted) {
                            animationStarted = true
                            scrollAnimator?.start()
                        }
                    }
                }
            })
        }
        // Cast tile configurator and set item click listener to handle behavior for tile clicks
        (feedAdapter?.getViewHolderConfigurator(-61))
            ?.let {
                (it as FirstUsePersonalizationTileConfigurator)
                    .setItemClickListener(object :
                        FirstUsePersonalizationTileConfigurator.OnItemClickListener {
                        override fun onItemClick(pos: Int, tileInfoV2: TileInfoV2) {
                            // Taps are ignored from the moment the animator starts, including its
                            // 500 ms delay, until it ends. A null animator passes because each
                            // check compares against true.
                            if (scrollAnimator?.isRunning != true && scrollAnimator?.isStarted != true) {
                                // Any tap that gets past the animator check marks the animation as
                                // started, even while a save is running.
                                animationStarted = true
                                // Handle options for favorites tiles and to enable the next button for preferences submission
                                if (!saveInProgress && !TypeUtils.isEmpty(tileInfoV2.taxonomyNodeId)) {
                                    // Check if pressed tile is already selected
                                    val selected = selectedTiles.contains(tileInfoV2)
                                    // Checks if user is deselecting a previously selected tile
                                    if (selectedTiles.contains(tileInfoV2)) {
                                        // Membership toggles, so a second tap on the same tile
                                        // removes it.
                                        selectedTiles.remove(tileInfoV2)
                                    } else {
                                        selectedTiles.add(tileInfoV2)
                                    }
                                    val tileInfo = feedAdapter?.getTileAt(pos)
                                    if (tileInfo != null) {
                                        // The saved flag mirrors the toggle using the membership
                                        // read before the change.
                                        tileInfo.isSaved = !selected
                                    }

                                    feedAdapter?.let { adapter ->
                                        val tilesExhausted = selectedTiles.size >= 5
                                        val tileCount = adapter.itemCount
                                        for (i in 0 until tileCount) {
                                            val fetchTile = adapter.getTileAt(i)
                                            val disabled = tilesExhausted && fetchTile?.isSaved != true
                                            // skip notify if no changes made
                                            if (fetchTile == null || fetchTile.isDisabled != disabled) {
                                                fetchTile?.isDisabled = disabled
                                                adapter.notifyItemChanged(i)
                                            }
                                        }
                                        // The tapped row is refreshed once more, 200 ms later when
                                        // the limit is reached and right after the current message
                                        // otherwise.
                                        recyclerView?.postDelayed(
                                            { adapter.notifyItemChanged(pos) }, if (tilesExhausted) 200L else 0L
                                        )
                                    }
                                    updateNextButtonState()
                                }
                            }
                        }
                    })
            }
    }

    override fun updateNextButtonState() {
        // Only category choices count here, so an option pick alone leaves the button disabled.
        if (selectedTiles.isEmpty()) {
            animateButtonDisable(nextButton)
        } else {
            animateButtonEnable(nextButton)
        }
    }

    private fun animateHeaderIntoView(categoryHeaderPos: Int, categoryRowCount: Int) {
        val rv = recyclerView
        if (rv != null) {
            // Proceeds only when the first visible row is at or above the header, since child
            // views are indexed from the first visible position.
            val visibleHeaderPos = rv.findFirstVisibleItemPosition()
            if (visibleHeaderPos in 0..categoryHeaderPos) {
                val rv = recyclerView
                if (rv != null) {
                    // Example: header at position 4 with first visible 0 gives child index 4. The
                    // next child is read as the height of one category row.
                    val relativeHeaderPos = categoryHeaderPos - visibleHeaderPos
                    val rvHeader = rv.getChildAt(relativeHeaderPos) ?: return
                    val rvAboveHeader = rv.getChildAt(relativeHeaderPos + 1) ?: return
                    // Example: a 100 px header and 200 px rows with three rows give 700 px. With
                    // 1500 px available and no bottom padding, the padding becomes 800 px, so the
                    // list has room to scroll the header up.
                    val desiredHeight =
                        rvHeader.height + (rvAboveHeader.height * categoryRowCount)
                    val availableHeight =
                        FrameConfigurator.getAvailableHeight(rvHeader.context)

                    // Enforce minimum height
                    if (desiredHeight > 0
                        && rv.paddingBottom + desiredHeight < availableHeight
                    ) {
                        rv.setPadding(
                            rv.paddingLeft, rv.paddingTop, rv.paddingRight,
                            availableHeight - desiredHeight
                        )
                        rv.requestLayout()
                    }

                    // Animates from 0 to the header's current top offset. Each update scrolls by
                    // the step since the last one, so the total scroll equals that offset.
                    val animator = ValueAnimator.ofInt(0, rvHeader.top)
                    animator.duration = 400
                    // The 500 ms delay already counts as started, so category taps are blocked
                    // during it.
                    animator.startDelay = 500
                    animator.addUpdateListener { _ ->
                        recyclerView?.scrollBy(
                            0,
                            animator.animatedValue as Int - scrollPosition
                        )
                        scrollPosition = animator.animatedValue as Int
                    }
                    // Stored, not started; the first option pick starts it.
                    scrollAnimator = animator
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A started scroll, including one still waiting out its start delay, is cancelled when the
        // view goes away, so no further update frames arrive after teardown.
        scrollAnimator?.let { animator ->
            if (animator.isStarted) {
                animator.cancel()
            }
        }
    }

    override fun populateTiles() {
        // Header tile types
        val personalizationHeader = -60
        val categoryHeader = -60
        // Survey Option Tile Group Types
        val groupTypeInStore = 1
        val groupTypeOnline = 2
        val groupTypeBoth = 3
        // Option tile types
        val optionItem = -62
        // These values match the configurator keys fetched in setupRecyclerView. Option tiles
        // reach the survey option listener and category tiles reach the item click listener.
        val categoryItem = -61

        // Build store survey header tile for the adapter
        val personalizationTileInfo = TileInfoV2()
        personalizationTileInfo.type = personalizationHeader
        personalizationTileInfo.title =
            getString(R.string.first_use_personalization_survey_header_title)

        // Build in-store option tile
        val inStoreTileInfo = TileInfoV2()
        inStoreTileInfo.type = optionItem
        inStoreTileInfo.descriptionText =
            getString(R.string.first_use_personalization_survey_option_stores)
        inStoreTileInfo.isSaved = false
        inStoreTileInfo.tileGroupType = groupTypeInStore

        // Build ONLINE SHOPPING option tile
        val onlineShoppingTileInfo = TileInfoV2()
        onlineShoppingTileInfo.type = optionItem
        onlineShoppingTileInfo.descriptionText =
            getString(R.string.first_use_personalization_survey_option_online)
        onlineShoppingTileInfo.isSaved = false
        onlineShoppingTileInfo.tileGroupType = groupTypeOnline

        // Build in-store and online option tile
        val bothShoppingTileInfo = TileInfoV2()
        bothShoppingTileInfo.type = optionItem
        bothShoppingTileInfo.descriptionText =
            getString(R.string.first_use_personalization_survey_option_both)
        bothShoppingTileInfo.isSaved = false
        bothShoppingTileInfo.tileGroupType = groupTypeBoth

        // Build category header tile for the adapter
        val categoryTileInfo = TileInfoV2()
        categoryTileInfo.type = categoryHeader
        categoryTileInfo.title =
            getString(R.string.first_use_personalization_category_header_title)

        // Build category option tile
        val categoryHomeTileInfo = TileInfoV2()
        categoryHomeTileInfo.type = categoryItem
        // A tile can carry several comma-separated taxonomy ids; submitPreferences splits them
        // into single ids.
        categoryHomeTileInfo.taxonomyNodeId = "17892291499,17404550005,17892291497,17892291501"
        categoryHomeTileInfo.title =
            getString(R.string.first_use_personalization_category_option_home_title)

        // Build category option tile
        val categoryWomenTileInfo = TileInfoV2()
        categoryWomenTileInfo.type = categoryItem
        categoryWomenTileInfo.taxonomyNodeId = "17892291498"
        categoryWomenTileInfo.title =
            getString(R.string.first_use_personalization_category_option_women_title)

        // Build category option tile
        val categoryMenTileInfo = TileInfoV2()
        categoryMenTileInfo.type = categoryItem
        categoryMenTileInfo.taxonomyNodeId = "17892291505"
        categoryMenTileInfo.title =
            getString(R.string.first_use_personalization_category_option_men_title)

        // Build category option tile
        val categoryKidsTileInfo = TileInfoV2()
        categoryKidsTileInfo.type = categoryItem
        categoryKidsTileInfo.taxonomyNodeId =
            "17892291496,17892291506,17404550000,17892291502"
        categoryKidsTileInfo.title =
            getString(R.string.first_use_personalization_category_option_kids_title)

        // Build category option tile
        val categoryTechTileInfo = TileInfoV2()
        categoryTechTileInfo.type = categoryItem
        categoryTechTileInfo.taxonomyNodeId = "17892291504"
        categoryTechTileInfo.title =
            getString(R.string.first_use_personalization_category_option_electronics_title)

        // Build category option tile
        val categoryBeautyTileInfo = TileInfoV2()
        categoryBeautyTileInfo.type = categoryItem
        categoryBeautyTileInfo.taxonomyNodeId = "17404550006"
        categoryBeautyTileInfo.title =
            getString(R.string.first_use_personalization_category_option_beauty_title)

        // Build category option tile
        val categoryFitnessTileInfo = TileInfoV2()
        categoryFitnessTileInfo.type = categoryItem
        categoryFitnessTileInfo.taxonomyNodeId = "17892291503,17404550001"
        categoryFitnessTileInfo.title =
            getString(R.string.first_use_personalization_category_option_fitness_title)

        // Build category option tile
        val categoryFoodTileInfo = TileInfoV2()
        categoryFoodTileInfo.type = categoryItem
        categoryFoodTileInfo.taxonomyNodeId = "17404550003"
        categoryFoodTileInfo.title =
            getString(R.string.first_use_personalization_category_option_cooking_title)

        // Build category option tile
        val categoryTravelTileInfo = TileInfoV2()
        categoryTravelTileInfo.type = categoryItem
        categoryTravelTileInfo.taxonomyNodeId =
            "30343160000,30343160001"
        categoryTravelTileInfo.title =
            getString(R.string.first_use_personalization_category_option_travel_title)

        // Store all tiles in a list
        val listOfTiles = arrayListOf(
            personalizationTileInfo,
            inStoreTileInfo,
            onlineShoppingTileInfo,
            bothShoppingTileInfo,
            categoryTileInfo,
            categoryHomeTileInfo,
            categoryWomenTileInfo,
            categoryMenTileInfo,
            categoryKidsTileInfo,
            categoryTechTileInfo,
            categoryBeautyTileInfo,
            categoryFitnessTileInfo,
            categoryFoodTileInfo,
            categoryTravelTileInfo
        )
        // All tiles start enabled, so the five-tile limit begins from a clean state.
        listOfTiles.forEach { tile -> tile.isDisabled = false }
        // Append personalization tiles to feed tiles and refresh the adapter
        feedAdapter?.appendTiles(listOfTiles)
        feedAdapter?.notifyDataSetChanged()
        // Index within listOfTiles, which is 4: one survey header and three options precede the
        // category header.
        categoryHeaderIndex = listOfTiles.indexOf(categoryTileInfo)
        // Posted so it runs after the current message, when the appended rows can have been laid
        // out and their child views read. The 3 is the category row count used in the padding
        // math.
        recyclerView?.post {
            animateHeaderIntoView(listOfTiles.indexOf(categoryTileInfo), 3)
        }
    }
}

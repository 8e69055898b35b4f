/*
 * Drives a ViewPager2 of category pages linked to a TabLayout: each page shows up to six scan item
 * cards for one category, and each tab shows an icon picked from that category's taxonomy node id.
 * The pager adapter reads the controller's categoryItemInfos array and categoryInfo map, so
 * updateCategoryInfo must replace both before it notifies the adapter. A page-change callback
 * records the selected taxonomy id, and updateCategoryInfo uses it to return to the same category
 * after new data arrives. Card binding chooses colors from kick, award and bonus state, and logs
 * an impression event for each shown card.
 */
package com.melmetro.app.store

import analytics.EventData
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.model.CategoryInfo
import com.melmetro.app.model.CategoryItemInfo
import com.melmetro.app.model.ScanItem
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.ScanClickUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.clipToRoundedOutline
import app.databinding.ScanItemPageLayoutBinding
import app.feed.decoration.TileViewHolder

/**
 * The constructor wires the adapter, the page callback and the tab mediator at once, so both views
 * must already exist when the controller is built.
 */
class ScanItemCategoryController(
    private val appScreen: AppScreen,
    tabLayout: TabLayout,
    private val viewPager: ViewPager2
) {
    private val adapter = ScanItemPagerAdapter()
    private var categoryInfo = CategoryInfo()
    /**
     * The page and tab order follows the map's key iteration order, and every position used by the
     * adapter and the callback indexes into this array.
     */
    private var categoryItemInfos = categoryInfo.scanItemMap.keys.toTypedArray()
    /**
     * Only updateCategoryInfo uses this, as scratch space while it restores the selection.
     */
    private var selectedPosition = 0
    /**
     * Holds an id rather than a position, so the same category can be found again even when a
     * refresh reorders or resizes the key list.
     */
    private var selectedTaxonomyId: String? = null

    init {
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedTaxonomyId = categoryItemInfos[position].taxonomyNodeId
            }
        })

        // The mediator builds one tab per adapter item and calls this block for each one, so tab
        // icons come from the same array as the pages.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.customView = adapter.getTabView(tabLayout.context, position)
        }.attach()
    }

    inner class ScanItemPagerAdapter : RecyclerView.Adapter<ScanItemPageViewHolder>() {

        override fun getItemCount(): Int = categoryItemInfos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanItemPageViewHolder {
            val binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.scan_item_page_layout,
                parent,
                false
            ) as ScanItemPageLayoutBinding
            return ScanItemPageViewHolder(binding)
        }

        override fun onBindViewHolder(viewHolder: ScanItemPageViewHolder, position: Int) {
            val categoryItemInfo = categoryItemInfos[position]
            // When the map lookup gives null, bind returns before it touches any view.
            viewHolder.bind(position, categoryItemInfo, categoryInfo.scanItemMap[categoryItemInfo])
        }

        fun getTabView(context: Context, position: Int): View {
            val categoryItemInfo = categoryItemInfos[position]
            val view = LayoutInflater.from(context).inflate(R.layout.scan_item_tab_custom_view, null)
            view.findViewById<View>(R.id.tab_icon)!!.apply {
                setBackgroundResource(getCategoryIcon(categoryItemInfo.taxonomyNodeId, categoryItemInfo.title))
                clipToRoundedOutline(26)
            }
            return view
        }
    }

    inner class ScanItemPageViewHolder(val binding: ScanItemPageLayoutBinding) : TileViewHolder(binding) {
        /**
         * The order matters: slot index 5 is the one that gives way to the see-more tile, and the
         * pairs (0,1), (2,3) and (4,5) form rows.
         */
        private val cardViews = listOf(binding.scanItem1, binding.scanItem2, binding.scanItem3, binding.scanItem4, binding.scanItem5, binding.scanItem6)
        private val seeMoreView = binding.scanItemSeeMore

        fun bind(position: Int, categoryItemInfo: CategoryItemInfo, scanItemInfo: List<ScanItem>?) {
            if (scanItemInfo == null) return
            binding.viewModel = categoryItemInfo

            val unlockReceiptManager = SKApp.getInstance().screenGlobals?.unlockReceiptManager
            val colorBlue = binding.root.context.getColor(R.color.melmetroBlue)
            val colorPurple = binding.root.context.getColor(R.color.purple)
            val colorOrange = binding.root.context.getColor(R.color.orange)
            val gray = binding.root.context.getColor(R.color.gray_2_of_7)

            // See-more needs both more than six total scans and a non-empty link. With only one of
            // the two, every slot can show an item.
            val hasSeeMore = categoryItemInfo.totalScans > 6 && !categoryItemInfo.skLink.isNullOrEmpty()
            if (hasSeeMore) {
                // Counts the scans not shown as cards. For example, totalScans 20 with 8 items
                // gives 20 - minOf(5, 8) = 15, and totalScans 9 with 3 items gives 9 - 3 = 6.
                seeMoreView.scanCount = categoryItemInfo.totalScans - minOf(5, scanItemInfo.size)
                seeMoreView.scanLabel = categoryItemInfo.skLink
                seeMoreView.root.visibility = View.VISIBLE
            } else {
                seeMoreView.root.visibility = View.GONE
            }

            // Holders are recycled, so each pass clears the root listener and sets the visibility
            // of every slot again.
            cardViews.forEachIndexed { index, cardView ->
                cardView.root.setOnClickListener(null)

                // Branch order decides each slot. With 3 items and no see-more, slots 0 to 2 show
                // items. Slot 3 gives 3/2 == 3/2 with an odd size, so it becomes INVISIBLE and
                // holds its row. Slots 4 and 5 give 2 != 1, so they are GONE. With 4 items and
                // see-more, slot 4 is INVISIBLE and slot 5 is taken by the first branch.
                when {
                    // The last card slot makes room for the "see more" tile
                    index == 5 && hasSeeMore -> {
                        cardView.container.visibility = View.GONE
                    }
                    scanItemInfo.size > index -> {
                        val scanItem = scanItemInfo[index]
                        // Clears any multiplier label left over from an earlier bind. Only the
                        // active-bonus branch below sets it again.
                        cardView.title = null

                        val bonusMultiplier = scanItem.countdownBonusScanMultiplier
                        // The first matching case wins. Kicks of zero or less always give gray,
                        // even for award-eligible items. Award eligibility beats a bonus. A bonus
                        // multiplier turns the card purple and labels it only while the store
                        // reports the scan bonus as active, and otherwise falls back to blue.
                        val bgColor = when {
                            scanItem.accumulatedKicks <= 0 -> gray
                            scanItem.awardEligible -> colorOrange
                            bonusMultiplier != null -> {
                                val store = CountdownBonusStore
                                if (store.isScanBonusActive()) {
                                    cardView.title = store.formatMultiplierDouble(bonusMultiplier)
                                    colorPurple
                                } else colorBlue
                            }
                            else -> colorBlue
                        }

                        cardView.setKicks(bgColor)
                        // The multiplier color stays blue until the receipt scan is completed,
                        // then turns gray.
                        cardView.setMultiplier(if (!scanItem.receiptScanCompleted) colorBlue else gray)
                        // A missing unlock manager makes the comparison false, so the card shows
                        // as unlocked.
                        cardView.setLocked(unlockReceiptManager?.isUnlockAvailable() == true)
                        cardView.setScanItem(scanItem)
                        cardView.container.visibility = View.VISIBLE
                        cardView.container.setOnClickListener(ScanClickUtils.OfferDetailsScreenOnClickListener(scanItem.tileInfo, appScreen))
                        // Runs on every bind of a visible card, so a rebound page logs its
                        // impressions again.
                        logItemImpression(position, index, scanItem, cardView.container)
                    }
                    // Keep the row layout when its partner card is shown
                    index / 2 == scanItemInfo.size / 2 && (scanItemInfo.size % 2 == 1 || (hasSeeMore && index == 4)) -> cardView.container.visibility = View.INVISIBLE
                    else -> cardView.container.visibility = View.GONE
                }
            }
        }

        fun logItemImpression(pagePosition: Int, dataPosition: Int, scanItemInfo: ScanItem, view: ViewLoggable) {
            val eventData = EventData(145, 3).apply {
                productFamilyId = scanItemInfo.productFamilyId
                taxonomyNodeId = scanItemInfo.taxonomyNodeId
                productHierarchyId = scanItemInfo.productHierarchyId
                scanMissionId = scanItemInfo.scanMissionId
                numKicks = scanItemInfo.kickAmount
                // A completed scan reports zero scan kicks but still reports the full kickAmount
                // in numKicks.
                numScanKicks = if (scanItemInfo.scanCompleted) 0 else scanItemInfo.kickAmount
                position = pagePosition
                verticalListDataPos = dataPosition
            }
            TileUtils.logReceiptKicks(scanItemInfo.tileInfo, eventData)
            // The tracking key is null when the item has no tileInfo.
            view.bindElement(eventData, appScreen.getEventLogger(), ViewLoggable.LogElementParams().apply { trackingKey = scanItemInfo.tileInfo?.trackingUrl })
        }
    }

    /**
     * Both fields are swapped before the selection is looked up, because the lookup and the index
     * check read the new array.
     */
    fun updateCategoryInfo(newCategoryInfo: CategoryInfo) {
        categoryInfo = newCategoryInfo
        categoryItemInfos = categoryInfo.scanItemMap.keys.toTypedArray()

        selectedPosition = 0
        // For example, if "B" was selected and the new keys are [A, B, C], the position becomes 1.
        // If "B" is gone, the position stays 0, the first page.
        selectedTaxonomyId?.let { selectedId ->
            categoryInfo.scanItemMap.keys
                .firstOrNull { it.taxonomyNodeId == selectedId }
                ?.let { selectedPosition = categoryItemInfos.indexOf(it) }
        }

        // With an empty new map, 0 is not a valid index, so the stored id is cleared. Otherwise
        // the stored id is updated to the restored page's id.
        selectedTaxonomyId = if (selectedPosition in categoryItemInfos.indices) {
            categoryItemInfos[selectedPosition].taxonomyNodeId
        } else null

        viewPager.currentItem = selectedPosition
        // Rebinds every page, and the attached mediator rebuilds the tabs from the new array.
        adapter.notifyDataSetChanged()
    }

    // Maps a taxonomy node id to its tab icon, falling back on the category name
    private fun getCategoryIcon(taxonomyId: String?, categoryName: String?): Int {
        // Ids listed together share one drawable. Any other id, including null, falls back to a
        // case-insensitive "featured" match on the name, and a null name falls through to the
        // more-scans icon.
        return when (taxonomyId) {
            "41451740000" -> R.drawable.category_top_deals
            "32475340000" -> R.drawable.category_bundles

            "17404550006" -> R.drawable.category_beauty
            "17892291498" -> R.drawable.category_apparel_women
            "17892291500" -> R.drawable.category_apparel_generic
            "17892291499" -> R.drawable.category_home
            "17892200518" -> R.drawable.category_home_kitchen_appliances
            "17892200512" -> R.drawable.category_furniture
            "20707900000" -> R.drawable.category_art_entertainment

            "17404490517" -> R.drawable.category_coffee_tea_beverages
            "17404490518" -> R.drawable.category_snacks
            "17404490519" -> R.drawable.category_dairy_eggs
            "17404490520",
            "17404490524" -> R.drawable.category_cooking_baking_goods
            "17404490521" -> R.drawable.category_packaged_food
            "17404490522" -> R.drawable.category_frozen_foods
            "17404490525" -> R.drawable.category_meat_poultry_seafood
            "40600690000" -> R.drawable.category_candy

            "17892200549" -> R.drawable.category_electronics
            "17892200543" -> R.drawable.category_tv_video
            "17892200544" -> R.drawable.category_audio
            "17892200545" -> R.drawable.category_cameras_photo_video
            "17892200546" -> R.drawable.category_phones_accessories
            "17892200547" -> R.drawable.category_computers_tablets
            "17892200548" -> R.drawable.category_car_electroics
            "17892200556" -> R.drawable.category_video_games
            "17892200557" -> R.drawable.category_toys

            "17404550000" -> R.drawable.category_baby_products
            "17404490512",
            "17404550002" -> R.drawable.category_animal_pet_supplies
            "17404550003" -> R.drawable.category_food_beverage
            "17404550001" -> R.drawable.category_health_care
            "17404550004" -> R.drawable.category_magazines_newpapers
            "17404550005" -> R.drawable.category_household_essentials

            else -> if (categoryName?.contains("featured", true) == true)
                R.drawable.category_featured_offers
            else R.drawable.category_more_scans
        }
    }
}

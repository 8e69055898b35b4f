package app.kicks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.screen.registry.ScreenRegistry
import com.melmetro.app.R
import com.melmetro.app.activities.KicksActivity
import com.melmetro.app.feed.FeedAdapter
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.feed.ReceiptImagesConfigurator
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.GetKicksActivityReceiptDetailsRequest
import com.melmetro.app.fetchers.api.skapi.GetKicksActivityReceiptDetailsResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.view.recyclerView.SKRecyclerView
import network.ApiResponse2

/**
 * The details of one receipt from the kicks activity (screen key "kicks_activity_receipt_details",
 * param "receipt_id"): a feed with the receipt's images on top and its item tiles below, fetched
 * with GetKicksActivityReceiptDetailsRequest.
 */
class FeedFragment : AppScreen(), FeedRecyclerViewAdapter.PageSource, View.OnClickListener {

    private var adapter: FeedRecyclerViewAdapter? = null

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        val recyclerView = SKRecyclerView(requireContext())
        recyclerView.id = R.id.receipt_details_recycler_view
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        root.addView(recyclerView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        val feed = FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, SUPPORTED_TILE_TYPES, null)
        recyclerView.adapter = feed
        adapter = feed
        feed.fetchPage(false)
        return root
    }

    override fun createRequest(pageKey: String?): IAPIObject? {
        // Only the first page exists: the details come in one response.
        if (pageKey != null) return null
        val receiptId = params?.get(ScreenRegistry.RECEIPT_ID_PARAM)?.toLongOrNull() ?: return null
        return GetKicksActivityReceiptDetailsRequest().apply { this.receiptId = receiptId }
    }

    override fun handleResponse(request: IAPIObject?, response: ApiResponse2?): FeedRecyclerViewAdapter.PageResponse? {
        val pageResponse = FeedRecyclerViewAdapter.PageResponse()
        val details = response?.data as? GetKicksActivityReceiptDetailsResponse
        if (response == null || !response.success || details == null) {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL
            return pageResponse
        }
        val tiles = ArrayList<TileInfoV2>()
        val images = details.receiptImages
        // The images tile reads them from the kicks activity, as does the images screen.
        (baseActivity as? KicksActivity)?.receiptImages = images
        if (!images.isNullOrEmpty()) {
            // The images tile carries no data of its own; its configurator shows the receipt's
            // images, handed to it here.
            (adapter?.configuratorMap?.get(FeedAdapter.TILE_TYPE_RECEIPT_IMAGES) as? ReceiptImagesConfigurator)
                ?.receiptImages = images
            tiles.add(TileInfoV2().apply { type = FeedAdapter.TILE_TYPE_RECEIPT_IMAGES })
        }
        details.receiptItemDetails?.let { tiles.addAll(it) }
        pageResponse.tiles = tiles
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS
        return pageResponse
    }

    /** A receipt image was tapped: its images at full size, from the tapped one. */
    override fun onClick(v: View) {
        val index = (v.parent as? ViewGroup)?.indexOfChild(v) ?: 0
        val receiptId = params?.get(ScreenRegistry.RECEIPT_ID_PARAM)
        goToScreen(KicksActivityReceiptImagesScreen::class.java, hashMapOf(
            ScreenRegistry.RECEIPT_ID_PARAM to receiptId,
            ScreenRegistry.IMAGE_INDEX_PARAM to index.toString()))
    }

    override fun onDestroy() {
        adapter?.release()
        adapter = null
        super.onDestroy()
    }

    companion object {
        // The receipt details item tiles (TileTypeV2 KicksActivityReceiptDetailsPending, Awarded,
        // Rejected) and the receipt images tile.
        private val SUPPORTED_TILE_TYPES: List<Int> = listOf(56, 57, 58, FeedAdapter.TILE_TYPE_RECEIPT_IMAGES)
    }
}

/*
 * Binds a full-width offer header tile: the category or chain name, the product title, an optional
 * expiration line and a swipeable carousel of product images with pinch zoom. createView must run
 * before bindViewHolder, because it creates the binding and view model that every later bind
 * writes into. bindViewHolder fills the view model and wires impression logging, then hands the
 * tile to bindProductImages. bindProductImages reuses one ProductImagePagerAdapter per pager and
 * feeds it the image URLs. The adapter loops its pages by mapping a very large page count back
 * onto URL indexes with a modulo. It records which URLs have been pinched, so
 * PhotoScaleChangeListener logs each image's first pinch only once.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.OnScaleChangedListener
import com.github.chrisbanes.photoview.PhotoView
import com.melmetro.app.R
import com.melmetro.app.application.AppConfig
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.MyAppGlideModule
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.viewmodel.OfferHeaderViewModel
import com.melmetro.app.widget.SKViewPager
import app.databinding.OfferHeaderTileBindingBase
import analytics.EventData
import app.dialog.PageIndicator
import app.model.kickrate.KickRateValue
import app.util.toKickRateOffer
import app.feed.decoration.TileViewHolder
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

class OfferHeaderTileConfigurator : TileViewHolderConfigurator() {
    /**
     * Both lateinit fields are set by createView, so reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var offerHeaderTileBinding: OfferHeaderTileBindingBase
    lateinit var OfferHeaderTileConfiguratorViewModel: OfferHeaderViewModel

    override fun getLayoutId(): Int {
        return R.layout.offer_header_tile
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        offerHeaderTileBinding = DataBindingUtil.inflate(inflater, R.layout.offer_header_tile, parent, false)
        OfferHeaderTileConfiguratorViewModel = OfferHeaderViewModel()
        offerHeaderTileBinding.setViewModel(OfferHeaderTileConfiguratorViewModel)
        return offerHeaderTileBinding.root
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(viewHolder)

        if (tileInfo.onlineOfferMerchantUrl != null && !TypeUtils.isNullOrEmpty(tileInfo.chainName)) {
            // online offers show the chain name; otherwise use the category name handed over in client data
            OfferHeaderTileConfiguratorViewModel.setCategoryName(tileInfo.chainName)

        } else if (tileInfo.clientData()[CATEGORY_NAME_KEY] != null) {
            // The cast assumes the client-data value is a String; a value of any other type throws
            // ClassCastException.
            OfferHeaderTileConfiguratorViewModel.setCategoryName(tileInfo.clientData()[CATEGORY_NAME_KEY] as String)
        } else {
            // Clearing the name stops a recycled view from keeping the category of the tile it
            // showed before.
            OfferHeaderTileConfiguratorViewModel.setCategoryName("")
        }

        OfferHeaderTileConfiguratorViewModel.setProductName(tileInfo.title)

        val kickRate = tileInfo.toKickRateOffer()
        // The header is hidden first, so a reused view drops the previous tile's expiration. It is
        // shown again only when toKickRateOffer yields something other than KickRateEmpty.
        OfferHeaderTileConfiguratorViewModel.setHeaderVisible(false)

        if (kickRate != KickRateValue.KickRateEmpty) {
            // hh together with aa gives a 12-hour clock plus an AM/PM marker, formatted in the
            // device's default locale.
            val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault())
            OfferHeaderTileConfiguratorViewModel.setExpiration("Offer expires ${dateFormat.format(tileInfo.expirationTimestampMs)}")
            OfferHeaderTileConfiguratorViewModel.setHeaderVisible(true)
        }

        // impression logging
        val impressionUserEventContainer = offerHeaderTileBinding.productImageContainer
        val headerImpressionLogData = EventData(207, 3)
            .apply { setVerticalListDataPos(tileInfo.dataPos) }

        val headerImpressionParams = ViewLoggable.LogElementParams()
        applyEventCoordinators(headerImpressionParams)
        headerImpressionParams.headerView = viewHolder.itemView
        // The adapter layout position at bind time becomes the impression's action id.
        headerImpressionParams.actionId = viewHolder.layoutPosition
        impressionUserEventContainer.bindElement(headerImpressionLogData, eventLogger, headerImpressionParams)

        // Pushes the view-model changes into the views now, rather than on the next frame, before
        // the image pager is set up.
        offerHeaderTileBinding.executePendingBindings()

        bindProductImages(tileInfo)
    }

    fun bindProductImages(tileInfo: TileInfoV2) {
        val viewPager = offerHeaderTileBinding.productImageScrollView
        // The adapter is created on the first bind of this pager and reused afterwards, so the
        // page-change listener is registered once; later binds only replace its settings and URLs.
        var pagerAdapter = viewPager.adapter as ProductImagePagerAdapter?
        if (pagerAdapter == null) {
            pagerAdapter = ProductImagePagerAdapter(viewPager)
            viewPager.adapter = pagerAdapter
            viewPager.setPagingEnabled(true)
            viewPager.addOnPageChangeListener(pagerAdapter)
        }

        pagerAdapter.setLoadingSpinner(offerHeaderTileBinding.loadingSpinner)
        pagerAdapter.setProductFamilyId(tileInfo.productFamilyId)
        pagerAdapter.setPinchZoomEnabled(true)

        val largeImageUrls = tileInfo.largeImageUrls
        // URLs are taken in this order: the large image list, then a single large image, then the
        // main image. The main image alone is shown without pinch zoom, and with none of the three
        // only the spinner is hidden.
        if (!largeImageUrls.isNullOrEmpty()) {
            pagerAdapter.setImageUrls(largeImageUrls)
        } else if (!TypeUtils.isNullOrEmpty(tileInfo.largeImageUrl)) {
            pagerAdapter.setImageUrls(listOf(tileInfo.largeImageUrl))
        } else if (!TypeUtils.isNullOrEmpty(tileInfo.mainImageUrl)) {
            pagerAdapter.setPinchZoomEnabled(false)
            pagerAdapter.setImageUrls(listOf(tileInfo.mainImageUrl))
        } else {
            offerHeaderTileBinding.loadingSpinner.visibility = View.GONE;
        }

        // Only a pager still at page 0 gets a starting page, so a position the user has swiped to
        // survives a rebind.
        if (viewPager.currentItem == 0) {
            var defaultItem = 0
            if (largeImageUrls != null && largeImageUrls.size > 1) {
                // Starts near the middle of the Integer.MAX_VALUE page range, on a multiple of the
                // list size, so the user can swipe either way and still begin on image 0. For 4
                // URLs, middle is 1073741823, which leaves 3 modulo 4, giving page 1073741820.
                val middle = Integer.MAX_VALUE / 2
                defaultItem = middle - (middle % largeImageUrls.size)
            }

            viewPager.setCurrentItem(defaultItem)
        }

        val indicatorContainer = offerHeaderTileBinding.productImagePagingIndicator
        // The dot indicator appears only for two or more large images. Its selected dot is the
        // current page modulo the list size.
        if (largeImageUrls != null && largeImageUrls.size > 1) {
            indicatorContainer.visibility = View.VISIBLE
            pagerAdapter.getPageIndicator()
                .setActiveDrawable(R.drawable.odp_page_indicator_active)
                .setInactiveDrawable(R.drawable.odp_page_indicator_inactive)
                .setMargin(4)
                .show(indicatorContainer, largeImageUrls.size, viewPager.currentItem % largeImageUrls.size)
        } else {
            indicatorContainer.visibility = View.GONE
        }

        // Preloads every large image into Glide's cache, so swiping to a page not yet seen can
        // draw without waiting on the network.
        if (largeImageUrls != null) {
            largeImageUrls.forEach { url ->
                GlideApp.withView(offerHeaderTileBinding.root).load(url).preload()
            }
        }
    }

    /**
     * Serves one PhotoView per page and, as its own page-change listener, keeps the page indicator
     * in step. A page position maps to a URL index through position % imageUrls.size, and view ids
     * are recorded per index so destroyItem can find the image to clear.
     */
    inner class ProductImagePagerAdapter(skViewPager: SKViewPager) : PagerAdapter(), ViewPager.OnPageChangeListener {

        private val context = skViewPager.context
        private val pageIndicator = PageIndicator(context)
        private val pagerRef: WeakReference<SKViewPager> = WeakReference(skViewPager)

        /**
         * Maps a URL index to a generated view id. SparseIntArray.get returns 0 for an absent
         * index, and destroyItem treats 0 as nothing to clear.
         */
        private val viewIdsByPosition = SparseIntArray()

        private var loadingSpinner: View? = null

        /** We track image URLs by position in the view pager so we can use the onScaleChanged listener
         * to trigger pinch event logging for that image
         * */
        private val imageUrls = mutableListOf<String?>()

        /**
         * Holds the URLs whose first pinch has been logged; it is cleared whenever a new URL list
         * is set.
         */
        private val scaledImageUrls = HashMap<String, Boolean>()

        private var pinchZoomEnabled: Boolean = true
        private var productFamilyId: String? = null

        fun clearState() {
        }

        /**
         * Returns -1 for a negative index, and 0 when no view id was recorded for the index.
         */
        fun getViewIdForPosition(position: Int): Int {
            val index = position % imageUrls.size
            if (index < 0) {
                return -1
            }

            return viewIdsByPosition.get(index)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // no-op
        }

        override fun onPageSelected(position: Int) {
            // Positions run up to Integer.MAX_VALUE, so they are folded back to an image index for
            // the indicator.
            getPageIndicator().selectPage(position % imageUrls.size)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // no-op
        }

        /**
         * Default PhotoView touch handling for pinch and pan; the parent pager may only
         * intercept edge swipes while a single pointer is down.
         */
        @SuppressLint("ClickableViewAccessibility")
        private fun onPhotoTouch(v: View, event: MotionEvent): Boolean {
            val photoView: PhotoView = v as PhotoView
            photoView.setAllowParentInterceptOnEdge(event.pointerCount <= 1)

            // The attacher's return value decides whether the touch is consumed, so pan and pinch
            // behave as in a plain PhotoView.
            return photoView.attacher.onTouch(v, event)
        }

        /**
         * Only true entries are ever stored. This is therefore true once markScaled has run for
         * the URL, as long as setImageUrls has not cleared the map since.
         */
        fun isScaled(url: String) = scaledImageUrls.containsKey(url) && (scaledImageUrls[url] == true)

        fun markScaled(url: String) {
            scaledImageUrls[url] = true
        }

        /**
         * Replacing the list also forgets which images were pinched, so each new set logs its
         * first pinch again. notifyDataSetChanged then makes the pager rebuild its pages.
         */
        fun setImageUrls(newImageUrls: List<String>) {
            imageUrls.clear()
            imageUrls.addAll(newImageUrls)
            scaledImageUrls.clear()
            notifyDataSetChanged()
        }

        fun setLoadingSpinner(spinner: View?) {
            loadingSpinner = spinner
        }

        fun setPinchZoomEnabled(pinchZoomEnabled: Boolean) {
            this.pinchZoomEnabled = pinchZoomEnabled
        }

        fun setProductFamilyId(productFamilyId: String?) {
            this.productFamilyId = productFamilyId
        }

        fun getPageIndicator() : PageIndicator {
            return pageIndicator
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            val viewToDestroy = view as View
            val viewId = getViewIdForPosition(position)
            // Generated view ids are positive, so a 0 from an unrecorded index skips the Glide
            // clear.
            if (viewId > 0) {
                viewToDestroy.findViewById<View>(viewId)?.let {
                    MyAppGlideModule.clearImage(context, it)
                }
            }

            container.removeView(viewToDestroy)

            viewIdsByPosition.delete(position % imageUrls.size)
        }

        override fun getCount(): Int {
            // More than one image gives an effectively endless count, so paging wraps around. One
            // image gives a plain count of 1 with no wrap.
            return if (imageUrls.size > 1) Integer.MAX_VALUE else imageUrls.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val index = position % imageUrls.size
            if (imageUrls.isEmpty() || index < 0) {
                return Unit
            }

            // Maximum zoom comes from app config when it is set, and otherwise from
            // DEFAULT_MAX_ZOOM, which is 3.
            val maxZoom = AppConfig.getInstance().maxScanZoomScaleFactor?.toFloat() ?: DEFAULT_MAX_ZOOM

            val layoutInflater = LayoutInflater.from(context)
            val viewId = View.generateViewId()
            viewIdsByPosition.put(index, viewId)
            val view = layoutInflater.inflate(R.layout.product_image_view, container, false) as PhotoView
            view.id = viewId
            // Without pinch zoom the view is disabled and gets neither the maximum scale nor the
            // touch handler.
            view.isEnabled = pinchZoomEnabled

            if (pinchZoomEnabled) {
                view.maximumScale = maxZoom
                view.setOnTouchListener { v, event -> onPhotoTouch(v, event) }
            }

            container.addView(view)
            // Now load the image into the view

            val url = imageUrls[index]
            // Both outcomes hide the shared spinner and return false, so Glide still sets the
            // image or error drawable itself.
            val imageLoadListener = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {

                    loadingSpinner?.visibility = View.GONE

                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {

                    loadingSpinner?.visibility = View.GONE

                    return false
                }
            }

            if (url != null) {
                GlideApp.withContext(context)
                    .load(url)
                    .listener(imageLoadListener)
                    .into(view)

                // The scale listener is attached only until the URL's first pinch is recorded, so
                // pages built again for an image already pinched log nothing more.
                if (!isScaled(url)) {
                    view.setOnScaleChangeListener(PhotoScaleChangeListener(view, this, url, productFamilyId, index))
                }
            }

            return view
        }
    }

    /**
     * Logs one pinch event per image URL. On the first scale change it detaches itself and, unless
     * the adapter already marked the URL, marks it and sends an event with the product family, URL
     * and carousel index.
     */
    inner class PhotoScaleChangeListener(
        private val photoView: PhotoView,
        private val adapter: ProductImagePagerAdapter,
        private val imageUrl: String,
        private val productFamilyId: String?,
        private val positionInCarousel: Int
    ) : OnScaleChangedListener {
        override fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float) {
            // nothing to do while the photo view has no attacher
            if (photoView.attacher == null) {
                return
            }

            // The listener is removed before the scaled check, so it fires at most once per view
            // even when another page has already logged this URL.
            photoView.setOnScaleChangeListener(null)
            if (adapter.isScaled(imageUrl)) {
                return
            }

            adapter.markScaled(imageUrl)

            val pinchLogData = EventData(210, 52)
            pinchLogData.setProductFamilyId(productFamilyId)

            if (imageUrl != null) {
                pinchLogData.setImageUrl(imageUrl)
                pinchLogData.setPosition(positionInCarousel)
            }

            eventLogger.logEvent(pinchLogData)
        }
    }

    companion object {
        const val DEFAULT_MAX_ZOOM = 3f

        // Client data key holding the category name shown in the header
        const val CATEGORY_NAME_KEY = "OFFER_HEADER_TILE_CATEGORY_NAME"
    }
}

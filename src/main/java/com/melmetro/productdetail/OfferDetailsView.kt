/*
 * Renders an offer's detail screen as one scrolling Compose list, built entirely from an
 * OfferDetailsScreenState and a set of optional click callbacks. The first list item stacks the
 * offer's category, footer, title, bundle and tooltip hints, scan status, store locations,
 * receipt, availability notice and bundle sections. After it come one row per receipt product and
 * then a terms item. A locally remembered expanded flag hides the reward bubble once its animation
 * reports completion. A preview supplies a minimal state so the layout can be inspected without
 * live data.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.common.ReceiptsAwardBubble
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray0
import com.melmetro.compose.theme.gray1
import com.melmetro.compose.theme.subtitleBold
import com.melmetro.compose.theme.white
import com.melmetro.models.offerdetails.OfferNotAvailableState
import offer.OfferDetails
import offer.isPrimaryOfferVisible
import com.melmetro.receipts.ReceiptProductRow

/**
 * Both a null list and an empty list of product family ids give false, so the bundle section below
 * only appears for offers that reference at least one family.
 */
private fun hasOfferItems(data: OfferDetails): Boolean {
    return !data.productFamilyIds.isNullOrEmpty()
}

/**
 * Every callback defaults to null, so a caller wires up only the handlers it needs and the unwired
 * clicks do nothing.
 */
@Composable
fun OfferDetailsViewInternal(
    state: OfferDetailsScreenState,
    onBackClick: (() -> Unit)? = null,
    onPhotoClick: (() -> Unit)? = null,
    onScanClick: (() -> Unit)? = null,
    onVideoClick: (() -> Unit)? = null,
    onTitleClick: ((String) -> Unit)? = null,
    onBundleClick: (() -> Unit)? = null,
    onReportClick: (() -> Unit)? = null,
    onStoreClick: (() -> Unit)? = null,
    onUrlClick: ((url: String) -> Unit)? = null,
    onTooltipClick: (() -> Unit)? = null
) {
    // This starts false and becomes true when the bubble's onComplete fires. After that, the
    // bubble's show flag stays false for as long as this composition lives, even if the state
    // still asks for the reward animation.
    var expanded by remember { mutableStateOf(false) }

    // The dialog sits outside the Surface, so it is composed whatever the list shows.
    SingleImageCaptureDialog(state.dialogState)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colors.gray1
    ) {

        // The list has up to three kinds of entries: the main offer item, the optional receipt
        // rows and the terms item.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
        ) {
            item {
                // With no data the whole first item renders nothing. The terms item below also
                // reads state.data, so it stays empty too.
                val data = state.data ?: return@item

                // Image + Taxonomy

                val taxonomy = data.taxonomyName
                // The category and its 8dp gray separator are shown or hidden together.
                if (taxonomy != null) {
                    CategoryView(category = taxonomy)
                     Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp),
                        color = MaterialTheme.colors.gray1
                    )
                }

                // Footer
                val footer = data.footerText
                // The footer is preceded by an 8dp white strip, so it does not butt against the
                // element above it.
                if (footer != null)  {
                    Spacer(
                        modifier = Modifier
                            .height(8.dp)
                            .fillMaxWidth()
                            .background(MaterialTheme.colors.white)
                    )
                    OfferDetailsFooter(footer)
                }

                Spacer(
                    modifier = Modifier
                        .height(8.dp)
                        .fillMaxWidth()
                        .background(MaterialTheme.colors.white)
                )

                // Title
                TitleView(
                    modifier = Modifier
                        .background(MaterialTheme.colors.white)
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    title = data.title,
                )

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp)
                        .background(MaterialTheme.colors.white)
                )

                // isOfferBundle is nullable, and comparing it with true treats null as not a
                // bundle.
                if (data.isOfferBundle == true) {
                    BonusSubtitleView(
                        modifier = Modifier
                            .background(MaterialTheme.colors.white)
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 10.dp)
                    )
                }

                if (data.isPrimaryOfferVisible()) {
                    val receipt = state.receipt
                    // The tooltip shows when the primary offer is visible and either there is no
                    // receipt yet or the scan has not been confirmed. For example, a present
                    // receipt with receiptScanCompleted null still shows it, because only an
                    // explicit true hides it.
                    if (receipt == null || data.receiptScanCompleted != true) {
                        TooltipView(
                            modifier = Modifier
                                .background(MaterialTheme.colors.white)
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp),
                            onClick = onTooltipClick
                        )
                    }
                }

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp)
                        .background(MaterialTheme.colors.white)
                )

                // Scan Details
                OfferDetailsScanRelatedView(
                    modifier = Modifier
                        .background(MaterialTheme.colors.white)
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                    ready = state.scanState,
                    countdown = state.singleImageCaptureState,
                    locked = state.videoState,
                )

                // Location Details
                state.locations?.forEach { location ->
                StoreItemView(
                    modifier = Modifier
                        .background(MaterialTheme.colors.white)
                        .fillMaxWidth()
                        .clickable { onScanClick?.invoke() }
                        .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                    location = location
                )
                }

                // Receipt Details
                state.receipt?.let { receiptModel ->
                OfferDetailsReceipt(
                    modifier = Modifier
                        .background(MaterialTheme.colors.white)
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                    model = receiptModel,
                    onLockedClick = onBackClick,
                    onClick = onPhotoClick
                )
                }

                // Not available
                if (state.offerNotAvailableState != OfferNotAvailableState.NOT_SHOW) {
                    // Only REPORTED passes true. Any other value apart from NOT_SHOW renders the
                    // view in its unreported form.
                    OfferNotAvailableView(
                        state.offerNotAvailableState == OfferNotAvailableState.REPORTED,
                        onVideoClick,
                        onBundleClick,
                    )

                    // The divider is drawn only together with the availability notice.
                    Divider(
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colors.gray1
                    )
                }

                // Bundle Related Offer products
                if (hasOfferItems(data)) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(id = R.string.offers_in_this_bundle),
                        modifier = Modifier
                            .background(MaterialTheme.colors.white)
                            .fillMaxWidth()
                            .padding(16.dp),
                        style = MaterialTheme.typography.subtitleBold
                    )
                    val products = state.bundleProducts
                    if (products != null) {
                        // Each product's onClick is reassigned on every recomposition. The lambda
                        // reads the product's offerBundleId when the click happens, so a product
                        // without a bundle id ignores the click instead of reporting an empty id.
                        products.forEach { p ->
                            p.onClick = {
                                val bundleId = p.offerDetails.offerBundleId
                                if (bundleId != null) {
                                    onTitleClick?.invoke(bundleId)
                                }
                            }
                        }
                        // The product list is rendered only when bundleProducts is present. With a
                        // null list, the section heading still appears but no products follow it.
                        BundleProductsView(products)
                    }
                }

                // Bundle info
                state.bundleInfo?.let { bundleInfo ->
                    Spacer(modifier = Modifier.height(8.dp))
                    // A null url from the info view is dropped, so onUrlClick only ever receives a
                    // non-null string.
                    BundleInfoView(
                        modifier = Modifier
                            .background(MaterialTheme.colors.white)
                            .fillMaxWidth()
                            .padding(16.dp),
                        bundleInfo = bundleInfo,
                        onClick = { url -> if (url != null) onUrlClick?.invoke(url) }
                    )
                }
            }

            val receiptItems = state.receiptProductItems
            // A null or empty list adds no list entries at all, not even the header item.
            if (!receiptItems.isNullOrEmpty()) {
                // Header above the receipt items
                item {
                    Spacer(modifier = Modifier
                        .fillMaxWidth())
                    Text(text="")
                }

                // No key is passed, so rows are identified by their position in the list. Each row
                // is preceded by a gray0 divider, so the first product is also separated from the
                // header above it.
                items(receiptItems) { receiptItem ->

                    Divider(color = MaterialTheme.colors.gray0)

                    ReceiptProductRow(
                        modifier = Modifier
                            .background(MaterialTheme.colors.white)
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        product = receiptItem,
                    )
                }

            }

            // The terms item is always added to the list, but it only has content when the offer
            // data carries terms text.
            item {
                val terms = state.data?.termsText
                if (terms != null) {
                    Spacer(
                        modifier = Modifier
                            .height(8.dp)
                            .fillMaxWidth()
                    )
                    TermsView(terms, onReportClick)
                }
            }
        }

        // The bubble is composed after the list inside the Surface, so it draws over the list. Its
        // kick count falls back to 0 when either the data or receiptScanKicks is null.
        ReceiptsAwardBubble(
            state.showSingleImageCaptureRewardAnimation && !expanded,
            state.data?.receiptScanKicks ?: 0,
            onComplete = { expanded = true }
        )
    }
}

/**
 * The preview state carries only an offer with an id, a title and kick amounts, with isLoading
 * false. Because receiptScanKicks is null, the bubble count falls back to 0.
 */
private fun previewScreenState() = OfferDetailsScreenState(
    data = OfferDetails(id = "preview-offer", title = "Sparkling Water, 12 pack", kickAmount = 20, receiptScanKicks = null, videoKicks = null),
    isLoading = false
)

/**
 * The 2000dp height lets the whole list fit in one preview frame at a 380dp width.
 */
@Preview(widthDp = 380, heightDp = 2000, name = "Offer Details (380w)")
@Composable
private fun OfferDetailsPreview380() {
    MelmetroTheme {
        // Every callback is an empty lambda, so clicks in the preview have no effect.
        OfferDetailsViewInternal(
            state = previewScreenState(),
            onBackClick = { },
            onPhotoClick = { },
            onScanClick = { },
            onVideoClick = { },
            onTitleClick = { },
            onBundleClick = { },
            onReportClick = { },
            onStoreClick = { },
            onUrlClick = { },
            onTooltipClick = { }
        )
    }
}

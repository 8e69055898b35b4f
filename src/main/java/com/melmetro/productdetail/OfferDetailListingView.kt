/*
 * Compose building blocks for an offer detail screen: a swipeable image pager, title and category
 * text, a report-missing button, an HTML footer, bonus and tooltip rows, and previews for each.
 * The views share no state; each one reads colors and typography from MaterialTheme through the
 * AppColors helpers and typography extensions, so it must run inside a theme such as AppTheme.
 * Several views take an optional onViewShown callback that a LaunchedEffect keyed on Unit fires
 * once when the view enters the composition, not on later recompositions. Clicks are passed back
 * only through nullable lambdas, so a null handler leaves the control drawn but inert.
 */
package com.melmetro.productdetail

import android.widget.TextView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.Text as Material3Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.AppTheme
import com.melmetro.compose.theme.dialogTitle
import com.melmetro.compose.theme.navigationBarTitle
import com.melmetro.compose.theme.tooltipTitle
import com.melmetro.compose.theme.twelveMedium
import com.melmetro.compose.theme.twelveMediumGray7

/**
 * Shows one PhotoView per URL in a horizontal pager, with page dots below it only when there is
 * more than one image. An empty list gives a pager with zero pages, so only the padded white
 * column is drawn.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)
@Composable
fun ProductImagePagerView(
    images: List<String> = emptyList(),
    onViewShown: (() -> Unit)? = null,
) {
    // Notifies the caller once when the view enters the composition.
    LaunchedEffect(key1 = Unit, block = { onViewShown?.let { it.invoke() } })
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.getWhite(MaterialTheme.colors))
            .padding(
                start = 16.dp,
                end = 16.dp,
                top = 24.dp
            ),
        verticalArrangement = Arrangement.Top,
    ) {
        // The page count is a lambda, so the pager reads images.size again on recomposition; five
        // URLs give pages 0 to 4.
        val pagerState = rememberPagerState(pageCount = { images.size })
        // Each page index comes from the pager and stays below pageCount, so images[index] stays
        // in range while the list is unchanged.
        HorizontalPager(
            state = pagerState
        ) { index ->
            PhotoView(imageUrl = images[index])
        }
        // Dots are skipped for zero or one image, where there is nothing to swipe to; the
        // indicator is given the same images.size as the pager so both agree on the page count.
        if (images.count() > 1) {
            HorizontalPagerIndicator(
                pagerState = pagerState,
                pageCount = images.size,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 4.dp)
            )
        }
    }
}

/**
 * Draws one image at a fixed 240dp height across the full width, inside a Surface that takes
 * clicks; with no onItemClick the Surface still reacts to touches but the click does nothing.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PhotoView(imageUrl: String, onItemClick: (() -> Unit)? = null) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        onClick = { onItemClick?.invoke() }) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // The painter is remembered for this model, so the image is loaded asynchronously by
            // Coil from imageUrl and is not fetched again on every recomposition.
            Image(
                painter = rememberAsyncImagePainter(model = imageUrl),
                contentDescription = null,
                Modifier
                    .height(240.dp)
                    .fillMaxWidth()
            )
        }
    }
}

/**
 * Caller-supplied modifier is passed straight through, so placement and padding are left to the
 * parent; only color and style are fixed here.
 */
@Composable
fun TitleView(modifier: Modifier = Modifier, title: String) {
    Material3Text(
        modifier = modifier,
        text = title,
        color = AppColors.getGray6New(MaterialTheme.colors),
        style = MaterialTheme.typography.dialogTitle()
    )
}

@Composable
fun CategoryView(modifier: Modifier = Modifier, category: String) {
    Material3Text(
        modifier = modifier,
        text = category,
        color = AppColors.getNewGray4(MaterialTheme.colors),
        style = MaterialTheme.typography.twelveMedium()
    )
}

/**
 * Uses wasReported to choose the label, the icon and the icon size together: false gives
 * report_item_missing, the missing icon and 24dp, while true gives thanks_for_letting_us_know, the
 * filled icon and 16dp.
 */
@Composable
fun OfferNotAvailableView(wasReported: Boolean, onClick: (() -> Unit)? = null, onViewShown: (() -> Unit)? = null) {
    // Notifies the caller once when the view enters the composition.
    LaunchedEffect(key1 = Unit, block = { onViewShown?.let { it.invoke() } })
    val resources = LocalContext.current.resources
    val title = if (wasReported) {
        resources.getString(R.string.thanks_for_letting_us_know)
    } else {
        resources.getString(R.string.report_item_missing)
    }
    val iconDrawable = if (wasReported) {
        R.drawable.ic_item_not_available_filled
    } else {
        R.drawable.missing
    }
    // Despite its name, this value is applied below as the icon's size, not as padding.
    val imagePadding = if (wasReported) {
        16.dp
    } else {
        24.dp
    }
    // Giving the same white to both the enabled and disabled backgrounds keeps the row looking the
    // same once the button turns disabled after a report.
    val backColor = AppColors.getWhite(MaterialTheme.colors)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(backColor),
        horizontalArrangement = Arrangement.Center
    ) {
        // Once the item has been reported, the button stays disabled.
        Button(
            shape = RoundedCornerShape(0.dp),
            enabled = !wasReported,
            elevation = null,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = backColor,
                disabledBackgroundColor = backColor
            ),
            onClick = {
                onClick?.let { it() }
            }
        ) {
            // The icon takes its size from imagePadding, so it shrinks from 24dp to 16dp after a
            // report.
            Image(
                painterResource(iconDrawable),
                contentDescription = null,
                modifier = Modifier.size(imagePadding)
            )
            Text(
                title,
                modifier = Modifier.padding(start = 8.dp),
                style = MaterialTheme.typography.body1,
                color = MaterialTheme.colors.onSurface
            )
        }
    }
}

/**
 * Five sample URLs are used, so this preview shows the page dots; the images load over the
 * network, so a preview with no connection shows blank pages.
 */
@Preview(
    name = "product Image Pager View",
    widthDp = 380
)
@Composable
fun ProductImagePagerViewPreview() {
    val images = listOf(
        "https://images.example/product-listings/sample-1.png",
        "https://images.example/product-listings/sample-2.png",
        "https://images.example/product-listings/sample-3.png",
        "https://images.example/product-listings/sample-4.png",
        "https://images.example/product-listings/sample-5.png",
    )
    AppTheme {
        ProductImagePagerView(images = images)
    }
}

@Preview(
    name = "PhotoView Preview (380w)",
    widthDp = 380
)
@Composable
fun PhotoViewPreview() {
    AppTheme {
        PhotoView(imageUrl = "https://images.example/product-listings/sample-4.png")
    }
}

@Preview(name = "TitleView (380w)", widthDp = 380)
@Composable
fun TitleViewPreview() {
    AppTheme {
        TitleView(title = "Trail Runner Sneaker")
    }
}

@Preview(name = "CategoryView (380w)", widthDp = 380)
@Composable
fun CategoryViewPreview() {
    AppTheme {
        CategoryView(category = "Sneaker")
    }
}

/**
 * Shows the unreported, clickable state; it has the same preview name as the next preview, which
 * shows the reported state.
 */
@Preview(name = "offerNotAvailableButton Preview (380w)", widthDp = 380)
@Composable
fun OfferNotAvailableButtonPreview380() {
    AppTheme {
        OfferNotAvailableView(wasReported = false)
    }
}

/**
 * With wasReported true, the button is disabled and shows the thanks text and the filled icon.
 */
@Preview(name = "offerNotAvailableButton Preview (380w)", widthDp = 380)
@Composable
fun ThankYouForLettingUsKnowButtonPreview380() {
    AppTheme {
        OfferNotAvailableView(wasReported = true)
    }
}

/**
 * Shows a fixed "details" heading above caller-supplied HTML text, rendered by a platform TextView
 * because Compose Text here does not parse HTML.
 */
@Composable
fun OfferDetailsFooter(text: String, onViewShown: (() -> Unit)? = null) {
    // Notifies the caller once when the view enters the composition.
    LaunchedEffect(key1 = Unit, block = { onViewShown?.let { it.invoke() } })
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.getWhite(MaterialTheme.colors))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(id = R.string.common_details_label),
            style = MaterialTheme.typography.navigationBarTitle()
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The footer text is HTML, so it is rendered by a classic TextView.
        AndroidView(
            factory = { context -> TextView(context) },
            update = { textView ->
                textView.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
                textView.setTextColor(AppColors.getGray6().toArgb())
                textView.textSize = 16f
            }
        )
    }
}

/**
 * Shows a fixed bonus icon and string in a row; it takes no data apart from the modifier, so it
 * looks the same wherever it is used.
 */
@Composable
fun BonusSubtitleView(modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(id = R.drawable.bonus_image),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        val startText = stringResource(id = R.string.this_product_has_bonus_kicks_opportunities)
        Material3Text(
            text = startText,
            modifier = Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.twelveMediumGray7()
        )
    }
}

/**
 * Makes the whole row, icon and text together, one click target; a null onClick leaves the row
 * clickable with no effect.
 */
@Composable
fun TooltipView(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null) {
    // Because clickable comes after the caller's modifier, any padding the caller adds lies
    // outside the touch area.
    Row(
        modifier = modifier
            .clickable(onClick = { onClick?.invoke() }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.tooltip_mark),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        val startText = stringResource(id = R.string.see_how_to_get_extra_kicks)
        Material3Text(
            text = startText,
            modifier = Modifier.padding(start = 8.dp),
            color = MaterialTheme.colors.onSurface,
            style = MaterialTheme.typography.tooltipTitle
        )
    }
}

/**
 * The sample text holds anchor tags and an ampersand, so it shows how the HTML is parsed into
 * styled text.
 */
@Preview(name = "Offer Detail Footer (380w)", widthDp = 380)
@Composable
fun OfferDetailsFooterPreview() {
    val legalText = "The value displayed is strictly for comparative purposes and does not guarantee Kicks rewards. <a href=\"https://help.example/articles/rewards-guarantee\">Kicks</a> are awarded only when shopping on the Rewardly App in accordance with our <a href=\"https://help.example/articles/terms\">Terms & Conditions</a>."
    AppTheme {
        OfferDetailsFooter(legalText)
    }
}

@Preview(name = "BonusSubtitleView (380w)", widthDp = 380)
@Composable
fun BonusSubtitleViewPreview() {
    AppTheme {
        BonusSubtitleView()
    }
}

/**
 * Has no parameters, so the preview shows the same fixed content the screen shows.
 */
@Composable
@Preview(name = "ReportItemView (380w)",  widthDp = 380)
fun ReportItemViewPreview() {
    AppTheme {
        ReportItemView()
    }
}

/**
 * Shows the same icon and label as an unreported OfferNotAvailableView, but as plain text with no
 * click handling and the smaller twelve-size style.
 */
@Composable
fun ReportItemView() {
    Row(
        modifier = Modifier.background(AppColors.getWhite(MaterialTheme.colors)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.missing),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        val startText = stringResource(id = R.string.report_item_missing)
        Material3Text(
            text = startText,
            modifier = Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.twelveMediumGray7()
        )
    }
}

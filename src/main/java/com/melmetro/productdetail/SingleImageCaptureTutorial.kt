/*
 * Shows a four-page swipeable tutorial, with a caption and an image on each page, above a bottom
 * bar that has a skip link, a page indicator and a next button. SingleImageCaptureTutorial creates
 * one PagerState and passes it to both the pager and TutorialBottomView, so swiping and button
 * taps move the same page index. The top-level pageCount sets the number of pages, the number of
 * indicator dots and the last-page check. The remaining composables lay a circular shadow
 * highlight over sample kick cards, and the previews render each piece inside MelmetroTheme.
 */
package com.melmetro.productdetail

import com.melmetro.models.offerdetails.KickItemType
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray4
import com.melmetro.compose.theme.gray7
import com.melmetro.compose.theme.navigationBarTitle
import com.melmetro.compose.theme.newGray6
import com.melmetro.compose.theme.subsectionOrBannerTitle
import com.melmetro.compose.theme.white
import kotlinx.coroutines.launch

@Composable
fun SingleImageCaptureTutorial(
    onFinished: (() -> Unit)? = null,
) {
    Column {
        // The page count is given as a lambda and read from pageCount, so indexes run from 0 to 3;
        // each index needs a branch in the when below, and an index without one composes an empty
        // page.
        val pagerState = rememberPagerState(pageCount = { pageCount }  )

        // HorizontalPager calls this content lambda with each page index it composes, so the when
        // picks what to show from the index alone.
        HorizontalPager(
            state = pagerState,
        ) { page ->
            when(page) {
                // The branch order is the order the user swipes through; page 3, the last, is
                // where the bottom bar's button changes its label and ends the tutorial.
                0 -> {
                    ContentView(
                        textRes = R.string.how_it_works_barcode_scan_modal_might_work,
                        imageRes = R.drawable.pic_how_it_works_barcode_scan_might_work
                    )
                }
                1 -> {
                    ContentView(
                        textRes = R.string.how_it_works_barcode_scan_modal_might_not_work,
                        imageRes = R.drawable.pic_how_it_works_barcode_scan_might_not_work
                    )
                }
                2 -> {
                    ContentView(
                        textRes = R.string.how_it_works_barcode_scan_modal_best_way,
                        imageRes = R.drawable.img_scan_box_sample_open
                    )
                }
                3 -> {
                    ContentView(
                        textRes = R.string.how_it_works_barcode_scan_modal_kick_there,
                        imageRes = R.drawable.img_how_it_works_barcode_scan_modal_kick_assured
                    )
                }
            }
        }

        // Passing the same pagerState lets the indicator and the button label follow swipes as
        // well as button taps.
        TutorialBottomView(
            pagerState = pagerState,
            onFinished = onFinished,
        )
        // A fixed 58dp gap below the bottom bar.
        Spacer(modifier = Modifier.height(58.dp))

    }
}

/**
 * Lays out three elements in one Box, aligned to start, center and end, so they overlap rather
 * than share the width; the 24dp horizontal padding keeps the outer two off the edges.
 */
@Composable
fun TutorialBottomView(
    modifier: Modifier = Modifier,
    pagerState: PagerState,
    onFinished: (() -> Unit)? = null,
) {
    // animateScrollToPage is a suspend function, so the click handler needs a scope; a remembered
    // scope is tied to this composition and is cancelled when the view leaves it.
    val coroutineScope = rememberCoroutineScope()
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
    ) {
        // Skip
        Text(modifier = Modifier
            .align(Alignment.CenterStart)
            .clickable {
                // Skip calls onFinished on any page without moving the pager; when the callback is
                // null the tap does nothing.
                onFinished?.invoke()
            },
            text = stringResource(id = R.string.skip),
            color = MaterialTheme.colors.gray4,
            style = MaterialTheme.typography.subsectionOrBannerTitle(),
        )
        // Page indicator
        HorizontalPagerIndicator(
            modifier = Modifier.align(Alignment.Center),
            pagerState = pagerState,
            pageCount = pageCount
        )
        // Next page, or get kicks on the last page
        Text(modifier = Modifier
            .align(Alignment.CenterEnd)
            .clickable {
                // With pageCount 4, a tap on page 2 checks 2 < 3 and animates to page 3; a tap on
                // page 3 fails the check and calls onFinished.
                coroutineScope.launch {
                    if (pagerState.currentPage < pageCount - 1) {
                        pagerState.animateScrollToPage(pagerState.currentPage + 1)
                    } else {
                        onFinished?.invoke()
                    }
                }
            },
            text = if (pagerState.currentPage == pageCount - 1) {
                // currentPage is read during composition, so the label recomposes as the page
                // changes; on the last page it shows the get-kicks text in place of the next text.
                stringResource(id = R.string.get_kicks_1)
            } else {
                stringResource(id = R.string.common_button_next)
            },
            color = MaterialTheme.colors.newGray6,
            style = MaterialTheme.typography.subsectionOrBannerTitle(),
        )
    }
}

/**
 * Builds one tutorial page as a Column with a fixed 438dp height, so every page has the same
 * height whatever its image.
 */
@Composable
fun ContentView(
    @DrawableRes imageRes: Int,
    @StringRes textRes: Int,
){
    Column(
        Modifier.height(438.dp),
    ){
        // The image fills the width and is scaled to keep its aspect ratio, so its height comes
        // from the drawable's proportions and decides how much room is left for the caption.
        Image(
            modifier = Modifier.fillMaxWidth(),
            painter = painterResource(imageRes),
            contentDescription = null,
            contentScale = ContentScale.FillWidth
        )
        // The Column gives this Box only the height left below the image, and the caption is
        // centered in that space; a taller image leaves less room for the text.
        Box(modifier = Modifier.fillMaxSize()){
            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 44.dp),
                text = stringResource(id = textRes),
                textAlign = TextAlign.Center,
                color = MaterialTheme.colors.gray7,
                style = MaterialTheme.typography.navigationBarTitle(),
            )
        }
    }
}

/**
 * Draws a 105dp circle with a transparent fill and a 4dp shadow, so only the shadow ring shows
 * over whatever sits beneath it; callers place it with the modifier they pass.
 */
@Composable
fun HighlightView(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier
            .size(105.dp),
        shape = CircleShape,
        color = Color.Transparent,
        shadowElevation = 4.dp,
    ) {
    }
}


/**
 * The Box sizes to its largest child, the padded card, and the highlight is drawn after the card,
 * so it sits on top at the vertical center of the start edge.
 */
@Composable
fun KickView0(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
    ) {
        Surface(
            modifier = Modifier.padding(all = 20.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colors.white,
            shadowElevation = 2.dp,
        ) {
            // The card shows an item of type SINGLE_IMAGE_CAPTURE with the fixed sample amount.
            KickItemView(kickItemType = KickItemType.SINGLE_IMAGE_CAPTURE, kickAmount = SAMPLE_KICK_AMOUNT)
        }
        HighlightView(
            modifier = Modifier.align(Alignment.CenterStart)
        )

    }
}

/**
 * Same card layout as KickView0 on a white background, holding the skipped view, with the
 * highlight inset 36dp from the top-end corner.
 */
@Composable
fun KickView1(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(color = MaterialTheme.colors.white),
    ) {
        Surface(
            modifier = Modifier.padding(all = 20.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colors.white,
            shadowElevation = 2.dp,
        ) {
            SingleImageCaptureSkippedView()
        }
        HighlightView(
            modifier = Modifier
                .padding(
                    end = 36.dp,
                )
                .align(Alignment.TopEnd)
        )

    }
}

/**
 * The countdown view gets a fixed 288dp width inside 32dp padding, with fixed sample values: kick
 * granted and a time of "00:59".
 */
@Composable
fun KickView2(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
    ) {
        SingleImageCaptureCountDownView(
            modifier = Modifier
                .padding(all = 32.dp)
                .width(288.dp),
            kickAmount = SAMPLE_KICK_AMOUNT,
            kickGranted = true,
            timeLeft = "00:59",
        )
        // A 68dp end inset, larger than in KickView1, places the ring further in from the right
        // edge of this wider layout.
        HighlightView(
            modifier = Modifier
                .padding(
                    end = 68.dp,
                )
                .align(Alignment.TopEnd)
        )

    }
}

/**
 * Identical to KickView1 except that the highlight is aligned to the bottom-end corner.
 */
@Composable
fun KickView3(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .background(color = MaterialTheme.colors.white),
    ) {
        Surface(
            modifier = Modifier.padding(all = 20.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colors.white,
            shadowElevation = 2.dp,
        ) {
            SingleImageCaptureSkippedView()
        }
        HighlightView(
            modifier = Modifier
                .padding(
                    end = 36.dp,
                )
                .align(Alignment.BottomEnd)
        )

    }
}

/********************************************************************************
 * Preview
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun SICTutorialPreview() {
    // The theme wrapper is needed because the colors and text styles come from MaterialTheme
    // extensions.
    MelmetroTheme {
        SingleImageCaptureTutorial()
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun TutorialBottomViewPreview() {
    MelmetroTheme {
        // The preview builds its own pager state and passes no onFinished, so tapping skip, or the
        // button on the last page, does nothing.
        TutorialBottomView(
            modifier = Modifier.fillMaxWidth(),
            pagerState = rememberPagerState(pageCount = {
                pageCount
            })
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun ContentView1Preview() {
    MelmetroTheme {

        // The four ContentView previews use the same image and caption pairs as pager pages 0
        // through 3.
        ContentView(
            imageRes = R.drawable.pic_how_it_works_barcode_scan_might_work,
            textRes = R.string.how_it_works_barcode_scan_modal_might_work,
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun ContentView2Preview() {
    MelmetroTheme {

        ContentView(
            imageRes = R.drawable.pic_how_it_works_barcode_scan_might_not_work,
            textRes = R.string.how_it_works_barcode_scan_modal_might_not_work,
        )
    }
}
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun ContentView3Preview() {
    MelmetroTheme {

        ContentView(
            imageRes = R.drawable.img_scan_box_sample_open,
            textRes = R.string.how_it_works_barcode_scan_modal_best_way,
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun ContentView4Preview() {
    MelmetroTheme {

        ContentView(
            imageRes = R.drawable.img_how_it_works_barcode_scan_modal_kick_assured,
            textRes = R.string.how_it_works_barcode_scan_modal_kick_there,
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun KickView1Preview() {
    MelmetroTheme {
        KickView1()
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun KickView2Preview() {
    MelmetroTheme {
        KickView2()
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun KickView3Preview() {
    MelmetroTheme {
        KickView3()
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun KickView4Preview() {
    MelmetroTheme {
        // Renders KickItemView directly, with kickGranted set and a click handler that does
        // nothing.
        KickItemView(
            kickItemType = KickItemType.SINGLE_IMAGE_CAPTURE,
            kickAmount = SAMPLE_KICK_AMOUNT,
            kickGranted = true,
            onClick = { }
        )
    }
}

/**
 * Read by the pager state, the page indicator and the last-page checks in TutorialBottomView;
 * changing it means adding or removing a branch in SingleImageCaptureTutorial's when.
 */
const val pageCount = 4

/** Kick amount shown on the tutorial's sample cards. */
private const val SAMPLE_KICK_AMOUNT = 5

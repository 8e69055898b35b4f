/*
 * Shows a three-page receipts tutorial as a swipeable pager with a page indicator, a bottom button
 * that moves forward or finishes, and a close control. The pager state is created in
 * ReceiptsTutorial and shared with NextAndDoneButton, so both the button's label and its action
 * follow the current page. Every exit path (back press, the final button, the close control) goes
 * through the same onClose callback. TextExplanation is a layout helper for a heading and body
 * text.
 */
package com.melmetro.receipts.tutorial

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.melmetro.compose.common.MelmetroOutlinedButton
import com.melmetro.compose.common.closeButton
import com.melmetro.compose.theme.AppColors
import com.melmetro.receipts.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The BoxScope receiver is what allows the button to align itself to the bottom of the caller's
 * Box.
 */
@Composable
fun BoxScope.NextAndDoneButton(pagerState: PagerState, coroutineScope: CoroutineScope, onClose: () -> Unit) {
    val nextPage = pagerState.currentPage + 1

    // The label is chosen from the page that would come next. On page 1, nextPage is 2, so the
    // label is "next"; on page 2 (the last), nextPage is 3, so the label is "done".
    val label = if (nextPage <= 2) {
        stringResource(id = R.string.common_button_next)
    } else {
        stringResource(id = R.string.common_button_done)
    }

    MelmetroOutlinedButton(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .padding(16.dp)
            .defaultMinSize(minHeight = 40.dp),
        text = label,
        onClick = {
            when (nextPage) {
                1, 2 -> {
                    // animateScrollToPage is a suspend function, so it runs in the
                    // composition-bound scope passed in by the caller.
                    coroutineScope.launch {
                        pagerState.animateScrollToPage(nextPage)
                    }
                }
                else -> onClose()
            }
        }
    )
}

@Composable
fun ReceiptsTutorial(
    modifier: Modifier = Modifier,
    onClose: () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    // The page count of 3 also appears in the indicator's pageCount and in the button's thresholds
    // of 2 and 1,2, so all of these must change together.
    val pagerState = rememberPagerState { 3 }

    // Going back closes the tutorial.
    BackHandler {
        onClose()
    }

    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
        Box(contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier
                    .align(Alignment.TopCenter)
            ) {
                HorizontalPager(state = pagerState) { page ->
                    val pageOffset = abs((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction)

                    when (page) {
                        0 -> ReceiptsTutorialScreenOne(pageOffset == 0f)
                        1 -> ReceiptsTutorialScreenTwo(pageOffset == 0f)
                        else -> ReceiptsTutorialScreenThree(pageOffset == 0f)
                    }
                }

                HorizontalPagerIndicator(
                    pagerState = pagerState,
                    pageCount = 3,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }
            // Because it is declared after the Column, the button is drawn on top of the pager.
            NextAndDoneButton(pagerState, coroutineScope) {
                onClose()
            }
            closeButton{
                onClose()
            }
        }
    }
}

/**
 * Shows a 21sp heading above 15sp body text, both centred and coloured from AppColors.getWhite.
 */
@Composable
fun TextExplanation(modifier: Modifier = Modifier, firstText: String, secondText: String) {
    Column(
        modifier = modifier.padding(16.dp)
    ) {
        Text(
            text = firstText,
            color = AppColors.getWhite(MaterialTheme.colors),
            fontSize = 21.sp,
            textAlign = TextAlign.Center,
        )
        Text(
            text = secondText,
            color = AppColors.getWhite(MaterialTheme.colors),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
    }
}

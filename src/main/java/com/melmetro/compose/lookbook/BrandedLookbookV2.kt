/*
 * Renders a branded lookbook screen from a LookbookScreenState: a title, a subtitle row, and a
 * horizontal pager whose pages are the lookbook items plus, when visible, a linked quiz card.
 * BrandLookbookV2 picks the loading, error and content views from the state. The pager builds a
 * page list, reports each current page through notifyPageSelected, and hands every page to
 * ContentItem, which draws an image, instant surprise or quiz card with a matching bottom view.
 * The answer state isAnswerValid steers several choices: false blocks part of the scrolling, hides
 * the indicator and shows a retry button that scrolls back to the first page. Every callback is
 * optional and is skipped when null.
 */
package com.melmetro.compose.lookbook

import com.melmetro.compose.theme.twelveMedium
import com.melmetro.compose.theme.sixteenExtraBoldWhite
import com.melmetro.compose.theme.twelveExtraBoldDarkBlue
import com.melmetro.compose.theme.navigationBarTitle
import android.widget.TextView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.melmetro.compose.common.FullScreenLoading
import com.melmetro.compose.common.SkAlertDialog
import com.melmetro.compose.common.pxToDp
import com.melmetro.compose.common.withPartialScrollBlocker
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.models.Answer
import com.melmetro.models.LookbookType
import com.melmetro.models.Question
import kotlinx.coroutines.launch
import app.lookbook.model.BrandedLookbookItemModel
import app.lookbook.model.ButtonModel
import app.lookbook.model.LookbookLogModel
import app.lookbook.model.LookbookQuizModel
import java.util.Locale

/**
 * The loading indicator, error dialog and content are each checked on their own inside one
 * Surface, so more than one can be drawn at once when data is present during loading or alongside
 * an error. isVisible is passed down to decide whether the quiz label and quiz page appear.
 */
@Composable
fun BrandLookbookV2(
    viewState: LookbookScreenState,
    onClick: ((ButtonModel) -> Unit)? = null,
    onPageSelected: ((LookbookLogModel) -> Unit)? = null,
    onProductClick: ((String) -> Unit)? = null,
    onAnswer: ((Question, Answer) -> Unit)? = null,
    isVisible: Boolean = false
) {
    Surface(
        modifier = Modifier.fillMaxWidth()
    ) {
        if (viewState.isLoading) {
            FullScreenLoading()
        }

        // An error message made only of whitespace counts as blank and shows no dialog.
        if (viewState.errorMessages.isBlank().not()) {
            SkAlertDialog()
        }

        if (viewState.data != null) {
            BrandLookbookContent(
                viewState,
                onClick = onClick,
                onPageSelected = onPageSelected,
                onProductClick = onProductClick,
                onAnswer = onAnswer,
                isVisible = isVisible
            )
        }
    }
}

/**
 * Uses an empty title, so only the title's padding and style are shown.
 */
@Composable
@Preview(name = "BrandLookbookTitle Preview")
private fun BrandLookbookTitlePreview() {
    MelmetroTheme {
        Column {
            BrandLookbookTitle("")
        }
    }
}

@Composable
@Preview(name = "BrandLookbookSubtitle Preview")
private fun BrandLookbookSubtitlePreview() {
    // Passes false for isVisible, so the quiz label branch is skipped and only the subtitle text
    // is drawn.
    val state = LookbookScreenState()
    MelmetroTheme {
        Surface(
            color = Color.White
        ) {
            BrandLookbookSubtitle(false, state = state)
        }
    }
}

@Composable
@Preview(name = "WebViewButton Preview")
private fun WebViewButtonPreview() {
    // Has no click handler, and BottomButton only invokes a non-null callback, so tapping does
    // nothing.
    MelmetroTheme {
        BottomButton(
            text = "Open",
            model = ButtonModel("", "")
        )
    }
}

/**
 * Uses the same 24 dp side insets as the subtitle row, so both rows start at the same x position.
 */
@Composable
private fun BrandLookbookTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 24.dp, end = 24.dp),
        style = MaterialTheme.typography.navigationBarTitle()
    )
}

/**
 * Shows an optional quiz label with a kick amount, then the subtitle text, which falls back to an
 * empty string when data is null.
 */
@Composable
private fun BrandLookbookSubtitle(isVisible: Boolean = false, state: LookbookScreenState) {
    val context = LocalContext.current
    Row(
        modifier = Modifier.padding(start = 24.dp, end = 24.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        state.data?.let { brandLookbookObject ->
            val linkedQuiz = brandLookbookObject.linkedQuiz
            // The quiz label and kick amount show only when a quiz is linked and visible, has a
            // non-blank id, is not already answered right, and the instant surprise is not done.
            if (linkedQuiz != null &&
                isVisible &&
                linkedQuiz.id.isBlank().not() &&
                state.isAnswerValid != true &&
                !state.isInstantSurpriseCompleted
            ) {
                // kickAmount chooses the plural form and is also formatted into it, so a
                // kickAmount of 1 and one of 5 can get different wordings.
                val s = context.resources.getQuantityString(
                    com.melmetro.compose.R.plurals.common_kick_amount_string,
                    brandLookbookObject.kickAmount,
                    brandLookbookObject.kickAmount
                )
                // Locale.ROOT makes the uppercasing independent of the device language.
                TypeLabel(stringResource(com.melmetro.compose.R.string.quiz_type).uppercase(Locale.ROOT))
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = s,
                    style = MaterialTheme.typography.twelveExtraBoldDarkBlue()
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
        }

        Text(
            text = state.data?.subtitle ?: "",
            style = MaterialTheme.typography.twelveMedium()
        )
    }
}

/**
 * Stacks the title, subtitle and pager, with a 16 dp gap above the title and a 12 dp gap below it.
 * The same state and isVisible flag go to both the subtitle and the pager, so the quiz label and
 * the quiz page appear together.
 */
@Composable
private fun BrandLookbookContent(
    state: LookbookScreenState,
    onClick: ((ButtonModel) -> Unit)?,
    onPageSelected: ((LookbookLogModel) -> Unit)? = null,
    onProductClick: ((String) -> Unit)?,
    onAnswer: ((Question, Answer) -> Unit)? = null,
    isVisible: Boolean = false
) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The caller already checks data; if it is null here, this return leaves an empty column.
        val brandedLookbook = state.data ?: return
        Spacer(modifier = Modifier.height(16.dp))
        BrandLookbookTitle(brandedLookbook.name)
        Spacer(modifier = Modifier.height(12.dp))
        BrandLookbookSubtitle(isVisible, state)
        BrandLookbookPager(
            state,
            onClick = onClick,
            onPageSelected = onPageSelected,
            onProductClick = onProductClick,
            onAnswer = onAnswer,
            isVisible = isVisible
        )
    }
}

/**
 * Builds the page list and the pager, reports page changes, and places either the page indicator
 * or a spacer below the pager.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun BrandLookbookPager(
    state: LookbookScreenState,
    modifier: Modifier = Modifier,
    onClick: ((ButtonModel) -> Unit)? = null,
    onPageSelected: ((LookbookLogModel) -> Unit)? = null,
    onProductClick: ((String) -> Unit)? = null,
    onAnswer: ((Question, Answer) -> Unit)? = null,
    isVisible: Boolean = false
) {
    val brandedLookbook = state.data ?: return
    // A new list is built on each recomposition: all lookbook items first, then the linked quiz as
    // the final page only when isVisible is true. Example: three items and a quiz give item pages
    // 0 to 2 and quiz page 3; with isVisible false there are only three pages.
    val contentItems = mutableListOf<Any>()
    contentItems.addAll(brandedLookbook.items)

    if (isVisible) {
        brandedLookbook.linkedQuiz?.let {
            contentItems.add(it)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // The page count lambda reads contentItems.size, so the pager follows the list's length;
        // the pager starts on page 0.
        val pagerState = rememberPagerState(0) { contentItems.size }
        val scope = rememberCoroutineScope()

        // Keys are compared by equality, so the new list from each recomposition restarts this
        // effect only when its contents differ. snapshotFlow emits the current page when
        // collection starts and then each distinct change, so the first page is also reported.
        LaunchedEffect(contentItems, pagerState) {
            snapshotFlow { pagerState.currentPage }.collect { page ->
                notifyPageSelected(contentItems, page, onPageSelected)
            }
        }

        // The ButtonModel argument is ignored. Retry only animates the pager back to page 0, and
        // it runs in a coroutine because animateScrollToPage suspends.
        val onClickRetry: (ButtonModel) -> Unit = {
            scope.launch {
                pagerState.animateScrollToPage(0)
            }
        }

        // The partial scroll blocker is applied only when the answer state is exactly false; null
        // and true both leave paging unrestricted.
        val myModifier = if (state.isAnswerValid == false) {
            // weight gives the pager all the height left in this Column after the indicator or the
            // spacer.
            Modifier
                .weight(1f)
                .withPartialScrollBlocker()
        } else {
            Modifier.weight(1f)
        }

        // Each page index maps directly into contentItems, and every page gets the same state and
        // callbacks.
        HorizontalPager(
            pagerState,
            modifier = myModifier
        ) { index ->
            ContentItem(
                state,
                modifier = Modifier.fillMaxHeight(),
                item = contentItems[index],
                onClick = onClick,
                onClickRetry = onClickRetry,
                onProductClick = onProductClick,
                onAnswer = onAnswer
            )
        }

        // The indicator shows only with more than one page and when the answer state is not false;
        // otherwise a 48 dp spacer keeps the bottom space roughly constant.
        if (contentItems.size > 1 && state.isAnswerValid != false) {
            HorizontalPagerIndicator(
                pagerState = pagerState,
                pageCount = contentItems.size,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 40.dp)
            )
        } else {
            Spacer(modifier = Modifier.height(48.dp))
        }
    }
}

/**
 * Draws one page: a rounded, elevated card sized from the available height, then a bottom view
 * chosen by the item's type. An item that is neither a lookbook item nor a quiz gets an empty card
 * and no bottom view.
 */
@Composable
private fun ContentItem(
    state: LookbookScreenState,
    modifier: Modifier = Modifier,
    item: Any,
    onClick: ((ButtonModel) -> Unit)? = null,
    onClickRetry: ((ButtonModel) -> Unit)? = null,
    onProductClick: ((String) -> Unit)? = null,
    onAnswer: ((Question, Answer) -> Unit)? = null
) {
    Column {
        // limiting card width depending on the available height
        BoxWithConstraints(
            modifier = modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .weight(1f)
                .padding(vertical = 20.dp),
            contentAlignment = Alignment.Center
        ) {
            // The card is at most the available height divided by 1.413 wide. For example, a
            // maxHeight of 565 dp gives a limit of about 400 dp. The height is measured inside the
            // 20 dp vertical padding.
            val maxCardWidth = (maxHeight.value / 1.413).dp
            Surface(
                modifier = Modifier.widthIn(max = maxCardWidth),
                shape = RoundedCornerShape(24.dp),
                shadowElevation = 24.dp
            ) {
                // constraints.maxWidth is in pixels and is the box width, not the capped card
                // width. resolveImageUrl compares this value with its 500 and 1000 thresholds.
                when (item) {
                    is BrandedLookbookItemModel -> LookbookItemView(
                        itemData = item,
                        onClick = onClick,
                        onClickFallback = onProductClick,
                        width = constraints.maxWidth
                    )

                    is LookbookQuizModel -> QuizItemView(
                        modifier = Modifier.fillMaxSize(),
                        itemData = item,
                        viewState = state,
                        onAnswer = onAnswer
                    )
                }
            }
        }

        // A 48 dp button with 24 dp of bottom padding takes 72 dp, the same as the spacer used
        // when there is no button, so the card area keeps the same height on every page.
        when (item) {
            is BrandedLookbookItemModel -> BottomView(item, onClick)

            is LookbookQuizModel -> BottomStatusView(state.isAnswerValid) {
                // Both callbacks receive the same quiz ButtonModel: onClick runs first, then
                // onClickRetry scrolls the pager back to page 0.
                onClick?.invoke(it)
                onClickRetry?.invoke(it)
            }
        }
    }
}

/**
 * Shows a button only for items that report image web view content. Its text is the configured web
 * view button text, or empty, and a tap forwards item.toLookbookItemLog() to the callback.
 */
@Composable
private fun BottomView(
    item: BrandedLookbookItemModel,
    onRetry: ((ButtonModel) -> Unit)? = null
) {
    if (item.hasImageWebViewContent()) {
        val buttonText = item.additionalContent?.webViewAdditionalContent?.webViewButtonText ?: ""
        BottomButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            text = buttonText,
            onClick = onRetry,
            model = item.toLookbookItemLog()
        )
    } else {
        Spacer(
            modifier = Modifier.height(72.dp)
        )
    }
}

/**
 * Retry button for the quiz page. It always sends a ButtonModel with an empty first value and
 * "Quiz" as the second.
 */
@Composable
private fun BottomStatusView(
    isLoading: Boolean?,
    onRetry: ((ButtonModel) -> Unit)? = null
) {
    // The parameter receives the answer state; the retry button appears only when it is exactly
    // false, and null or true show the spacer.
    if (isLoading == false) {
        BottomButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
            text = stringResource(com.melmetro.compose.R.string.try_again),
            onClick = onRetry,
            model = ButtonModel("", "Quiz")
        )
    } else {
        Spacer(
            modifier = Modifier.height(72.dp)
        )
    }
}

/**
 * A fully rounded 48 dp navy button that passes its fixed model to onClick on each tap; a null
 * onClick means the tap is ignored.
 */
@Composable
private fun BottomButton(
    modifier: Modifier = Modifier,
    text: String = "",
    onClick: ((ButtonModel) -> Unit)? = null,
    model: ButtonModel
) {
    Button(
        modifier = modifier.height(48.dp),
        onClick = {
            onClick?.invoke(model)
        },
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.getNavy())
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.sixteenExtraBoldWhite()
        )
    }
}

/**
 * Chooses a view from the item's type string. Image items become a product card whose tap reports
 * the item id, and instant surprise items become a tappable image. Any other type draws nothing.
 */
@Composable
private fun LookbookItemView(
    modifier: Modifier = Modifier,
    itemData: BrandedLookbookItemModel,
    onClick: ((ButtonModel) -> Unit)? = null,
    onClickFallback: ((String) -> Unit)? = null,
    width: Int
) {
    when {
        itemData.type == LookbookType.Image.type -> {
            ProductView(width = width, itemData = itemData, onClick = onClickFallback)
        }

        itemData.type == LookbookType.InstantSurprise.type -> {
            InstantSurpriseView(width = width, itemData = itemData, onClick = onClick)
        }
    }
}

/**
 * Draws the instant surprise image only when resolveImageUrl returns a URL; a null result draws
 * nothing.
 */
@Composable
fun InstantSurpriseView(
    width: Int,
    itemData: BrandedLookbookItemModel,
    onClick: ((ButtonModel) -> Unit)? = null
) {
    val imageUrl = resolveImageUrl(width, itemData)
    imageUrl?.let {
        Image(
            painter = rememberAsyncImagePainter(it),
            contentDescription = "branded lookbook image",
            modifier = Modifier
                .fillMaxHeight()
                .clickable(enabled = itemData.hasCollectedInstantBonus.not()) {
                    // The tap handler checks the collected flag again before sending the item log,
                    // so a collected bonus never reaches onClick.
                    if (itemData.hasCollectedInstantBonus.not()) {
                        onClick?.invoke(itemData.toLookbookItemLog())
                    }
                },
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Switches between the product image and an HTML recipe overlay. cardState true shows the image. A
 * tap on the image, enabled only when overlay HTML is present, switches to the recipe and reports
 * the item id, and the recipe's close icon switches back.
 */
@Composable
private fun ProductView(
    width: Int,
    itemData: BrandedLookbookItemModel,
    onClick: ((String) -> Unit)? = null
) {
    val imageUrl = resolveImageUrl(width, itemData)

    var cardState by remember {
        mutableStateOf(true)
    }

    // Keeps the image's last laid-out size in pixels so the recipe can take the same size; it
    // stays 100 by 100 until the image is first positioned.
    var imageSize by remember {
        mutableStateOf(IntSize(100, 100))
    }

    val recipeString = itemData.additionalContent?.htmlAdditionalContent?.overlayHtml
    if (cardState) {
        imageUrl?.let {
            Image(
                painter = rememberAsyncImagePainter(imageUrl),
                contentDescription = "branded lookbook image",
                modifier = Modifier
                    .onGloballyPositioned { coordinates ->
                        imageSize = coordinates.size
                    }
                    .fillMaxHeight()
                    .clickable(enabled = recipeString.isNullOrBlank().not()) {
                        // The state flips before the callback runs, so the recipe still appears on
                        // the next recomposition when onClick is null.
                        cardState = false

                        onClick?.invoke(itemData.id)
                    },
                contentScale = ContentScale.Crop
            )
        }
    } else {
        RecipeView(
            content = recipeString,
            imageSize = imageSize
        ) {
            cardState = true
        }
    }
}

/**
 * Draws nothing for null or blank content. Otherwise it shows the HTML in a scrolling platform
 * TextView, inside a box sized from imageSize through pxToDp, with a close icon at the top end.
 */
@Composable
private fun RecipeView(
    content: String? = "",
    imageSize: IntSize = IntSize(100, 100),
    onClose: (() -> Unit)? = null
) {
    if (!content.isNullOrBlank()) {
        val scrollState = rememberScrollState()
        // the recipe overlay takes the size of the image it replaces
        Box(
            modifier = Modifier.size(imageSize.width.pxToDp().dp, imageSize.height.pxToDp().dp)
        ) {
            // update sets the text by parsing the HTML with flag 0, the legacy mode. The 48 dp top
            // and end insets keep the text clear of the close icon: the icon is 24 dp in size and
            // sits 24 dp in from the top and end, so it ends exactly 48 dp in.
            AndroidView(
                factory = { TextView(it) },
                modifier = Modifier
                    .padding(start = 16.dp, top = 48.dp, end = 48.dp, bottom = 32.dp)
                    .verticalScroll(scrollState),
                update = {
                    it.text = HtmlCompat.fromHtml(content, 0)
                }
            )
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Close recipe",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp)
                    .size(24.dp)
                    .clickable {
                        onClose?.invoke()
                    }
            )
        }
    }
}

/**
 * Reports the item on a given page to onPageSelected. A page past the end returns without a call;
 * with an empty list size - 1 is -1, so every page from 0 up is skipped.
 */
internal fun notifyPageSelected(
    items: List<Any>,
    page: Int,
    onPageSelected: ((LookbookLogModel) -> Unit)?
) {
    if (page > items.size - 1) {
        return
    }

    // A lookbook item sends its id and impression URLs, with the last-page flag true only when it
    // is the final entry. Example: with three items and no quiz, page 2 gives true; with a quiz
    // appended there are four entries and page 2 gives false. A quiz page sends its id and its
    // first question, with the flag false.
    when (val item = items[page]) {
        is BrandedLookbookItemModel -> {
            onPageSelected?.let {
                onPageSelected(
                    LookbookLogModel(
                        item.id,
                        "",
                        item.impressionUrls,
                        null,
                        // we are counting quiz card  as last card - it's not being counted as ItemModel
                        page == items.size - 1
                    )
                )
            }
        }

        is LookbookQuizModel -> {
            onPageSelected?.let {
                onPageSelected(
                    LookbookLogModel(
                        "",
                        item.id,
                        emptyList(),
                        item.questions[0],
                        false
                    )
                )
            }
        }
    }
}

/**
 * Picks an image URL by pixel width. A width of 1000 or more uses the large image, 500 to 999 uses
 * the medium image or falls back to large when medium is null, and below 500 uses the small image.
 * An instant surprise whose bonus is collected uses the completed images instead: large from 500
 * up and small below. Example: at width 720, an image item returns imageMedium, or imageLarge when
 * that is null, while a collected surprise returns completedImageLarge.
 */
private fun resolveImageUrl(width: Int, itemData: BrandedLookbookItemModel): String? {
    val isCompletedInstantSurprise =
        itemData.type == LookbookType.InstantSurprise.type &&
                itemData.hasCollectedInstantBonus
    return when {
        width >= 1000 -> {
            if (isCompletedInstantSurprise) itemData.completedImageLarge
            else itemData.imageLarge
        }

        width >= 500 -> {
            if (isCompletedInstantSurprise) itemData.completedImageLarge
            else (itemData.imageMedium ?: itemData.imageLarge)
        }

        else -> {
            if (isCompletedInstantSurprise) itemData.completedImageSmall
            else itemData.imageSmall
        }
    }
}

/*
 * Renders one pager entry whose type is known only at runtime: Lookbook item models go to the item
 * view, quiz models go to the quiz view, and anything else draws nothing. The callbacks and screen
 * state are passed through unchanged. The scope's maximum width is converted to rounded pixels for
 * the item view.
 */
package com.melmetro.compose.lookbook

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.melmetro.compose.common.NestedScrollModifiers
import com.melmetro.models.Answer
import com.melmetro.models.Question
import app.lookbook.model.BrandedLookbookItemModel
import app.lookbook.model.ButtonModel
import app.lookbook.model.LookbookQuizModel

/**
 * Content composable for either Lookbook items or quiz models.
 */
private class ContentItemComposable(
    private val content: Any,
    private val onButtonClick: (ButtonModel) -> Unit,
    private val onLinkClick: (String) -> Unit,
    private val scope: BoxWithConstraintsScope,
    private val contentChanged: Int,
    private val state: LookbookScreenState,
    private val onQuizAnswer: (Question, Answer) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {

        // When the changed flags report nothing new and the composer is skipping, this returns
        // before any trace event starts, so no unmatched end event is emitted.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -506535721,
                changed,
                -1,
                "com.melmetro.compose.lookbook.ContentItem.<anonymous>.<anonymous>.<anonymous> (BrandedLookbookV2.kt:274)",
            )
        }
        when (content) {
            is BrandedLookbookItemModel -> {
                // Each branch opens its own replaceable group with a distinct key, so a change of
                // content type replaces that subtree rather than reusing its slots.
                composer.startReplaceableGroup(1356819853)
                showLookbookItemView(
                    model = content,
                    onButtonClick = onButtonClick,
                    onLinkClick = onLinkClick,
                    screenWidth = NestedScrollModifiers.dpToPxRounded(scope.maxWidth.value),
                )
                composer.endReplaceableGroup()
            }

            is LookbookQuizModel -> {
                composer.startReplaceableGroup(1356820178)
                QuizItemView(
                    viewState = state,
                    itemData = content,
                    onAnswer = onQuizAnswer,
                )
                composer.endReplaceableGroup()
            }

            else -> {
                // Unknown content still opens and closes an empty group, so every branch has the
                // same group structure.
                composer.startReplaceableGroup(1356820402)
                composer.endReplaceableGroup()
            }
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }

    }
}

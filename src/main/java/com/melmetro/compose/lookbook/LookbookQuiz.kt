/*
 * Renders one lookbook quiz question in Compose and chooses which result view replaces it once the
 * screen state changes. QuizItemView reads the screen state and shows a completed or correct view,
 * an incorrect view, or the question itself. The question view stacks a centered title above a
 * lazy list of pill-shaped option buttons, each lettered by its position. A tapped option sends
 * its Answer up to QuizContent, which pairs it with its Question and hands both to the caller's
 * onAnswer. When onAnswer is null, taps do nothing.
 */
package com.melmetro.compose.lookbook

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.sixteenExtraBold
import com.melmetro.compose.theme.subsectionOrBannerTitle
import com.melmetro.models.Answer
import com.melmetro.models.Question
import app.lookbook.model.LookbookQuizModel

/**
 * Draws one answer as a full-width pill button with a position letter and the answer text. A null
 * onClick still leaves the button tappable, but the tap has no effect.
 */
@Composable
fun Option(
        modifier: Modifier = Modifier,
        index: Int,
        answer: Answer,
        onClick: ((Answer) -> Unit)? = null
) {
    Button(
            onClick = { onClick?.invoke(answer) },
            modifier = modifier.padding(horizontal = 24.dp, vertical = 4.dp),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.gray1)
    ) {
        Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
        ) {
            // The index is offset by the code of 'A', so index 0 gives 65, which is 'A', and index
            // 2 gives 67, which is 'C'.
            Text(
                    text = (index + 65).toChar().toString(), // option letter: A, B, C, ...
                    modifier = Modifier
                            .padding(horizontal = 24.dp)
                            .align(Alignment.CenterVertically),
                    style = MaterialTheme.typography.sixteenExtraBold()
            )
            // The option shows the answer text.
            Text(
                    text = answer.answer,
                    modifier = Modifier
                            .padding(vertical = 12.dp)
                            .align(Alignment.CenterVertically),
                    style = MaterialTheme.typography.sixteenExtraBold()
            )
        }
    }
}

@Preview(name = "Option Preview")
@Composable
fun OptionPreview() {
    MelmetroTheme {
        // With index 1, the preview shows the letter B.
        Option(index = 1, answer = Answer(answer = "right answer", id = "1", valid = true))
    }
}

/**
 * Binds the displayed question into the option callback, so each Option only has to report which
 * Answer was tapped.
 */
@Composable
private fun QuizContent(
        modifier: Modifier = Modifier,
        question: Question,
        onAnswer: ((Question, Answer) -> Unit)?,
) {
    Column(
            modifier = modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Center
    ) {
        QuizQuestionTitle(question.question)
        Spacer(modifier = Modifier.height(32.dp))
        QuizQuestionOptions(
                answers = question.answers,
                onClick = { onAnswer?.invoke(question, it) }
        )
    }
}

@Composable
fun QuizItemView(
        viewState: LookbookScreenState,
        modifier: Modifier = Modifier,
        itemData: LookbookQuizModel,
        onAnswer: ((Question, Answer) -> Unit)? = null,
) {
    // The amount falls back to 0 while the state carries no data, so the result view always gets a
    // number.
    val kickAmount: Int = viewState.data?.kickAmount ?: 0
    // Completion is checked first, so a completed quiz shows the correct view whatever
    // isAnswerValid holds.
    if (viewState.isQuizCompleted) {
        QuizCorrectView(kickAmount)
    } else {
        when (viewState.isAnswerValid) {
            null ->  // no question selected yet
                QuizView(modifier, itemData.questions[0], onAnswer)

            true ->
                QuizCorrectView(kickAmount)
            false -> QuizIncorrectView()
        }
    }
}

@Composable
fun QuizQuestionOptions(
        modifier: Modifier = Modifier,
        answers: List<Answer> = emptyList(),
        onClick: ((Answer) -> Unit)? = null,
) {
    LazyColumn(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // itemsIndexed supplies the zero-based position in answers, which Option turns into its
        // letter.
        itemsIndexed(answers) { index, answer ->
            Option(index = index, answer = answer, onClick = onClick)
        }
    }
}

@Composable
fun QuizQuestionTitle(text: String) {
    // The 24dp start and end padding lines the title up with the 24dp horizontal padding of the
    // option buttons.
    Text(
            text = text,
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, end = 24.dp),
            style = MaterialTheme.typography.subsectionOrBannerTitle(),
            textAlign = TextAlign.Center,
    )
}

@Composable
fun QuizView(
        modifier: Modifier = Modifier,
        data: Question,
        onAnswer: ((Question, Answer) -> Unit)? = null,
) {
    // The column fills the whole height, so the weighted content between the spacers has a bounded
    // height to share out.
    Column(
            modifier = modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Center
    ) {
        Spacer(Modifier.height(24.dp))
        QuizContent(
                modifier = Modifier.weight(1f),
                question = data,
                onAnswer = onAnswer
        )
        Spacer(Modifier.height(24.dp))
    }
}

@Preview(name = "QuizView Preview Light Model", heightDp = 500)
@Preview(name = "QuizView Preview Dark Model", heightDp = 500, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun QuizViewPreview() {
    MelmetroTheme {
        // The three sample answers are lettered A to C, and only the third is marked valid.
        QuizView(data = Question(id = "0", required = true, question = "What was the first national park?%s", answers = listOf(Answer(id = "0", answer = "Gateway Arch", valid = false),
                                                                                                   Answer(id = "1", answer = "Central Park", valid = false),
                                                                                                   Answer(id = "2", answer = "Yellowstone National Park", valid = true))))
    }
}

package sampledata

import com.melmetro.models.Answer
import com.melmetro.models.Question

/**
 * Fixed sample quiz content for lookbooks. BrandedLookbookViewModel logs the id of [sugarQuestion]
 * as the question id of a submitted quiz answer.
 */
object LookbookSampleData {
    val sugarQuestion: Question = Question(
        answers = listOf(
            Answer(answer = "Yes", id = "0", valid = true),
            Answer(answer = "No", id = "1", valid = false)
        ),
        id = "0",
        question = "Does this product contain sugar?",
        required = true
    )
}

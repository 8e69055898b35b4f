/*
 * Groups card, quiz, URL and question data; every field has a default.
 */
package app.lookbook.model

import com.melmetro.models.Question

data class LookbookLogModel(
    val storyCardId: String = "",
    val quizId: String = "",
    val urls: List<String> = emptyList(),
    val question: Question? = null,
    val lastCard: Boolean = false
)

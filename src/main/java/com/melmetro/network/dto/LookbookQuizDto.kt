/*
 * Carries a quiz's id, name and questions as read from JSON, and converts them into the app's
 * LookbookQuizModel.
 */
package com.melmetro.network.dto

import com.melmetro.models.Question
import com.squareup.moshi.JsonClass
import app.lookbook.model.LookbookQuizModel

@JsonClass(generateAdapter = true)
data class LookbookQuizDto(
    val id: String,
    val name: String,
    val questions: List<Question>
) {
    fun toLookbookQuizModel(): LookbookQuizModel = LookbookQuizModel(id, name, questions)
}

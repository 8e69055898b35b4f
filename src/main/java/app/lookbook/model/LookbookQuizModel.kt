/*
 * A quiz's questions; Room maps columns quizId and quizName to id and name.
 */
package app.lookbook.model

import androidx.room.ColumnInfo
import com.melmetro.models.Question

data class LookbookQuizModel(
    @ColumnInfo(name = "quizId")
    val id: String,
    @ColumnInfo(name = "quizName")
    val name: String,
    val questions: List<Question>
)

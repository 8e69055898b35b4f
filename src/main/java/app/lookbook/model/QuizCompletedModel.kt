/*
 * Room entity keyed by lookbookId, holding a mutable list of quiz IDs.
 */
package app.lookbook.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class QuizCompletedModel(
    @PrimaryKey val lookbookId: String,
    var quizIds: MutableList<String> = mutableListOf()
)

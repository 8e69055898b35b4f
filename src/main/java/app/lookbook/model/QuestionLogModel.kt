/*
 * Records a question's answer; answer_valid defaults to null, not false.
 */
package app.lookbook.model

data class QuestionLogModel(
    val question_id: String = "",
    val answer_id: String = "",
    val answer_valid: Boolean? = null
)

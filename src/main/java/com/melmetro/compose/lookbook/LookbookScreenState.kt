package com.melmetro.compose.lookbook

import androidx.compose.runtime.Stable
import app.lookbook.model.BrandedLookbookModel

/**
 * Data class holding the current state of the lookbook screen: the loaded data, whether it is
 * still loading, the completion flags, error messages and whether the given answer is valid.
 */
@Stable
data class LookbookScreenState(
  val data: BrandedLookbookModel? = null,
  val isLoading: Boolean = true,
  val isInstantSurpriseCompleted: Boolean = false,
  val isQuizCompleted: Boolean = false,
  val errorMessages: String = "",
  val isAnswerValid: Boolean? = null,
)

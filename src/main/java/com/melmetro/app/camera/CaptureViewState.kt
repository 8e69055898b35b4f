/*
 * Holds the capture screen's state as one immutable value, whose defaults mean no image, scores or
 * error yet.
 */
package com.melmetro.app.camera

import java.io.File

data class CaptureViewState(
    val productFamilyId: String = "",
    val capturedImageFile: File? = null,
    val angle: Float? = null,
    val blur: Float? = null,
    val takePicture: Boolean = false,
    val errorMessage: String? = null,
    val completeSuccessfully: Boolean = false,
    val showLoading: Boolean = false
)

package com.melrario.camera.ui

/** The screen whose camera view model drives the scene's progress dialog (SceneActivityProgressCallback). */
interface SceneActivityProgressHost {
    val viewModel: CameraViewModel
}

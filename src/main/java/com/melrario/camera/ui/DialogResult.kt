package com.melrario.camera.ui

/** How the user closed a scene dialog. */
enum class DialogResult {
    DONE,
    CANCEL
}

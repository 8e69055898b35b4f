package com.melrario.camera.ui

/** A camera setting the user can switch in the scene's settings dialog. */
enum class SettingKey {
    FLASH,
    BLUR_PREVENTION,
    LEVELER
}

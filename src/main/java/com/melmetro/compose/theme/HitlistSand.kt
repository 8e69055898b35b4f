package com.melmetro.compose.theme

import androidx.compose.ui.graphics.Color

/**
 * The warm "sand" palette of the permission banners: a cream card and canvas, an orange toast and
 * the forest green of the push-notification banner.
 */
object HitlistSand {
    val Card = Cream
    val CanvasBackground = Color(0xFFFFFBF5)
    val ToastBackground = Sand
    val Forest = com.melmetro.compose.theme.Forest
}

package com.belritra.datacapture.core

/**
 * Stand-in for the capture SDK's color formatting helper (the SDK is not available here):
 * [a] writes a packed ARGB color as "#AARRGGBB", as brushes show it in their toString.
 */
object j1_2 {
    @JvmStatic
    fun a(color: Int): String = String.format("#%08X", color)
}

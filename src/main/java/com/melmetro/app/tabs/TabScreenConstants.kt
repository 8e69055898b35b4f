/*
 * Param key for the back-redirect screen, and the default spinner offset in dips.
 */
package com.melmetro.app.tabs

object TabScreenConstants {
    const val BACK_TARGET_SCREEN_PARAM = "screenParamBackTargetScreen"
    const val DEFAULT_REFRESH_OFFSET = 50
}

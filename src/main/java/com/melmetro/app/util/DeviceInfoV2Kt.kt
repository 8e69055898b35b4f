/*
 * Declares one top-level string constant, which Java callers reach through the DeviceInfoV2Kt
 * class.
 */
@file:JvmName("DeviceInfoV2Kt")

package com.melmetro.app.util

const val ENTER_THE_DRAGON = "enter the dragon"

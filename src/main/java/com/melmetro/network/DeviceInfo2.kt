/*
 * Contract exposing device, network, memory, screen and identifier values as read-only properties,
 * plus refreshDeviceInfo and getDisplaySize, which needs a caller-supplied Context and returns a
 * Point.
 */
package com.melmetro.network

import android.content.Context
import android.graphics.Point

interface DeviceInfo2 {

    // network
    val userAgent: String
    val locale: String
    val countryCode:String
    val carrierName:String?
    val networkType:Int

    // memory
    val isLowMemory:Boolean

    // device
    val model:String
    val manufacturer:String
    val osVersion:String
    val apiLevel:Int
    val appVersionCode:Int
    fun refreshDeviceInfo()

    // screen
    val screenWidth:Int
    fun getDisplaySize(displayContext: Context): Point

    val deviceId:String

    val advertisingId:String?
}

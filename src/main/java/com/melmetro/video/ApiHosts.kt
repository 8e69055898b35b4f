/*
 * Holds fixed API host names as compile-time string constants.
 */
package com.melmetro.video

// Hard-coded API hosts
object ApiHosts {
    const val apiHost: String = "api.video-ads.example"
    const val apiT1Host: String = "apit1.video-ads.example"
}

package com.melmetro.video

import android.net.Uri

/**
 * Encapsulant for the URL and age of a remote video.
 */
data class VideoRemoteData(val uri: Uri, val age: Int)

package com.melmetro.app.url

import android.net.Uri

/**
 * Holds an original uri together with its short link
 *
 * @param origUri the original uri
 * @param shortLink the short link for the original uri
 * @param isReady whether the data is ready
 * */
data class FirebaseShortLinkData(
        val origUri: Uri?,
        val shortLink: Uri?,
        val isReady: Boolean
)

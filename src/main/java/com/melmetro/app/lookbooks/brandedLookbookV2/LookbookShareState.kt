/*
 * Holds a shareable image file and short link, each null by default.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2

import android.net.Uri
import java.io.File

data class LookbookShareState(
    val imageFile: File? = null,
    val shortLinkUri: Uri? = null
)

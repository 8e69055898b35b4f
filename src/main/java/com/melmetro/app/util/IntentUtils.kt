/*
 * Builds one text or image share intent for each installed activity that handles ACTION_SEND with
 * plain text. Packages pass through isExcluded first. Each intent is pinned to its package with
 * setPackage, so callers can offer them as explicit choices.
 */
package com.melmetro.app.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale

fun createShareIntents(
    context: Context,
    text: String,
    subject: String,
    image: File? = null,
    textOnlySharingAppList: Array<String>? = null,
    excludeList: Array<String>? = null,
): ArrayList<Intent> {
    val shareIntent = Intent(Intent.ACTION_SEND)
    val intentList = ArrayList<Intent>()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.type = "text/plain"

    // Only activities that accept "text/plain" are found, so apps that handle only images never
    // get an intent.
    context.packageManager.queryIntentActivities(
        shareIntent,
        0
    ).run {
        if (isNotEmpty()) {
            for (resolveInfo in this) {
                val packageName = resolveInfo.activityInfo.packageName
                // The package name is lowercased before matching, so exclude entries only match if
                // they are lowercase.
                if (isExcluded(packageName?.lowercase(Locale.getDefault()), excludeList)) {
                    continue
                }

                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(Intent.EXTRA_TEXT, text)
                share.putExtra(Intent.EXTRA_SUBJECT, subject)
                share.type = "text/plain"
                if (image != null) {
                    // Packages on the text-only list still get an intent, but without the image.
                    // This match uses the package name's original case.
                    if (textOnlySharingAppList != null && textOnlySharingAppList.contains(
                            packageName
                        )
                    ) {
                    } else {
                        // The authority is this app's package name plus ".provider", which must
                        // match a FileProvider declared in the manifest or this call throws.
                        val imagePath = FileProvider.getUriForFile(
                            context,
                            "${context.packageName}.provider",
                            image
                        )
                        share.putExtra(Intent.EXTRA_STREAM, imagePath)
                        share.type = "image/*"
                        share.data = imagePath
                        // Replaces all flags so the target app can read the content URI of the
                        // image.
                        share.flags =
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
                }
                share.setPackage(packageName)
                intentList.add(share)
            }
        }
    }
    return intentList
}

fun isExcluded(
    applicationPackageName: String?,
    excludeList: Array<String>?,
): Boolean {
    // A null or empty package name counts as excluded, so such activities are skipped.
    val packageName = if (applicationPackageName.isNullOrEmpty()) {
        return true
    } else applicationPackageName

    if (excludeList == null) {
        return false
    }
    for (application in excludeList) {
        // The check is a substring match, so an entry "mail" excludes "com.x.mail" and "gmail.app"
        // alike.
        if (packageName.contains(application)) {
            return true
        }
    }
    return false
}

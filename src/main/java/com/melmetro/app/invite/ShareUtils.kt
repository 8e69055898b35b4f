/*
 * Adds Fragment helpers for clipboard copy, chooser-based sharing, Facebook hashtag link sharing
 * and short toasts. Copy and toast silently do nothing when the fragment has no context.
 * shareToApps calls requireContext, so it needs an attached fragment. Both chooser helpers can add
 * extra intents as initial chooser entries.
 */
package com.melmetro.app.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.melmetro.app.R
import com.melmetro.app.util.createShareIntents
import java.io.File

fun Fragment.copyText(text: String, label: String = "Copied Text") {
    // A detached fragment or a non-ClipboardManager service both leave myClipboard null, and then
    // nothing is copied.
    val myClipboard = this.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    myClipboard?.setPrimaryClip(ClipData.newPlainText(label, text))
}

fun Fragment.shareText(
    message: String,
    title: String? = null,
    shareTitle: String? = null,
    shareIntentsList: ArrayList<Intent>? = null
) {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, message)
        type = "text/plain"
    }

    // A null shareTitle is passed straight to createChooser as the chooser title.
    val shareIntent = Intent.createChooser(sendIntent, shareTitle)

    title?.let {
        shareIntent.putExtra(Intent.EXTRA_TITLE, title)
    }

    // These intents appear in the chooser in addition to the apps that match sendIntent.
    shareIntentsList?.let {
        shareIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            shareIntentsList.toTypedArray()
        )
    }
    startActivity(shareIntent)
}

fun Fragment.shareToApps(
    shareMessage: String,
    emailSubject: String,
    imageFile: File? = null,
    textOnlySharingAppList: Array<String>? = null,
    excludeList: Array<String>? = null,
    title: String? = null
) {
    val shareIntents = createShareIntents(
        context = requireContext(),
        text = shareMessage,
        subject = emailSubject,
        image = imageFile,
        textOnlySharingAppList = textOnlySharingAppList,
        excludeList = excludeList
    )

    // If no intents are built, nothing is shown and no error is raised.
    if (shareIntents.isNotEmpty()) {
        // The first intent becomes the chooser base. For example, three intents give one base and
        // two in EXTRA_INITIAL_INTENTS.
        val sendIntent = shareIntents.removeAt(0)

        val shareIntent = Intent.createChooser(
            sendIntent,
            requireContext().getString(R.string.choose_app_to_share)
        )

        title?.let {
            shareIntent.putExtra(Intent.EXTRA_TITLE, title)
        }

        shareIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            shareIntents
                .toTypedArray()
        )
        startActivity(shareIntent)
    }
}

/**
 * The message becomes the hashtag rather than post text, and the link URL is fixed.
 */
fun Fragment.shareLink(message: String) {
    val hashtag = ShareHashtag.Builder()
        .setHashtag(message)
        .build()
    val content = ShareLinkContent.Builder()
        .setShareHashtag(hashtag)
        .setContentUrl(Uri.parse("https://www.store-app.example/"))
        .build()
    ShareDialog.show(this, content)
}

fun Fragment.showToast(toastMsg: String) {
    // A detached fragment shows no toast.
    context?.let {
        Toast.makeText(
            it,
            toastMsg,
            Toast.LENGTH_SHORT
        )
            .show()
    }
}

package com.melmetro.app.url

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.melmetro.app.application.SKApp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.result2.Result2

/**
 * Resolves incoming Firebase Dynamic Links and creates short dynamic links for sharing.
 */
class FirebaseDynamicLinkHandler {

    private val dynamicLinkHost = "melmetro.page.link"
    private val domainUriPrefix = "https://$dynamicLinkHost"

    /**
     * Read once at construction, so SKApp.instance must already be set when this class is created.
     */
    private val packageName = SKApp.instance.applicationContext.packageName
    private val iosBundleId = "com.melmetro.melmetro"
    private val appStoreId = "383298204"

    /**
     * This is compared with the installed app's integer version code, while the iOS minimum is a
     * version string.
     */
    private val minimumAndroidVersion = 201292106
    private val minimumIosVersion = "5.7.50"

    /**
     * Resolves the given dynamic link; the result is delivered through the returned LiveData
     */
    fun getDynamicLink(dynamicLink: Uri?): LiveData<Result2<Uri?>> {

        // Null input returns an Error right away and never starts a coroutine.
        if (dynamicLink == null) {
            return MutableLiveData<Result2<Uri?>>(Result2.Error(Exception("Dynamic link cannot be null")))
        }

        // Observers see Empty until the lookup finishes. postValue is needed because the coroutine
        // runs off the main thread.
        return MutableLiveData<Result2<Uri?>>(Result2.Empty)
            .apply {
                // GlobalScope is not tied to any observer, so the lookup keeps running even if
                // nobody is still listening.
                GlobalScope.launch {
                    try {
                        val data = FirebaseDynamicLinks
                            .getInstance()
                            .getDynamicLink(dynamicLink)
                            .await()

                        // A resolved link with no target deep link is reported as an Error, never
                        // as Success(null).
                        data.link?.let {
                            postValue(Result2.Success(it))
                        } ?: postValue(Result2.Error(Exception("Unknown Error: in retrieving dynamic link")))

                    } catch (e: Exception) {
                        postValue(Result2.Error(e))
                    }
                }
            }
    }

    /**
     * Create a short link for sharing
     *
     * @param link the long link the short link points to
     */
    suspend fun getShortLink(link: Uri): Result2<Uri?> {
        return try {

            val shortLinkBuilder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix(domainUriPrefix)
                .setAndroidParameters(
                    DynamicLink.AndroidParameters
                        .Builder(packageName)
                        .setMinimumVersion(minimumAndroidVersion)
                        .build()
                )
                .setIosParameters(
                    DynamicLink.IosParameters.Builder(iosBundleId)
                        .setMinimumVersion(minimumIosVersion)
                        .build()
                )
                .buildShortDynamicLink()

            // await throws if the task fails, and the catch below handles that. A missing
            // shortLink becomes an Error.
            val result = shortLinkBuilder.await()?.shortLink
            result?.let { Result2.Success(it) } ?: Result2.Error(Exception("Unknown Error: Short Link Creation Error"))
        } catch (e: Exception) {
            Result2.Error(e)
        }
    }

    /**
     * Determines if the link is a dynamic link or not
     *
     * @param deeplinkUrl the url to check if its a dynamic link
     */
    fun isDynamicLinkUrl(deeplinkUrl: Uri?) = deeplinkUrl?.let {
        // Only https links on exactly this host match. http, other hosts and null all give false.
        it.host == dynamicLinkHost && (it.scheme == "https")
    } ?: false
}

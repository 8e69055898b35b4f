/*
 * Builds AppsFlyer OneLink invite URLs through ShareInviteHelper and hands them back as
 * InviteLinkResult values. generateLink reports through a callback, so each method suspends with
 * suspendCancellableCoroutine, sets up a generator, starts the request, and lets the listener
 * resume the caller with Success or Failure. The domain, promo parameter key and log tag come from
 * AttributionConstants. The two methods differ only in how the link is set up: one sets a channel
 * and a promo code, the other sets caller-supplied parameters and a fixed campaign.
 */
package app.context

import android.content.Context
import android.util.Log
import app.invite.link.InviteLinkResult
import app.invite.link.InviteLinkService
import com.appsflyer.CreateOneLinkHttpTask
import com.appsflyer.share.ShareInviteHelper
import com.melmetro.common.attribution.ShareChannel
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine

@Singleton
@ExperimentalCoroutinesApi
class AppsFlyerAttribution @Inject constructor(@dagger.hilt.android.qualifiers.ApplicationContext val context: Context) : InviteLinkService {
    override suspend fun generateInviteLinkUrl(
        channel: ShareChannel,
        promoCode: String,
    ): InviteLinkResult = suspendCancellableCoroutine { cont ->
        val linkGenerator = ShareInviteHelper.generateInviteUrl(context)
        // The channel is the enum-style name lowercased with the device's default locale, so a
        // channel named EMAIL is sent as email.
        linkGenerator.setChannel(channel.name.lowercase(Locale.getDefault()))
        linkGenerator.addParameter(AttributionConstants.promoCodeKey, promoCode)
        linkGenerator.setBrandDomain(AttributionConstants.brandDomain)
        // The call returns at once and the listener resumes later; if the caller is cancelled
        // first, the later resume on the cancelled continuation is ignored.
        linkGenerator.generateLink(
            context,
            object : CreateOneLinkHttpTask.ResponseListener {
                override fun onResponse(link: String) {
                    "Invite Link $link"
                    // The null argument means no cleanup runs if the result arrives after
                    // cancellation.
                    cont.resume(InviteLinkResult.Success(link), null)
                }

                override fun onResponseError(error: String) {
                    Log.e(AttributionConstants.logTag, "generateInviteLinkUrl error: $error")
                    // A failed request still resumes normally rather than throwing, so callers
                    // must check for Failure.
                    cont.resume(InviteLinkResult.Failure(error))
                }
            },
        )
    }

    override suspend fun generateInviteLinkUrlFromParams(paramMap: HashMap<String, String>): InviteLinkResult =
        suspendCancellableCoroutine { cont ->
            val linkGenerator = ShareInviteHelper.generateInviteUrl(context).apply {
                // Every map entry becomes one link parameter, with keys and values passed
                // unchanged; an empty map yields a link with only the campaign and domain.
                for (param in paramMap.keys) {
                    addParameter(param, paramMap[param])
                }
                setCampaign("share_invite")
                setBrandDomain(AttributionConstants.brandDomain)
            }

            linkGenerator.generateLink(
                context,
                object : CreateOneLinkHttpTask.ResponseListener {
                    override fun onResponse(link: String) {
                        "generateInviteLinkUrl onResponse: $link"
                        cont.resume(InviteLinkResult.Success(link), null)
                    }

                    override fun onResponseError(error: String) {
                        Log.e(AttributionConstants.logTag, "generateInviteLinkUrl error: $error")
                        cont.resume(InviteLinkResult.Failure(error))
                    }
                },
            )
        }
}

/*
 * Defines the suspending link-generation calls, which return an InviteLinkResult instead of
 * throwing for expected failures.
 */
package app.invite.link

import com.melmetro.common.attribution.ShareChannel
import java.util.HashMap

interface InviteLinkService {
    /**
     * The defaulted channel comes before promoCode, so a caller that leaves channel out must name
     * promoCode.
     */
    suspend fun generateInviteLinkUrl(channel: ShareChannel = ShareChannel.NATIVE, promoCode: String): InviteLinkResult
    suspend fun generateInviteLinkUrlFromParams(paramMap: HashMap<String, String>): InviteLinkResult
}

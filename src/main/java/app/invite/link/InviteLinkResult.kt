/*
 * Tells callers whether link generation worked: Success carries the link and Failure carries an
 * error message.
 */
package app.invite.link

sealed class InviteLinkResult {
    class Success(val link: String) : InviteLinkResult()
    class Failure(val error: String) : InviteLinkResult()
}

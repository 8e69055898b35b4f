/*
 * Forwards each invocation to an optional callback and does nothing when it is null.
 */
package com.melmetro.invitefriends

internal class InviteFriendsInternalClickAction(
    private val onClick: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        onClick?.invoke()
    }
}

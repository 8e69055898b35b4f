package app.di3

/** Switches that select mock repositories instead of the API-backed ones. */
object BuildFlags {

    /**
     * Each switch is a private constant exposed through a read-only getter, so flipping one means
     * editing this file.
     */
    val isMockInviteFriendsEnabled: Boolean
        get() = mockInviteFriendsEnabled
    private val mockInviteFriendsEnabled = false

    val isMockReceiptsEnabled: Boolean
        get() = mockReceiptsEnabled
    private val mockReceiptsEnabled = false

    val isMockVideoEnabled: Boolean
        get() = mockVideoEnabled
    private val mockVideoEnabled = false
}

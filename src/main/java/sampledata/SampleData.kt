package sampledata

import app.lookbook.model.InvitedFriend

/**
 * Fixed sample content for previews and the mock repositories: invited friends in each of the
 * three states the invite list shows (pending, activated, expired).
 */
object SampleData {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000

    val sampleUsers: List<InvitedFriend> = listOf(
        InvitedFriend(
            userId = "1001",
            name = "Alex P.",
            kicksAward = 250,
            kicksAwarded = false,
            timeLeftInMillis = 5 * DAY_MILLIS,
            joinedTimestamp = 1_700_000_000_000L,
        ),
        InvitedFriend(
            userId = "1002",
            name = "Sam R.",
            kicksAward = 250,
            kicksAwarded = true,
            timeLeftInMillis = 0,
            joinedTimestamp = 1_699_000_000_000L,
        ),
        InvitedFriend(
            userId = "1003",
            name = null,
            kicksAward = 250,
            kicksAwarded = false,
            timeLeftInMillis = 0,
            joinedTimestamp = 1_698_000_000_000L,
        ),
    )
}

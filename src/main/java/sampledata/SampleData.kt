package sampledata

import app.lookbook.model.InvitedFriend
import app.storelisting.EarnBonusKicksBanner
import com.melmetro.app.location.foursquare.MelmetroLocation
import com.melmetro.app.location.foursquare.MelmetroVenue
import com.melmetro.app.location.foursquare.MelmetroVisit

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

    /** Store visits for the location debug screen, one per sample venue. */
    val sampleStores: List<MelmetroVisit> = listOf(
        MelmetroVisit(
            visitId = "sample-visit-1",
            foursquareLocationId = "sample-venue-1",
            venue = MelmetroVenue(name = "Sample Grocery"),
            arrivalTimestamp = 1_700_000_000_000L,
            location = MelmetroLocation(latitude = 37.446613, longitude = -122.15972),
            foursquareConfidence = "HIGH",
        ),
        MelmetroVisit(
            visitId = "sample-visit-2",
            foursquareLocationId = "sample-venue-2",
            venue = MelmetroVenue(name = "Sample Pharmacy"),
            arrivalTimestamp = 1_700_003_600_000L,
            location = MelmetroLocation(latitude = 37.44405, longitude = -122.16180),
            foursquareConfidence = "MEDIUM",
        ),
    )

    /** A fixed-amount referral bonus banner (1,250 kicks, shown as $5). */
    fun earnBonusKicksBanner(): EarnBonusKicksBanner = EarnBonusKicksBanner(
        friendImageUrl = "https://images.example/friends/sample.png",
        friendName = "Sam",
        bonusAmountType = 1,
        skLink = "sk://screen/invite",
        kickAmount = 1250,
        descriptionText = "Your friend joined. Earn bonus kicks on your next walk-in.",
    )
}

package app.points;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.ProfilesPointsV2Response;
import com.melmetro.app.util.NotificationCenter;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/** Holds the user's coin balance, coins delta, lifetime coins and escrow coins. */
@Singleton
public class ProfilePoints {

    /**
     * A single response whose coinsDelta is at least this value sets thresholdReached.
     */
    public static final int coinsDeltaThreshold = 10;

    @Inject
    public ProfilePoints(AppPreferences appPrefs,
            NotificationCenter notificationCenter ) {
        this.notificationCenter = notificationCenter;
        this.appPrefs = appPrefs;
    }

    /** Resets this object to its clean, uninitialized state. */
    public void reset() {
        // update the preferences first, then reset the local variables
        appPrefs.setProfilePointsCoinsBalance(0);
        // Escrow coins are cleared in preferences here and in the in-memory escrowCoins field below.
        appPrefs.setProfilePointsLifetimeCoins(0);
        appPrefs.setProfilePointsEscrowCoins(0);

        this.coinsBalance = 0;
        this.coinsDelta = 0;
        this.thresholdReached = false;
        this.lifetimeCoins = 0;
        this.escrowCoins = 0;
    }

    /** Returns the user's current coins balance. */
    public int getCoinsBalance() {
        return coinsBalance;
    }

    /** Returns how many coins were added with the last points response. */
    public int getCoinsDelta() {
        return coinsDelta;
    }

    public int getRewardProgress(int rewardCostInKicks) {
        return computePercent(getCoinsBalance(), rewardCostInKicks);
    }

    /** Returns total coins in escrow */
    public int getEscrowCoins() {
        return escrowCoins;
    }

    /**
     * Returns total coins received by the user in his lifetime.
     */
    public int getLifetimeCoins() {
        return lifetimeCoins;
    }

    /**
     * Rounds down by int truncation, so 7 of 20 kicks gives 35 and 19 of 20 gives 95. A balance
     * above the cost caps at 100. A cost of 0 with a balance of 0 gives NaN, which the int cast
     * turns into 0.
     */
    public int computePercent(int kicks, int rewardCostInKicks) {
        if (rewardCostInKicks < kicks) {
            return 100;
        } else {
            return (int) (((double) kicks / (double) rewardCostInKicks) * 100);
        }
    }

    /** Clears the thresholdReached flag. */
    public void clearThreshold() {
        this.thresholdReached = false;
    }

    /** Loads the cached values from the preferences. */
    public void loadFromPreferences(){
        coinsBalance = appPrefs.getProfilePointsCoinsBalance();
        lifetimeCoins = appPrefs.getProfilePointsLifetimeCoins();
        escrowCoins = appPrefs.getProfilePointsEscrowCoins();
    }

    /**
     * @param progress the number to round up
     * @return progress rounded up to the closest number divisible by 5
     */
    public int roundUpToFive(int progress) {
        // Dividing by 5.0 keeps the fraction so ceil can round up: 31 becomes 35, 35 stays 35 and
        // 0 stays 0.
        return ((int) Math.ceil(progress / 5.0)) * 5;
    }

    /**
     * Returns true if the coins delta has reached the threshold.
     */
    public boolean isThresholdReached() {
        return thresholdReached;
    }

    /**
     * Processes a points response and updates the coin balance and delta accordingly
     */
    public void applyPointsResponse(@Nullable CommonPointsResponse pointsResponse) {
        if (pointsResponse == null) {
            return;
        }

        // First check if this is a stale balance update and if so ignore it, if not update the balance in prefs
        if (pointsResponse.coinsBalance != null) {
            // A balance lower than the cached one is treated as stale and dropped, unless the same
            // response reports a negative delta, which marks a real spend. An equal balance is not
            // written again.
            if (coinsBalance < pointsResponse.coinsBalance ||
                    (pointsResponse.coinsDelta != null && pointsResponse.coinsDelta < 0)) {
                coinsBalance = pointsResponse.coinsBalance;
                appPrefs.setProfilePointsCoinsBalance(coinsBalance);
            }
        }
        // update the coins delta that we get from the points response
        if (pointsResponse.coinsDelta != null) {
            // The delta is stored even when the balance update above was dropped as stale.
            coinsDelta = pointsResponse.coinsDelta;
            if (coinsDelta > 0) {
                // only add to lifetime coins if it is a coin increment
                lifetimeCoins += coinsDelta;
                appPrefs.setProfilePointsLifetimeCoins(lifetimeCoins);
            }
        } else {
            // A response with no delta clears the previous delta, so getCoinsDelta reflects only
            // the latest response.
            coinsDelta = 0;
        }
        // The flag is only ever set here, never cleared; it stays true until clearThreshold or
        // reset is called.
        if (coinsDelta >= coinsDeltaThreshold) {
            this.thresholdReached = true;
        }
        // Posted for every non-null response, even when nothing changed.
        notificationCenter.postNotification(PROFILE_POINTS_CHANGED_EVENT);
    }

    /**
     * Processes a profile points response and updates the coin balance, lifetime coins and
     * escrow coins accordingly
     */
    public void applyProfilePointsResponse(ProfilesPointsV2Response profilesPointsResponse) {
        // Unlike applyPointsResponse, this overwrites the balance without a staleness check, and a
        // null response throws NullPointerException.
        if (profilesPointsResponse.coinsBalance != null) {
            coinsBalance = profilesPointsResponse.coinsBalance;
            appPrefs.setProfilePointsCoinsBalance(coinsBalance);
        }
        if (profilesPointsResponse.lifetimeCoins != null) {
            lifetimeCoins = profilesPointsResponse.lifetimeCoins;
            appPrefs.setProfilePointsLifetimeCoins(lifetimeCoins);
        }
        if (profilesPointsResponse.escrowCoins != null) {
            escrowCoins = profilesPointsResponse.escrowCoins;
            appPrefs.setProfilePointsEscrowCoins(escrowCoins);
        }
        notificationCenter.postNotification(PROFILE_POINTS_CHANGED_EVENT);
    }

    // Our dependencies

    public NotificationCenter notificationCenter;

    public AppPreferences appPrefs;

    // The user's coins spendable balance
    public int coinsBalance;

    // The user's coins in escrow
    public int escrowCoins;

    // The user's received lifetime coins
    public int lifetimeCoins;

    // The user's coins delta (change in coins balance)
    public int coinsDelta;

    // Flag indicating that the coin threshold has been reached.
    public boolean thresholdReached;

    public static final String PROFILE_POINTS_CHANGED_EVENT = "ProfilePointsChangedEvent";
}

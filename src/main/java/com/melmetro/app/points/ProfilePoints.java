package com.melmetro.app.points;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse;
import com.melmetro.app.fetchers.api.skapi.ProfilesPointsV2Response;

/**
 * Stores ProfilePoints information.
 * This information is stored  as soon as it is updated,
 * and is retrieved from AppPreferences when load() is called
 */
public class ProfilePoints {
	/**
	 * Deltas of at least 10 coins are flagged for animation.
	 */
	private static final int MIN_COINS_DELTA_TO_ANIMATE = 10;
    public static final String PROFILE_POINTS_CHANGED_NOTIFICATION = "ProfilePointsChangedEvent";

    private int coinsBalance;
	private int coinsDelta;
    private int lifetimeCoins;
    private int escrowCoins;
    private NotificationCenter notificationCenter;
    private boolean shouldAnimateLastCoinsDelta;
    private AppPreferences appPrefs;

	public ProfilePoints(AppPreferences appPrefs, NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
        this.appPrefs = appPrefs;
	}

    /**
     * Resets both the stored and the in-memory values. Only balance, lifetime and escrow are
     * persisted.
     */
    public void clear() {
        // clear saved data
    	appPrefs.setProfilePointsCoinsBalance(0);
    	appPrefs.setProfilePointsLifetimeCoins(0);
    	appPrefs.setProfilePointsEscrowCoins(0);

    	// clear local data
    	this.coinsBalance = 0;
    	this.coinsDelta = 0;
    	this.shouldAnimateLastCoinsDelta = false;
    	this.lifetimeCoins = 0;
    	this.escrowCoins = 0;
    }

    public void updateWithPointsResponse(CommonPointsResponse pointsResponse) {
        // The balance only rises, unless a negative delta accompanies it. With a stored 120, a
        // response of 100 with delta +5 is ignored, but 100 with delta -20 is accepted.
        if (pointsResponse.coinsBalance != null
        		            && (this.coinsBalance < pointsResponse.coinsBalance
        		            	|| (pointsResponse.coinsDelta != null && pointsResponse.coinsDelta < 0))) {
            this.coinsBalance = pointsResponse.coinsBalance;
            appPrefs.setProfilePointsCoinsBalance(this.coinsBalance);
        }
        
        if (pointsResponse.coinsDelta != null) {
        	this.coinsDelta = pointsResponse.coinsDelta;
        	if (this.coinsDelta > 0) {
        		// Lifetime coins accumulate only positive deltas. A delta of 0 or less leaves them
        		// unchanged.
        		this.lifetimeCoins += this.coinsDelta;
        		appPrefs.setProfilePointsLifetimeCoins(this.lifetimeCoins);
        	}
        } else {
        	this.coinsDelta = 0; 
        }

        // Once set, the flag stays true until lastCoinsDeltaAnimated is called. Smaller later
        // deltas do not clear it.
        if (this.coinsDelta >= MIN_COINS_DELTA_TO_ANIMATE) {
        	this.shouldAnimateLastCoinsDelta = true;
        }
        
        notificationCenter.notifyEvent(PROFILE_POINTS_CHANGED_NOTIFICATION);
    }
    
    /**
     * Replaces each field present in the response and skips null fields. The balance here may go
     * down with no delta.
     */
    public void updateWithProfilesPointsResponse(ProfilesPointsV2Response profilesPointsResponse) {
        if (profilesPointsResponse.coinsBalance != null) {
            this.coinsBalance = profilesPointsResponse.coinsBalance;
            appPrefs.setProfilePointsCoinsBalance(this.coinsBalance);
        }
        
        if (profilesPointsResponse.lifetimeCoins != null) {
        	this.lifetimeCoins = profilesPointsResponse.lifetimeCoins;
        	appPrefs.setProfilePointsLifetimeCoins(this.lifetimeCoins);
        }
        
        if (profilesPointsResponse.escrowCoins != null) {
        	this.escrowCoins = profilesPointsResponse.escrowCoins;
        	appPrefs.setProfilePointsEscrowCoins(this.escrowCoins);
        }
        notificationCenter.notifyEvent(PROFILE_POINTS_CHANGED_NOTIFICATION);
    }
    
    /**
     * coinsDelta and the animation flag are not restored. They start at their defaults.
     */
    public void load() {
    	// restore the saved points values
    	this.coinsBalance = appPrefs.getProfilePointsCoinsBalance();
    	this.lifetimeCoins = appPrefs.getProfilePointsLifetimeCoins();
    	this.escrowCoins = appPrefs.getProfilePointsEscrowCoins();
    }

    /** Returns the coins balance.
     * @return The current coins balance for the current profile */
    public int getCoinsBalance() {
        return coinsBalance;
    }

    /** Returns the coin delta.  The coins delta is the most recent change in the coins balance.
     * @return The most recent change in the coins balance */
    public int getCoinsDelta() {
    	return coinsDelta;
    }
    
    public boolean shouldAnimateLastCoinsDelta() {
    	return shouldAnimateLastCoinsDelta;
    }
    
    public void lastCoinsDeltaAnimated() {
    	shouldAnimateLastCoinsDelta = false;
    }
    
    /** Returns the lifetime coins total.
     * @return The total number of lifetime coins for the current profile */
    public int getLifetimeCoins() {
        return lifetimeCoins;
    }

    public int getEscrowCoins() {
    	return escrowCoins;
    }
    
    public int getProgress(int kicks, int rewardCostInKicks) {
    	// Returns a whole percentage, truncated, and capped at 100 once kicks exceed the cost. For
    	// example, 30 of 120 gives 25.
    	return rewardCostInKicks < kicks ? 100 : (int) ((((double) kicks) / rewardCostInKicks) * 100);
    }
    
    public int getCurrentProgress(int rewardCostInKicks) {
    	return getProgress(getCoinsBalance(), rewardCostInKicks);
    }
    
    public int roundProgress(int progress) {
    	// round progress up to the next multiple of 5
    	return (int) Math.ceil(progress / 5.0) * 5; 
    }

    // No points response in the tree carries a level: PointsView shows level 0 with no progress bar.
    private int levelNumber;
    private float levelProgress;

    public int getLevelNumber() {
    	return levelNumber;
    }

    public float getLevelProgress() {
    	return levelProgress;
    }
}

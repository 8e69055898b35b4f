package com.melmetro.app.application;

import android.os.Handler;
import android.os.Looper;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;
import com.melmetro.app.fetchers.image.SKDiskCache;
import com.melmetro.app.util.NotificationCenter;

/**
 * The profile holder under the names that the newer screens use: the same profile, requests and
 * events as {@link ProfileInfo}, which it extends.
 */
public class ProfileInfoManager extends ProfileInfo {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Set while a flow that changes the account is running. */
	private boolean busy;

	public ProfileInfoManager(APIManager apiManager, NotificationCenter notificationCenter,
			SKDiskCache diskCache, UserAccount userAcct, AlertViewFactory alertFactory,
			double density, AppActivityManager appActivityManager, AppPreferences appPrefs) {
		super(apiManager, notificationCenter, diskCache, userAcct, alertFactory, density,
				appActivityManager, appPrefs);
	}

	/** The cached profile, null until the first response or the disk cache fills it. */
	public ProfilesInfoV3Response getProfileInfo() {
		return profile;
	}

	public void requestProfileInfo() {
		refresh();
	}

	/** Selects the reward after delayMs, so that a selection animation can finish first. */
	public void selectReward(final String rewardId, long delayMs) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setSelectedRewardId(rewardId);
			}
		}, delayMs);
	}

	public String getSelectedRewardMallItemId() {
		return getSelectedRewardId();
	}

	/** The cost in kicks of the selected reward's denomination, or null when none is chosen. */
	public Long getSelectedRewardDenomination() {
		return (profile != null) ? profile.selectedRewardDenomination : null;
	}

	/** The kicks the user is saving up for: the cost of the selected reward's denomination. */
	public Long getGoalPoints() {
		return getSelectedRewardDenomination();
	}

	public void setPrivacy(boolean isCrashReportingDisabled, boolean isPromotionalEmailEnabled) {
		setCrashReportingAndPromotionalEmailSubscription(isCrashReportingDisabled, isPromotionalEmailEnabled);
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
}

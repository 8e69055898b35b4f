/*
 * Shows the activity list screen: init gathers shared services, createScreen inflates the list,
 * and an ActivityListAdapter is fed counts from the activity data source, the profile and the
 * redeemed-rewards source. The adapter is built only once a profile exists, either during
 * createScreen or when a profile update notification arrives; until then a rewards count is held
 * in a field. Notifications keep the counts current, and every notification ends in a list refresh
 * once an adapter exists. Tab click handlers log an event, clear a category's activity count once
 * per view and open another screen. onDestroy undoes the registrations and the adapter set up in
 * createScreen.
 */
package com.melmetro.app.updates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.friends.CompletedInvitesScreen;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.kicksActivity.KicksActivityScreen;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.rewards.RedeemedRewardsScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityScreen extends AppScreen implements INotificationObserver {
	
	private RelativeLayout mainView;
	private ListView listView;
	private ProfileInfo profileInfo;
	private NotificationCenter notificationCenter;
	private ActivityListAdapter listAdapter;
	private UserAccount userAccount;
	private ClientFlagsManager flagsManager;
	private ButtonDrawableFactory buttonDrawableFactory;
	private SKLogger logger;
	private RedeemedRewardsDatasource redeemedRewardsDatasource;
	/**
	 * Rewards count read before the adapter exists; setupAdapter hands it to the adapter once it
	 * is built.
	 */
	private String rewardsCount;
	private ActivityDataSource activityDataSource;
	/**
	 * Activity kinds already cleared during the current view; createScreen makes a new list, so a
	 * rebuilt view clears each kind again on its first tap.
	 */
	private ArrayList<Integer> fetchesAlreadyMade;
	
	/**
	 * Only copies shared services; createScreen relies on these being set first, notably
	 * notificationCenter, profileInfo and redeemedRewardsDatasource.
	 */
	@Override
	public void init(ScreenGlobals globals, Map<String, String> arguments) {
		userAccount = globals.userAccount;
		profileInfo = globals.profileInfo;
		notificationCenter = globals.notificationCenter;
		activityDataSource = globals.activityDataSource;
		flagsManager = globals.clientFlagsManager;
		buttonDrawableFactory = globals.buttonDrawableFactory;
		logger = globals.logger;
		redeemedRewardsDatasource = globals.redeemedRewardsDatasource;
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mainView = (RelativeLayout) inflater.inflate(R.layout.activity_screen, container, false);
		fetchesAlreadyMade = new ArrayList<Integer>();
		
		// The click handlers must exist before setupAdapter runs below, because the adapter
		// receives them when it is built.
		allKicksTabClick = new AllKicksTabClick(this);
		invitedFriendsTabClick = new InvitedFriendsTabClick(this);
		kicksBankTabClick = new KicksBankTabClick(this);
		rewardsTabClick = new RewardsTabClick(this);
		
		// These registrations are undone in onDestroy by removeObserver.
		notificationCenter.addObserver(this, "ACTIVITY_DATA_SOURCE_UPDATED_EVENT");
		notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");
		notificationCenter.addObserver(this, "ActivityCountCleared");
		notificationCenter.addObserver(this, "REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT");
		notificationCenter.addObserver(this, "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT");

        this.listView = (ListView) mainView.findViewById(R.id.listview);
        // An adapter left from an earlier view is released so setupAdapter builds a fresh one tied
        // to the newly inflated mainView's context.
        if (listAdapter != null) {
        	listAdapter.destroyAdapter();
        	listAdapter = null;
        }
        // Without a profile the adapter waits for ProfileInfoUpdatedEvent.
        if (profileInfo.profile != null) {
        	setupAdapter();
        }
        setAppScreenTitle(R.string.activity_screen_title);
        // Runs after the adapter step: it writes to the adapter if one was built, otherwise stores
        // the count in rewardsCount for later.
        setRewardsCount();
        
        return mainView;
	}
	
	/**
	 * Builds the adapter at most once per view; later profile updates only refresh it. Requires
	 * profileInfo.profile to be non-null.
	 */
	private void setupAdapter() {
		if (listAdapter == null) {
			this.listAdapter = new ActivityListAdapter(mainView.getContext(), allKicksTabClick,
					invitedFriendsTabClick, kicksBankTabClick, rewardsTabClick, profileInfo.profile.activityCounts, 
					buttonDrawableFactory, flagsManager, userAccount);
			this.listView.setAdapter(listAdapter);
			updateActivityCounts();
			if (rewardsCount != null) {
				listAdapter.setRedeemedRewardsCount(rewardsCount);
			}
		}
	}

	@Override
    public void onScreenDidShow() {
		super.onScreenDidShow();
		activityDataSource.fetchIfStale();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks the shared data source stale before teardown; onScreenDidShow calls fetchIfStale
		// on it.
		activityDataSource.markStale();
		if (listAdapter != null) {
			listAdapter.destroyAdapter();
			listAdapter = null;
		}
		notificationCenter.removeObserver(this);
		mainView = null;
        listView = null;
	}

	/**
	 * No-op until the adapter exists; setupAdapter calls it right after building the adapter so
	 * the first display already has the data source's counts.
	 */
	private void updateActivityCounts() {
		if (listAdapter != null) {
			listAdapter.setAllTimeKicksCount(activityDataSource.getAllTimeKicksCount());
			listAdapter.setInvitedFriendsCount(activityDataSource.getInvitedFriendsCount());
			listAdapter.setPendingPurchaseCount(activityDataSource.getPendingPurchasesCount());
		}
	}
	
	/**
	 * Clears a kind's count on the profile only on the first call per view. Example: tapping the
	 * rewards tab twice calls profileInfo.clearActivityCount(0) once; the second tap only appends
	 * 0 to fetchesAlreadyMade again.
	 */
	public void clearActivityCount(int kind) {
		
		if (!fetchesAlreadyMade.contains(kind)) {
			profileInfo.clearActivityCount(kind);
		} 
		fetchesAlreadyMade.add(kind);
	}

	private void logClickEventWithType(int type) {
		SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
		rec.eventType = type;
		logger.logPersistentEvent(rec);
	}
	
	private void setRewardsCount() {
		if (listAdapter != null) {
			listAdapter.setRedeemedRewardsCount(redeemedRewardsDatasource.getRewardsCountToDisplay());
		} else {
			rewardsCount = redeemedRewardsDatasource.getRewardsCountToDisplay();
		}
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> userData) {
		// Builds the adapter if it is not yet built; an existing adapter is only refreshed by the
		// notifyDataSetChanged below.
		if (eventName == "ProfileInfoUpdatedEvent") {
			setupAdapter();
		} else if (eventName == "ACTIVITY_DATA_SOURCE_UPDATED_EVENT") {
			updateActivityCounts();
		} else if (eventName == "ActivityCountCleared") {
			listAdapter.setUpdated(this.profileInfo.profile.activityCounts);
		} else if (eventName == "REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT") {
			setRewardsCount();
		}
		// Every notification, including REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT which has no
		// branch above, ends in a list refresh once an adapter exists.
		if (listAdapter != null) {
		listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each tab handler holds the screen through a WeakReference, so the listener does not keep the
	 * screen reachable; once the screen is collected a click does nothing.
	 */
	private static class RewardsTabClick implements View.OnClickListener {
		private WeakReference<ActivityScreen> activityScreenRef;
		public RewardsTabClick(ActivityScreen activityScreen) {
			this.activityScreenRef = new WeakReference<ActivityScreen>(activityScreen);
		}
		
		public void onClick(View v) {
			ActivityScreen ref = this.activityScreenRef.get();
			if (ref != null) {
				ref.logClickEventWithType(16002);
				ref.clearActivityCount(0);
				ref.goToScreen(RedeemedRewardsScreen.class, null);
			}
		}
	}
	RewardsTabClick rewardsTabClick = null;
	
	private static class KicksBankTabClick implements View.OnClickListener {
		private WeakReference<ActivityScreen> activityScreenRef;
		public KicksBankTabClick(ActivityScreen activityScreen) {
			this.activityScreenRef = new WeakReference<ActivityScreen>(activityScreen);
		}
		public void onClick(View v) {
			ActivityScreen ref = this.activityScreenRef.get();
			if (ref != null) {
				ref.logClickEventWithType(16004);
				ref.clearActivityCount(2);
				ref.goToScreen(KicksBankScreen.class, null);
			}
		}
	}
	KicksBankTabClick kicksBankTabClick = null;
	
	private static class InvitedFriendsTabClick implements View.OnClickListener {
		private WeakReference<ActivityScreen> ref;
		public InvitedFriendsTabClick(ActivityScreen screen) {
			this.ref = new WeakReference<ActivityScreen>(screen);
		}
		public void onClick(View v) {
			ActivityScreen activityScreen = this.ref.get();
			// Unlike the other tabs, this one also requires a loaded profile before it logs,
			// clears kind 5 and navigates.
			if (activityScreen != null && 
				activityScreen.profileInfo != null &&
				activityScreen.profileInfo.profile != null) {
				
				activityScreen.logClickEventWithType(16007);
				activityScreen.clearActivityCount(5);
				activityScreen.goToScreen(CompletedInvitesScreen.class, null);
			}
		}
	}
	InvitedFriendsTabClick invitedFriendsTabClick = null;
	
	private static class AllKicksTabClick implements View.OnClickListener {
		private WeakReference<ActivityScreen> activityScreenRef;
		public AllKicksTabClick(ActivityScreen activityScreen) {
			this.activityScreenRef = new WeakReference<ActivityScreen>(activityScreen);
		}
		/**
		 * Only navigates; it neither logs an event nor clears an activity count.
		 */
		public void onClick(View v) {
			ActivityScreen activityScreen = this.activityScreenRef.get();
			if (activityScreen != null) {
				activityScreen.goToScreen(KicksActivityScreen.class, null);
			}
		}
	}
	AllKicksTabClick allKicksTabClick = null;
}

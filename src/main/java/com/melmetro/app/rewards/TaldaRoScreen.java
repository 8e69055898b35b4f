/*
 * Builds the reward picker screen and fills its grid from whichever source is ready. If the
 * rewards controller already has data, the cells are filled at once. During first use, a list
 * bundled as raw JSON is read on a background AsyncTask. Otherwise a fetch is started and the
 * screen waits for the reload notifications. Once filled, the adapter's selection starts from the
 * profile's saved reward id. The next button and the back key write the chosen id back to the
 * profile before leaving.
 */
package com.melmetro.app.rewards;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.DenominationV2;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

public class TaldaRoScreen extends AppScreen implements INotificationObserver {

	private ListView listView;
	private TaldaRoAdapter listViewAdapter;
	private RewardsDataController rewardsDataController;
	private ImageManager imageManager;
	private ProgressBar progressBar;
	private FirstUseController firstUseController;
	private SKButton nextButton;
	private UserAccount userAccount;
	private ArrayList<RewardMallElementV2> diskRewards;
	private AlertViewFactory alertFactory;
	private ProfileInfo profileInfo;
	private NotificationCenter notificationCenter;
	/**
	 * Set in onDestroy and checked by the disk-read task, so a read that finishes late does not
	 * fill a destroyed screen.
	 */
	private boolean screenDestroyed;

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		rewardsDataController = screenGlobals.rewardsDataController;
		imageManager = screenGlobals.imageManager;
		firstUseController = screenGlobals.firstUseController;
		userAccount = screenGlobals.userAccount;
		profileInfo = screenGlobals.profileInfo;
		notificationCenter = screenGlobals.notificationCenter;
		alertFactory = screenGlobals.alertFactory;
		
		addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		screenDestroyed = true;
		// The adapter's pending image requests are cancelled and this screen stops receiving
		// notifications.
		listViewAdapter.destroyAdapter();
		notificationCenter.removeObserver(this);
	}
	
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.setAppScreenTitle(R.string.reward_picker_screen_title);
		View mainView = inflater.inflate(R.layout.reward_picker_screen_v3, container, false);
		
		progressBar = (ProgressBar) mainView.findViewById(R.id.reward_picker_progress_bar);
		
		nextButton = (SKButton) mainView.findViewById(R.id.reward_picker_footer_button);
		nextButton.setOnClickListener(new ClickListener(this));
		FrameLayout nextButtonFrame = (FrameLayout) mainView.findViewById(R.id.reward_picker_footer_button_view);
		FrameLayout taldaRoTitle = (FrameLayout) mainView.findViewById(R.id.reward_picker_title_view);
		
		// The footer button and title are shown only during first use. Outside it the screen is
		// left with the back key.
		if(firstUseController.isInFirstUse()) {
			nextButtonFrame.setVisibility(View.VISIBLE);
			taldaRoTitle.setVisibility(View.VISIBLE);
		} else {
			nextButtonFrame.setVisibility(View.GONE);
			taldaRoTitle.setVisibility(View.GONE);
		}
		
		listView = (ListView) mainView.findViewById(R.id.reward_picker_grid);
		View infoFooterText = inflater.inflate(R.layout.reward_picker_footer, listView, false);
		listView.addFooterView(infoFooterText);
		listViewAdapter = new TaldaRoAdapter(getContext(), listView, imageManager, this);
		listView.setAdapter(listViewAdapter);
		
		if(rewardsDataController.isRewardsDataReady()) {
			populateRewardCells();
		} else {
			
			if(firstUseController.isInFirstUse()) {
				// during first use, show the bundled default rewards
				readRewardsDataFromDisk();
			} else {
				// Observers are registered before the fetch starts, so a completion or failure is
				// not missed.
				notificationCenter.addObserver(this, "rewards_reload_completed");
				notificationCenter.addObserver(this, "rewards_reload_failed");
				rewardsDataController.fetchRewardsMallData();
			}
		}
		
		return mainView;
	}
	
	private void populateRewardCells() {
		
		progressBar.setVisibility(View.GONE);
		
		// Only rewards that have a thumbnail URL are listed, in the order of the selectable ids.
		List<RewardMallElementV2> rewards = new ArrayList<RewardMallElementV2>();
		Collection<String> rewardIds = rewardsDataController.getSelectableRewardIds();
		if (rewardIds != null) {
			for(String rewardId : rewardIds) {
				RewardMallElementV2 reward = rewardsDataController.getReward(rewardId);
				// only rewards with a thumbnail image can be shown
				if (reward != null && reward.thumbnailDetails != null) {
					if(reward.thumbnailDetails.thumbnailImageUrl != null) {
						
						// find the cheapest denomination of this reward
						int costInKicks = Integer.MAX_VALUE;
						for(DenominationV2 denomination : reward.denominations) {
							costInKicks = Math.min(denomination.costInKicks, costInKicks);
						}
						// skip rewards without denominations unless they are the selected reward
						if (costInKicks != Integer.MAX_VALUE || reward.rewardMallItemId.equals(profileInfo.getSelectedRewardId())) {
							rewards.add(reward);
						}
					}
				}
			}
		} else { 
			// When the controller has no ids, only first use falls back to the list read from
			// disk. Otherwise the grid is left empty.
			if(firstUseController.isInFirstUse()) {
				rewards = diskRewards;
			}
		}
		listViewAdapter.setRewards(rewards);
		// The selection is set after the list so the saved reward can be moved to the front, and
		// notifyDataSetChanged redraws the rows in that order.
		listViewAdapter.setSelectedRewardId(profileInfo.getSelectedRewardId());
		listViewAdapter.notifyDataSetChanged();
		
		// Selection updates are observed only once the list exists, because setSelectedRewardId
		// reads it.
		notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");
		notificationCenter.addObserver(this, "SelectedRewardIdUpdated");
	}
	
	@Override
	public void onNotification(String notification, HashMap<String, Object> args) {
		if(notification == "ProfileInfoUpdatedEvent" || notification == "SelectedRewardIdUpdated") {
			
			String rewardId = profileInfo.getSelectedRewardId();
			// A null id from the profile leaves the current selection unchanged.
			if(rewardId != null) {
				listViewAdapter.setSelectedRewardId(rewardId);
				listViewAdapter.notifyDataSetChanged();
				listView.invalidate();
			}
		} else if (notification.equals("rewards_reload_completed")) {
			populateRewardCells();
		} else if(notification.equals("rewards_reload_failed")) {
			// A failed reload only shows a generic alert. The progress bar stays and the list
			// stays empty.
			alertFactory.showCustomAlert(getContext().getString(R.string.common_alert_generic)); 
		}
	}

	private static class ClickListener implements View.OnClickListener {
		
		private WeakReference<TaldaRoScreen> taldaRoRef;
		
		public ClickListener(TaldaRoScreen taldaRo) {
			taldaRoRef = new WeakReference<TaldaRoScreen>(taldaRo);
		}
		
		@Override
		public void onClick(View view) {
			if(taldaRoRef.get() != null) {
				taldaRoRef.get().handleNextButtonTap();
			}
		}
	}
	
	private void handleNextButtonTap()
	{
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord(); 
		
		logRecord.action = 26;
		logRecord.element = 63;

		// The id and name are both read from the adapter, which reflects the user's latest tap.
		logRecord.selectedRewardId = listViewAdapter.getSelectedRewardId();
		// Null when the selected id is not among the listed rewards.
		logRecord.selectedRewardName = listViewAdapter.getSelectedRewardName();

		eventLogger.detectedEvent(logRecord);
		
		// save the selected reward id for persistence before navigating away. 
		profileInfo.setSelectedRewardId(listViewAdapter.getSelectedRewardId());
		
		if(firstUseController.isInFirstUse()) {
			// The button is disabled while moving to the next first-use screen and enabled again
			// when gotoNextScreen returns false, which stops repeated taps during the transition.
			nextButton.setEnabled(false);
			boolean showDialog = firstUseController.gotoNextScreen();
			if(!showDialog) {
				nextButton.setEnabled(true);
			}
		} else {
			popScreen();
		}
	}
	
	private static class ReadRewardsDataFromDiskTask extends AsyncTask<Object, Void, ArrayList<RewardMallElementV2>> {

		private Resources resources;
		private WeakReference<TaldaRoScreen> screenWeakReference;
		private int country;
		
		public ReadRewardsDataFromDiskTask(Resources resources, TaldaRoScreen screen, int country) {
			this.resources = resources;
			this.screenWeakReference = new WeakReference<TaldaRoScreen>(screen);
			this.country = country;
		}

		@Override
		protected ArrayList<RewardMallElementV2>  doInBackground(Object[] params) {
			
			ArrayList<RewardMallElementV2> rewards = new ArrayList<RewardMallElementV2>();
			
			StringBuilder rewardsStringBuilder = new StringBuilder();
			try {
				InputStream inputStream;
				
				// German default rewards
				if(country == 58) {
					inputStream = resources.openRawResource(R.raw.reward_picker_default_rewards_de);
				} else {
					inputStream = resources.openRawResource(R.raw.reward_picker_default_rewards);
				}
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while((line = reader.readLine()) != null)
				{
					rewardsStringBuilder.append(line);
				}
				inputStream.close();
				
				JSONArray rewardsJsonArray = new JSONArray(rewardsStringBuilder.toString());

				for(int i = 0; i < rewardsJsonArray.length(); i++) {
					
					JSONObject rewardJson = rewardsJsonArray.getJSONObject(i);
					RewardMallElementV2 reward = new RewardMallElementV2();
					reward.populateUsingJSONObject(rewardJson);
					rewards.add(reward);
				}
			} catch (IOException e) {
				rewards = null;
			} catch (JSONException e) {
				rewards = null;
			}
			return rewards;
		}
		
		@Override
		protected void onPostExecute(ArrayList<RewardMallElementV2> rewards) {
			// The weak reference and the destroyed flag both guard against a screen that was
			// closed while the file was being read.
			if(screenWeakReference.get() != null && !screenWeakReference.get().screenDestroyed) {
				screenWeakReference.get().diskRewards = rewards;
				screenWeakReference.get().populateRewardCells();
			}
		}
	}
	
	private void readRewardsDataFromDisk() {
		// The account's country is passed in so the task can choose which bundled file to open.
		ReadRewardsDataFromDiskTask readRewardsMallDataFromDiskTask = new ReadRewardsDataFromDiskTask(getResources(), this, userAccount.getCountry());
		this.executeTask(readRewardsMallDataFromDiskTask);
	}
	
    private void executeTask(ReadRewardsDataFromDiskTask task) {
        
        // Runs the task on the shared thread pool instead of the serial executor used by execute,
        // so it is not queued behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @Override
	public BackPressedState onBackPressed()
    {
    	BackPressedState backPressedState;
    	// During first use the back key goes to the activity and does not save the selection.
    	// Otherwise a non-null selection is saved before the normal back handling.
    	if(firstUseController.isInFirstUse()) {
    		backPressedState = BackPressedState.PERFORM_ACTIVITY_BACK;
    	} else {
    		// save the selected reward id for persistence before navigating away. 
    		if(listViewAdapter.getSelectedRewardId() != null) {
    			profileInfo.setSelectedRewardId(listViewAdapter.getSelectedRewardId());
    		}
    		backPressedState = super.onBackPressed();
    	}
    	return backPressedState;
    }
}

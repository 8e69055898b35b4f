/*
 * Shows the rewards mall as a scrolling list backed by RewardsMallListAdapter. init copies shared
 * services from ScreenGlobals, and createScreen later uses them to build the adapter. createScreen
 * registers for two reward-reload notifications, then either fills the list at once or asks
 * RewardsDataController to fetch, with onNotification finishing the job. Scroll callbacks pause
 * the adapter's auto-scroll whenever the first row leaves view. The options menu opens
 * RedeemedRewardsScreen and is enabled only when the profile reports at least one reward.
 */
package com.melmetro.app.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.ViewBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Main screen for features related to selecting rewards to save/redeem.
 * 
 */
public class RewardsMallScreen extends AppScreen implements AbsListView.OnScrollListener, INotificationObserver {

    /**
     * Root of the inflated rewards_mall_v2 layout, set in createScreen.
     */
    View mainView;
    ListView rewardListView;
    private RewardsMallListAdapter rewardsMallListAdapter;
	private RewardsDataController rewardsDataController;
	private ImageManager imageManager;
	private AppPreferences appPrefs;
	private ViewBuilder viewBuilder;
	private ClientFlagsManager clientFlagsManager;
	private ProfilePoints profilePoints;
    private NotificationCenter notificationCenter;
    private AlertViewFactory alertFactory;
    private ProfileInfo profileInfo;
			
	@Override
	public void onScreenDidShow() {
		// The adapter exists only after createScreen has run, so a show event before that does
		// nothing.
		if (rewardsMallListAdapter != null) {
			rewardsMallListAdapter.notifyDataSetChanged();
			rewardsMallListAdapter.setDetailsLoading(false);
		}
	}
	
	@Override
	public void onScreenDidHide() {
		if (this.rewardListView != null) {
			// Detaches image bitmaps held by the list rows while the screen is hidden.
			ImagePruner.detachImageBitmaps(this.rewardListView);
		}
	}

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		// init must run before createScreen, which hands these services to the adapter and calls
		// rewardsDataController and notificationCenter.
		rewardsDataController = screenGlobals.rewardsDataController;
		imageManager = screenGlobals.imageManager;
		profileInfo = screenGlobals.profileInfo;
		appPrefs = screenGlobals.appPrefs;
		viewBuilder = screenGlobals.viewBuilder;
		clientFlagsManager = screenGlobals.clientFlagsManager;
		profilePoints = screenGlobals.profilePoints;
		notificationCenter = screenGlobals.notificationCenter;
        alertFactory = screenGlobals.alertFactory;
        // Adds the dynamic-content-shown constraint to the screen transition performance logging.
        addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
	}


	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			    		    mainView = inflater.inflate(R.layout.rewards_mall_v2, container, false);
			    		    rewardListView = (ListView) mainView.findViewById(R.id.reward_list);
			    		    rewardsMallListAdapter =  new RewardsMallListAdapter(getContext(), rewardListView, this, rewardsDataController, imageManager, appPrefs,
											viewBuilder, clientFlagsManager, profilePoints);
			    		    rewardListView.setAdapter(rewardsMallListAdapter);
			    		    rewardListView.setOnScrollListener(this);
                            // Observers are added before fetchRewardsMallData is called, so a
                            // reload notification it posts, even right away, still reaches
                            // onNotification.
                            notificationCenter.addObserver(this, "rewards_reload_completed");
                            notificationCenter.addObserver(this, "rewards_reload_failed");
                            
                            // With data already loaded the list is filled now; otherwise the
                            // fetch's rewards_reload_completed notification leads to displayMall
                            // later.
                            if(rewardsDataController.isRewardsDataReady()){
                                displayMall();
                            }
			    		    else {
                                rewardsDataController.fetchRewardsMallData();
			    		    }
			    		    setAppScreenTitle(R.string.rewards_mall_screen_title);
			    		    
			    		    // the redeemed rewards menu is only offered when the user has rewards
			    		    setHasOptionsMenu((profileInfo != null) && (profileInfo.profile != null) && (profileInfo.profile.numberOfRewards != null) && (profileInfo.profile.numberOfRewards.intValue() > 0));		    		    
		return mainView;
	}
	
	@Override
	public void onDestroy() {
		// The adapter is destroyed and cleared once, so later code here and the null checks
		// elsewhere see it as gone.
		if (this.rewardsMallListAdapter != null) {
			this.rewardsMallListAdapter.destroyAdapter();
			this.rewardsMallListAdapter = null;
		}
        // Removing the observer stops reload notifications from calling displayMall after the
        // adapter has been cleared.
        this.notificationCenter.removeObserver(this);

		this.rewardListView.setAdapter(null);
		this.rewardListView = null;

		super.onDestroy();
	}

    /**
     * Reached from createScreen when data is ready, or from onNotification after a reload; the
     * adapter pulls the latest data before it redraws.
     */
    public void displayMall() {
        this.rewardListView.setVisibility(View.VISIBLE);
        this.rewardsMallListAdapter.updateData();
        this.rewardsMallListAdapter.notifyDataSetChanged();        
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> eventData) {
        // A failed reload shows an alert only when the event data holds a DataResponse under
        // rewards_data_response_arg; otherwise it is ignored.
        if (eventName == "rewards_reload_completed") {            
            displayMall(); 
        } else if (eventName == "rewards_reload_failed") {
            if(eventData != null) {
                DataResponse resp = (DataResponse) eventData.get("rewards_data_response_arg");
                if(resp != null) {
                    this.alertFactory.showResponseErrorAlert(resp);
                }                
            }
        }
    }

    // OnScrollListener===============================================================

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Auto-scroll runs only while row 0 is at least partly visible; for example,
        // firstVisibleItem 2 pauses it, and scrolling back to 0 resumes it.
        if (firstVisibleItem == 0) {
            this.rewardsMallListAdapter.resumeAutoScroll();
        } else {
            this.rewardsMallListAdapter.pauseAutoScroll();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }
    
  //  options menu===============================================================
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        
        // Inflate the menu  
		menuInflater.inflate(R.menu.rewards_mall_screen_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        // The redeemed-rewards item opens its screen in the current activity and returns true to
        // consume the event; any other item goes to the superclass.
        if (item.getItemId() == R.id.action_redeemed_rewards) {
        	goToScreenInCurrentActivity(RedeemedRewardsScreen.class, null);
        	ret = true;
        } 
        else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}

/*
 * Shows reward mall elements in a grid backed by RewardGridAdapter. The elements come from one of
 * two sources: a non-empty list passed in ScreenArgs, which is filtered by the passed element id,
 * or a background RewardListMallRequest whose completion hands the adapter the whole list through
 * setDataAndShowParents. Taps are dispatched on the element's type to a nested mall screen, an
 * e-mail chooser, a web view or the details screen. listState and elementId are shared between
 * onCreateScreen, completedResponse and saveInstanceState, and nested screens receive the full
 * list so they never refetch. The observer registration and pending request made during creation
 * are undone in onDestroy.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.adapter.RewardGridAdapter;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RewardsMallScreen displays a list of rewards mall elements.
 * If the element is a parent (meant to be a holder of sub-elements) the onItemClick
 * will cause a new instance of this screen to get pushed onto the screen stack
 * and render that parent's children.  Other elements open a suggestion e-mail,
 * a webview or the item detail screen.
 * 
 * N.B. If there exist elements already, an update to these use the retrieved elements.
 * 		If no elements exist, a server request is made.
 */
public class RewardsMallScreen extends BaseScreen implements IAPICallback, INotificationObserver {

	/**
	 * Set in onCreateScreen; the click listener needs it for string resources and for starting
	 * intents, so taps before creation would fail.
	 */
	private Activity activity;

	GridView rewardMallGrid;
	ProgressBar progressBar;
	View mainView;
	private RewardGridAdapter rewardGridAdapter;
	private StackScreen parentStack;

	private SKLogger logger;
	private APIManager apiManager;
	private AlertViewFactory alertFactory;
	private NotificationCenter notificationCenter;
	SKAPI.RewardListMallRequest rewardMallListRequest;

	public RewardsMallScreen() { }

	/**
	 * Injected dependency; onCreateScreen only fills in dependencies that are still null from the
	 * application object.
	 */
	public RewardsMallScreen( APIManager apiMgr ) {
		this.apiManager = apiMgr;
	}
	
	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			SKAPI.RewardMallElement row = (SKAPI.RewardMallElement) rewardGridAdapter.getItem(position);			
			// Hands the child screen the complete list plus the tapped element's id, so the child
			// takes the ScreenArgs branch in onCreateScreen instead of fetching.
			if (row.type == 2) {
				logRewardTapped(row);
				ScreenArgs args = new ScreenArgs();
				args.allRewards = rewardGridAdapter.getData();
				args.elementId = row.elementId;
				// With no StackScreen ancestor, the tap is logged but nothing is pushed.
				if ( parentStack != null ) {
					parentStack.pushScreen(RewardsMallScreen.class, args);
				}
			} else if (row.type == 4) {
				logger.onEvent("Reward|SuggestACauseTapped");
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				String[] mailto = {activity.getString(R.string.reward_email)};
				sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
				String subject = activity.getString(R.string.reward_subject);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				DeviceInfo devInfo = ((SKApp)activity.getApplication()).deviceInfo;
				// The mail body is the resource text, one space, then the device id.
				StringBuilder body = new StringBuilder(activity.getString(R.string.reward_body_text));
				body.append(" ");
				body.append(devInfo.getDeviceId());
				sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
				// The e-mail MIME type makes the chooser offer mail-handling apps.
				sendIntent.setType("message/rfc822");
				String title = activity.getString(R.string.reward_chooser_title);
				activity.startActivity(Intent.createChooser(sendIntent, title));
			} else if (row.type == 6) {
				logRewardTapped(row);
				WebViewActivity.handleWebView(row.webviewRewardMallElementDetails.webviewData, activity);
			} else if (row.type != 5) {
				 logRewardTapped(row);
				 if ( parentStack != null ) {
					 parentStack.pushScreen(RewardsDetailsScreen.class, row);
				 }
			}
		}
	};
	
	/**
	 * The full element list, not the filtered view; it is null until ScreenArgs supply it or a
	 * fetch succeeds, and it is what saveInstanceState hands back.
	 */
	ArrayList<SKAPI.RewardMallElement> listState;
	
	/**
	 * Null on the root screen, which was filled from a fetch.
	 */
	String elementId;
	
	@Override
	@SuppressWarnings("unchecked")
	public void onCreateScreen(Activity activity,  Bundle savedInstanceState, ViewGroup parentView, Object screenArgs) {
		mainView = LayoutInflater.from(activity).inflate(R.layout.reward_mall_screen, parentView, false);
		
		rewardMallGrid = (GridView)mainView.findViewById(R.id.reward_mall_gridview);
		progressBar = (ProgressBar) mainView.findViewById(R.id.reward_progress);
		
		this.activity = activity;
		// Null when this screen is not nested in a StackScreen, which makes tap navigation a
		// no-op.
		parentStack = (StackScreen) findAncestorScreenOfClass( StackScreen.class );
		SKApp application = (SKApp)activity.getApplication();

		//initialize all member variables using global dependencies when not
		// set via constructor
		if ( logger == null ) {
			logger = application.logger;
		}
		if ( apiManager == null ) {
			apiManager = application.apiManager;
		}
		if( alertFactory == null ){
			alertFactory = application.alertFactory;
		}
		if( notificationCenter == null ){
			notificationCenter = application.notificationCenter;
		}

		// Must be paired with removeObserver in onDestroy.
		notificationCenter.addObserver(this, ProfilePoints.PROFILE_POINTS_CHANGED_NOTIFICATION);

		rewardGridAdapter = new RewardGridAdapter(activity,application.textStyleConfigurator, rewardMallGrid, application.imageManager, application.profilePoints);
		rewardMallGrid.setAdapter(rewardGridAdapter);
			
		rewardMallGrid.setOnItemClickListener(listClickListener);

		//if screen args exist, use them
		if(    (screenArgs != null) 
			&& (((ScreenArgs)screenArgs).allRewards != null) 
			&& (((ScreenArgs)screenArgs).allRewards.size() > 0) ) {
			progressBar.setVisibility(View.GONE);
			rewardMallGrid.setVisibility(View.VISIBLE);
			listState = ((ScreenArgs)screenArgs).allRewards;
			elementId = ((ScreenArgs)screenArgs).elementId;
			rewardGridAdapter.setData(listState);
			rewardGridAdapter.filterRewards(elementId);
		} else {
			// The progress bar stays visible on this path until completedResponse hides it.
			refreshMallData();
		}
	}
	
	private void refreshMallData() {
		// Kept in a field so completedResponse can match the reply by identity and onDestroy can
		// cancel it.
		rewardMallListRequest = new SKAPI.RewardListMallRequest();
		rewardMallListRequest.version = 1;
		apiManager.fetchInBackground(rewardMallListRequest, this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rewardMallListRequest  != null) {
			apiManager.cancel(rewardMallListRequest, this);
		}
		rewardMallListRequest = null;
		rewardGridAdapter.destroyAdapter();
		notificationCenter.removeObserver(this);
	}
	
	@Override
	public View getView() {
		return mainView;
	}

    @Override
    public void releaseImageData() {
        if ((rewardMallGrid != null) && (rewardGridAdapter != null)) {
        	// Cleared before pruning so the adapter does not reload images; refreshImageData sets
        	// it back and redraws.
        	rewardGridAdapter.setImages = false ;
            ImagePruner.releaseImages(rewardMallGrid);
        }
    }

    @Override
    public void refreshImageData() {
        if (rewardGridAdapter != null) {
        	rewardGridAdapter.setImages = true ;
            rewardGridAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Replies to any other request object are ignored.
		if(request == rewardMallListRequest) {
			progressBar.setVisibility(View.GONE);
			rewardMallGrid.setVisibility(View.VISIBLE);
			
			// A successful reply with null data leaves the grid showing whatever the adapter
			// already held.
			if(response.success) {
			if (response.responseData != null) {
			     listState = ((SKAPI.RewardListMallResponse)response.responseData).elements;
			     rewardGridAdapter.setDataAndShowParents(((SKAPI.RewardListMallResponse)response.responseData).elements);
			   }
			} else {
				alertFactory.showResponseErrorAlert(response);
			}
			// Cleared so onDestroy does not cancel a request that has already finished.
			rewardMallListRequest = null;
		}
	}


	/**
	 * Carries the list and element id both between stacked screens and through saved state.
	 */
	public static class ScreenArgs {
		ArrayList<SKAPI.RewardMallElement> allRewards;
		String elementId;
	}

	@Override
	public Object saveInstanceState() {
		ScreenArgs args = new ScreenArgs();
		args.allRewards = listState;
		args.elementId = elementId;
		return args;
	}
	
	private void logRewardTapped(SKAPI.RewardMallElement reward) {
		if (reward != null) {
			HashMap<String, String> eventArgs = new HashMap<String, String>();	
			// An element without an id is logged as "Unknown"; a null element logs nothing.
			eventArgs.put("RewardId",reward.elementId!=null ? reward.elementId : "Unknown");
			logger.onEvent("Reward|Tapped", eventArgs);
		}
	}
	
	@Override
	public void onNotification(String name, HashMap<String, Object> args) {
		super.onNotification(name, args);

		if(name == ProfilePoints.PROFILE_POINTS_CHANGED_NOTIFICATION) {
			// Redraws the visible rows so they reflect the new points total without refetching.
			rewardGridAdapter.notifyDataSetChanged();
		}
		
	}
}

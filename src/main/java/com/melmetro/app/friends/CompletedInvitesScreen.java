package com.melmetro.app.friends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;

/**
 * Screen that displays a list of completed invites that the user has sent out.
 * Sets up the View that is going to show all of the information
 * 
 */
public class CompletedInvitesScreen extends AppScreen
                                    implements IAPICallback {

	private CompletedInvitesAdapter completedInvitesAdapter;
	private SKAPI.GetCompletedInvitesRequest getCompletedInvitesRequest;
	private ImageManager imageManager;
	private AlertViewFactory alertFactory;
	private View emptyInviteView;
	private ListView inviteList;
	private RelativeLayout inviteHeader;
	private RelativeLayout mainView;
	private APIManager apiManager;
	
    /**
     * Sets up the ImageManager, APIManager and AlertViewFactory
     */
	@Override
	public void init(ScreenGlobals globals, Map<String, String> params) {
		// These globals must be set before createScreen runs, because createScreen uses apiManager
		// straight away.
		imageManager = globals.imageManager;
		apiManager = globals.apiManager;
		alertFactory = globals.alertFactory;
	}

	/* Creates the screen info, lists, and appropriate views
     * Sends the GetCompletedInvites Request to the APIManager for completed invite data to display
     */
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setAppScreenTitle(R.string.completed_invites_screen_title);
		mainView = (RelativeLayout) inflater.inflate(
				R.layout.completed_invite_screen, container, false);
		
		getCompletedInvitesRequest = new SKAPI.GetCompletedInvitesRequest();
		// The fetch starts before the list and empty views are looked up. The reply arrives later
		// through completedResponse, which relies on those views.
		apiManager.fetch(getCompletedInvitesRequest, this);
		inviteList = (ListView) mainView.findViewById(R.id.invite_list);
		emptyInviteView = mainView.findViewById(R.id.empty_invite_list);
		inviteHeader = (RelativeLayout) mainView.findViewById(R.id.invite_header);
		
		return mainView;
	}

	private void stopProgressSpinner() {
		mainView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
	}
	
	/*
	 * For preventing memory leaks, we null everything out here. Some
	 * of these are only added for safety, but there is currently no harm.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The outstanding request is cancelled so completedResponse cannot run against the nulled
		// mainView.
		apiManager.cancel(getCompletedInvitesRequest, this);
		mainView = null;
		imageManager = null;
	}
	
	/**
	 * Partial responses are ignored; everything is handled in completedResponse.
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	
	/*
	 * This is called when the API returns with the particular GetCompletedInvite response
	 * It sets up all the particular views on the screen.
	 * The view containing all the views will be the adapter populated list.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Handle errors
		if (!response.success || response.responseData == null) {
			// A failure from any request shows the error alert. The request is dropped so the
			// success branch can no longer match it.
			alertFactory.showResponseErrorAlert(response);
			getCompletedInvitesRequest = null;
		} else if(request == getCompletedInvitesRequest && response.success
				&& response.responseData != null) {
			// When the response is successful and contains the data, populate the
			// view with the completed invites info
			SKAPI.GetCompletedInvitesResponse response_data = (SKAPI.GetCompletedInvitesResponse)response.responseData;
			// The success branch only accepts the current request, so a reply for some other
			// request is ignored here.
			completedInvitesAdapter = new CompletedInvitesAdapter(mainView.getContext(),
					response_data.completedInvites, imageManager, inviteList);
			inviteList.setAdapter(completedInvitesAdapter);
			// For an empty result the empty view is shown and the header stays hidden; otherwise
			// the header is shown.
			if(response_data.completedInvites.isEmpty()) {
				inviteList.setEmptyView(emptyInviteView);
				emptyInviteView.setVisibility(View.VISIBLE);
			} else {
				inviteHeader.setVisibility(View.VISIBLE);
			}
		}
		
		// The spinner is stopped on both the failure and the success path.
		stopProgressSpinner();
	}


}

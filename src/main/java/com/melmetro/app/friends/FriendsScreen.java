/*
 * Builds the Friends screen: one list that shows friend tiles returned by the server, followed by
 * device contacts recommended from the local contacts database, with an invite action on each
 * recommended contact. createScreen sets up the list adapter and its listeners and starts the
 * friend-tile fetch. completedResponse stores the invite links, filter type and header from the
 * response, then asks the contacts database for a recommendation cursor. onNotification takes that
 * cursor and rebuilds the tiles. Invites are recorded through tracked API requests, and onDestroy
 * cancels whatever is still pending; init must run before createScreen because every step uses the
 * services it copies.
 */
package com.melmetro.app.friends;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.contacts.SKContactsDatabase;
import com.melmetro.app.contacts.SKContactsDatabaseUtils;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord;
import com.melmetro.app.fetchers.api.SKAPI.DeviceContact;
import com.melmetro.app.fetchers.api.SKAPI.FriendTile;
import com.melmetro.app.fetchers.api.SKAPI.FriendTileRequest;
import com.melmetro.app.fetchers.api.SKAPI.FriendTileResponse;
import com.melmetro.app.fetchers.api.SKAPI.InviteHeader;
import com.melmetro.app.fetchers.api.SKAPI.KickbacksHeader;
import com.melmetro.app.fetchers.api.SKAPI.RecordAndSendInvitesRequest;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts both as the API callback for its own requests and as the observer for the
 * recommendation-cursor notification, so both data sources converge on updateTiles.
 */
public class FriendsScreen extends AppScreen
    implements IAPICallback, INotificationObserver {
	
	// services:
	private URLDispatcherFactory urlDispatcher;
	/**
	 * Services are copied from ScreenGlobals in init; apiManager, urlDispatcher, imageManager and
	 * logger are set back to null in onDestroy.
	 */
	private APIManager apiManager;
	private ImageManager imageManager;
	private ButtonDrawableFactory buttonDrawableFactory;
	private SKLogger logger;
	private AlertViewFactory alertFactory;
	private NotificationCenter notificationCenter;
	private SKContactsDatabase skContactsDatabase;
	
	// state:
	private Cursor recommendedCursor;
	/**
	 * Taken from the response's friendsNeeded and passed as the row limit to the recommendation
	 * cursor task.
	 */
	private int maxFriendsToRecommend = 0;
	/**
	 * Stays null until a successful friend-tile response; updateTiles treats null as no server
	 * friends.
	 */
	private ArrayList<FriendTile> friends = null;
	/**
	 * Selects which contact types to recommend: 1 gives email and phone, 2 email only, 3 phone
	 * only; set to 3 when the response omits it.
	 */
	private int filterByType;
	/**
	 * Base URL for a single invite; inviteFriend appends "&to=" plus the contact's phone number or
	 * email.
	 */
	private String singleInviteLink = "";
	/**
	 * Copied into every RecordAndSendInvitesRequest this screen sends.
	 */
	private Integer locationSource;
	/**
	 * Invite requests still in flight; each is removed in completedResponse and any left are
	 * cancelled in onDestroy.
	 */
	private ArrayList<RecordAndSendInvitesRequest> requests = new ArrayList<RecordAndSendInvitesRequest>();
	/**
	 * Kept so completedResponse can tell the friend-tile reply apart by identity; reset to null
	 * once a response has been handled.
	 */
	private FriendTileRequest getFriendsRequest;
	
	// views:
	private RelativeLayout mainView;
	/**
	 * Its adapter is always the FriendTilesAdapter set in createScreen; later methods cast
	 * getAdapter() to that type.
	 */
	private ListView listView;
	
	// links
	private String contactPickerLink;
	/**
	 * Filled from whichever header the response carries; both WebViewClickListener instances
	 * dispatch this same link.
	 */
	private String inviteLink;
	
	// ================================================================================
	// region - app screen methods/overrides
	// --------------------------------------------------------------------------------
	
	@Override
	public void init(ScreenGlobals globals, Map<String,String> urlStateParams) {
		// Only copies references; no view or request exists yet.
		this.imageManager = globals.imageManager;
		this.urlDispatcher = globals.urlDispatcherFactory;
		this.apiManager = globals.apiManager;
		this.logger = globals.logger;
		this.buttonDrawableFactory = globals.buttonDrawableFactory;
		this.alertFactory = globals.alertFactory;
		this.notificationCenter = globals.notificationCenter;
		this.skContactsDatabase = globals.skContactsDatabase;
	}
	
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setAppScreenTitle(R.string.friends_screen_title);
    	mainView = (RelativeLayout)inflater.inflate(R.layout.friend_screen, container, false);

    	listView = (ListView)mainView.findViewById(R.id.listview);
    	
        // The two touch listeners differ only in the event type they log (14005 for kickbacks,
        // 14004 for details); both open inviteLink.
        WebViewClickListener kickbacksClickListener = new WebViewClickListener(new WeakReference<FriendsScreen>(this),
        		14005);
        WebViewClickListener detailsClickListener = new WebViewClickListener(new WeakReference<FriendsScreen>(this),
        		14004);
    	// Every listener gets a weak reference, so views held by the adapter do not keep the
    	// screen reachable after it is gone.
    	FriendTilesAdapter adapter = new FriendTilesAdapter(mainView.getContext(), imageManager, listView,
    									new FriendsScreen.ContactPickerClickListener(new WeakReference<FriendsScreen>(this)),
    									kickbacksClickListener,
    									detailsClickListener,
    									new WeakReference<FriendsScreen>(this),
    									buttonDrawableFactory, logger);

		// The adapter is in place before the fetch starts, because completedResponse and
		// updateTiles cast listView.getAdapter().
		listView.setAdapter(adapter);
    	logFriendsScreenOpened();
    	
		// Kept in a field so completedResponse can compare identities and onDestroy can cancel it.
		getFriendsRequest = new FriendTileRequest();
		apiManager.fetch(getFriendsRequest, this);

    	return mainView;
	}
	
	/**
	 * Persists event 14000 each time the screen view is created.
	 */
	private void logFriendsScreenOpened() {
        ClientLogRecord logRecord = new ClientLogRecord();
        logRecord.eventType = 14000;
        logger.logPersistentEvent(logRecord);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mainView = null;
		
		// Cancelling pending requests stops callbacks from reaching a screen whose views and
		// services are being cleared.
		if (getFriendsRequest != null) {
			apiManager.cancel(getFriendsRequest, this);
		}
		if (requests != null && requests.size() > 0) {
			for (RecordAndSendInvitesRequest request : requests) {
				apiManager.cancel(request, this);
			}
		}
		getFriendsRequest = null;
		// The recommendation task is cancelled before the cursor is closed, so no new cursor is
		// delivered after cleanup.
		skContactsDatabase.cancelGetRecommendationCursorTask();
		if (recommendedCursor != null) {
			recommendedCursor.close();
			recommendedCursor = null;
		}
		
		// Without this the notification center would keep calling onNotification with new cursors.
		notificationCenter.removeObserver(this);
		this.apiManager = null;
		this.urlDispatcher = null;
		this.imageManager = null;
		this.logger = null;
		this.friends = null;
	}
	
	// end region - app screen methods/overrides
	// ================================================================================ 

	
	// ================================================================================
	// region - api methods/overrides
	// --------------------------------------------------------------------------------

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		
	}
	
	/**
	 * Handles replies to both the friend-tile request and the invite requests; the branch is
	 * chosen by request identity.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// remove request from list - regardless of success/failure
		if (requests.contains(request)) {
			// Removal happens before the success check, so a failed invite does not stay in the
			// pending list.
			requests.remove(request);
		}
		
		// On failure the spinner is hidden and an error alert is shown instead of populating the
		// list.
		if (!response.success || response.responseData == null) {
			stopProgressSpinner();
			alertFactory.showResponseErrorAlert(response);
			getFriendsRequest = null;
		}
		else if (request == getFriendsRequest) {
			if (response.success && response.responseData != null) {
				FriendTileResponse friendsResponse = (FriendTileResponse)response.responseData;
				singleInviteLink = friendsResponse.recFriendInviteLink;
				locationSource = friendsResponse.friendTileLocationSource;
				if (friendsResponse.filterType != null)
					filterByType = friendsResponse.filterType;
				else
					filterByType = 3;
				maxFriendsToRecommend = friendsResponse.friendsNeeded;
				friends = friendsResponse.friends;
				
				// With no header in the response, headerType stays -1 and the adapter gets empty
				// texts and zero kickbacks.
				int headerType = -1;
				int kickbacks = 0;
				String headerText = "";
				String buttonText = "";
				String detailsText = "";
				if (friendsResponse.inviteHeader != null) {
					// inviteHeader is checked first, so it wins when both headers are present;
					// only it supplies button and details texts.
					headerType = R.layout.friends_screen_header;
					InviteHeader headerVals = friendsResponse.inviteHeader;
					contactPickerLink = headerVals.contactPickerLink;
					inviteLink = headerVals.invitesLink;
					headerText = headerVals.headerText;
					buttonText = headerVals.buttonText;
					detailsText = headerVals.detailsText;
				}
				else if (friendsResponse.kickbacksHeader != null) {
					headerType = R.layout.friends_screen_header_invited;
					KickbacksHeader headerVals = friendsResponse.kickbacksHeader;
					contactPickerLink = headerVals.contactPickerLink;
					inviteLink = headerVals.invitesLink;
					headerText = headerVals.headerText;
					kickbacks = headerVals.totalKickbacks;
				}

				FriendTilesAdapter adapter = (FriendTilesAdapter)listView.getAdapter();
				// Header values are handed to the adapter before updateTiles triggers the redraw.
				adapter.setHeaderInfo(headerType, headerText, kickbacks, buttonText, detailsText);

				// combine friends and "recommended" list and set on listview
				updateTiles();
				
				stopProgressSpinner();
				
				// choose which contact types (1 = email, 0 = phone) to recommend
				ArrayList<String> contactTypeFilter = new ArrayList<String>();
				// Worked values: filterByType 1 gives ["1","0"], 2 gives ["1"], 3 gives ["0"]; any
				// other value leaves the list empty.
				if (filterByType == 2 || filterByType == 1) {
					contactTypeFilter.add(Integer.toString(1));
				}
				if (filterByType == 3 || filterByType == 1) {
					contactTypeFilter.add(Integer.toString(0));
				}
				// The observer is registered before the task starts, so the task's
				// FetchRecommendedCursorEvent reaches onNotification.
				this.notificationCenter.addObserver(this, "FetchRecommendedCursorEvent");
				this.skContactsDatabase.runGetRecommendationCursorTask(contactTypeFilter, false, maxFriendsToRecommend);
				
				// clear out the current request
				getFriendsRequest = null;
			}
		}
	}
	
	/**
	 * Rebuilds the whole tile list on each call: server friends first, then one tile per cursor
	 * row; called after the friend response and after each new cursor, so either source may still
	 * be missing.
	 */
	private void updateTiles() {
		ArrayList<FriendTileData> tiles = new ArrayList<FriendTileData>();
		if (friends != null) {
			for (FriendTile friend : friends) {
				FriendTileData data = new FriendTileData(friend);
				tiles.add(data);
			}
		}
		
		if (recommendedCursor != null) {
			// Rewinds the cursor because an earlier call may have left it at the end.
			recommendedCursor.moveToFirst();
			int cursorSize = recommendedCursor.getCount();
			// The guard is needed because the do-while reads the current row before checking
			// moveToNext; an empty cursor would otherwise be read.
			if (cursorSize > 0) {
				do {
					String displayName = SKContactsDatabaseUtils.getDisplayName(recommendedCursor);
					String data = SKContactsDatabaseUtils.getContactData(recommendedCursor);
					Integer contactType = SKContactsDatabaseUtils.getContactType(recommendedCursor);
					String email = null;
					String phoneNumber = null;
					// Type 1 rows fill email and type 0 rows fill phoneNumber; any other type
					// leaves both null.
					if (contactType.intValue() == 1) {
						email = data;
					}
					else if (contactType.intValue() == 0) {
						phoneNumber = data;
					}
					Long id = SKContactsDatabaseUtils.getContactId(recommendedCursor);
					String photoId = SKContactsDatabaseUtils.getPhotoId(recommendedCursor);
					// The photo URI is derived from the contact id together with its photo id
					// rather than read from the row.
					Uri bitmapUri = SKContactsDatabaseUtils.getNativePhotoUri(id, photoId);
					tiles.add(new FriendTileData(displayName, email, phoneNumber, bitmapUri));
				} while (this.recommendedCursor.moveToNext());
			}
		}

		FriendTilesAdapter adapter = (FriendTilesAdapter)listView.getAdapter();
		adapter.setTiles(tiles);
		// setTiles alone does not refresh the list; notifyDataSetChanged makes the ListView
		// redraw.
		adapter.notifyDataSetChanged();
	}
	
	// region - notification methods
	
	@Override
	public void onNotification(String eventType, HashMap<String, Object> info) {
		// Only the recommendation event is handled; other event types are ignored.
		if (eventType.equals("FetchRecommendedCursorEvent")) {
			Cursor newCursor = (Cursor)info.get("RecommendedCursor");
			// The old cursor is closed only when a different one arrives, so a re-sent cursor is
			// not closed while still in use.
			if (recommendedCursor != null && recommendedCursor != newCursor) {
				recommendedCursor.close();
			}
			recommendedCursor = newCursor;
			updateTiles();
 		}
	}

	
	// end region - notification methods
	
	// end region - api methods/overrides
	// ================================================================================	
	
	// ================================================================================
	// region - helper methods
	// --------------------------------------------------------------------------------
	
	private void stopProgressSpinner() {
		// Relies on mainView being set; it is only called from completedResponse.
		View progressBar = mainView.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Invites one recommended contact: logs event 14001, redraws it as invited, opens the invite
	 * URL, then records the invite on the server.
	 */
	private void inviteFriend(RecommendedTileData data) {
        ClientLogRecord logRecord = new ClientLogRecord();
        logRecord.eventType = 14001;
        logger.logPersistentEvent(logRecord);
        
		// The flag lives in the shared tile data, so the adapter sees it on the redraw.
		data.isInvited = true;
		FriendTilesAdapter adapter = (FriendTilesAdapter)listView.getAdapter();
		adapter.notifyDataSetChanged();

		// The phone number is appended to the link; for an email-only contact the email is used.
		urlDispatcher.dispatcher().dispatchURL(singleInviteLink + "&to=" + (data.phoneNumber != null ? data.phoneNumber : data.email));
		
		RecordAndSendInvitesRequest recordAndSendInvitesRequest = new RecordAndSendInvitesRequest();
		recordAndSendInvitesRequest.locationSource = locationSource;
    	recordAndSendInvitesRequest.sentContacts = new ArrayList<DeviceContact>();
	    DeviceContact deviceContact = new DeviceContact();
		if (data.displayName != null) {
			// Example: "Ann Lee Smith" gives firstName "Ann" and lastName "Lee"; "Ann" sets only
			// firstName; words after the second are dropped.
			String[] str = data.displayName.split(" ");
			if (str.length > 0) {
				deviceContact.firstName = str[0];
			}
			if (str.length > 1) {
				deviceContact.lastName = str[1];
			}
		}
		// Only the phone number is copied into the recorded contact; an email-only contact is sent
		// with a null phone number.
		deviceContact.phoneNumber = data.phoneNumber;
		recordAndSendInvitesRequest.sentContacts.add(deviceContact);
		// Tracked before the fetch so onDestroy can cancel it if the reply has not arrived.
		requests.add(recordAndSendInvitesRequest);
		apiManager.fetch(recordAndSendInvitesRequest, this);
	}
	
	
	// end region - helper methods
	// ================================================================================
	
	// ================================================================================
	// region - static classes	
	// --------------------------------------------------------------------------------
	
	private static class WebViewClickListener implements OnTouchListener {
		private WeakReference<FriendsScreen> friendsScreenRef;
		private int eventType;
		
		public WebViewClickListener(WeakReference<FriendsScreen> friendsScreenRef, int eventType) {
			this.friendsScreenRef = friendsScreenRef;
			this.eventType = eventType;
		}
		
		/**
		 * ACTION_DOWN shows the brown arrow, ACTION_CANCEL restores the gray one, and ACTION_UP
		 * restores it, logs eventType and opens inviteLink; it returns true for every action
		 * except ACTION_UP after the screen has been collected.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean consumed = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ImageView arrow = (ImageView)view.findViewById(R.id.profile_arrow);
				if (arrow != null) {
					arrow.setImageResource(R.drawable.brown_arrow);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The screen may already be collected; then the touch is reported as not consumed.
				FriendsScreen friendsScreen = friendsScreenRef.get();
				if (friendsScreen != null) {
					ImageView arrow = (ImageView)view.findViewById(R.id.profile_arrow);
					if (arrow != null) {
						arrow.setImageResource(R.drawable.profile_arrow_gray);
					}
					
			        ClientLogRecord logRecord = new ClientLogRecord();
			        logRecord.eventType = eventType;
			        friendsScreen.logger.logPersistentEvent(logRecord);
			        
					friendsScreen.urlDispatcher.dispatcher().dispatchURL(friendsScreen.inviteLink);
				}
				else {
					consumed = false;
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				ImageView arrow = (ImageView)view.findViewById(R.id.profile_arrow);
				if (arrow != null) {
					arrow.setImageResource(R.drawable.profile_arrow_gray);
				}
			}
 			return consumed;
		}

	}
	
	/**
	 * Created per recommended tile with that tile's data; a click forwards the data to
	 * inviteFriend if the screen still exists.
	 */
	public static class InviteFriendClickListener implements OnClickListener {
	
		private WeakReference<FriendsScreen> friendsScreenRef;
		public RecommendedTileData recommendedTileData;
		
		public InviteFriendClickListener(WeakReference<FriendsScreen> friendsScreenRef, RecommendedTileData data) {
			this.friendsScreenRef = friendsScreenRef;
			this.recommendedTileData = data;
		}
		
		@Override
		public void onClick(View view) {
			FriendsScreen friendsScreen = friendsScreenRef.get();
			if (friendsScreen != null) {
				friendsScreen.inviteFriend(recommendedTileData);
			}
		}

	}
	
	/**
	 * A click logs event 14003 and opens contactPickerLink from the current header.
	 */
	public static class ContactPickerClickListener implements OnClickListener {
	
		private WeakReference<FriendsScreen> friendsScreenRef;
		
		public ContactPickerClickListener(WeakReference<FriendsScreen> friendsScreenRef) {
			this.friendsScreenRef = friendsScreenRef;
		}
		
		@Override
		public void onClick(View view) {
			FriendsScreen friendsScreen = friendsScreenRef.get();
			if (friendsScreen != null) {
		        ClientLogRecord logRecord = new ClientLogRecord();
		        logRecord.eventType = 14003;
		        friendsScreen.logger.logPersistentEvent(logRecord);
		        
				friendsScreen.urlDispatcher.dispatcher().dispatchURL(friendsScreen.contactPickerLink);
			}
		}
	
	}
	
	/**
	 * Wraps one list entry: the first constructor fills only friendTile for a server friend, the
	 * second fills only recommendedTileData for a device contact.
	 */
	public static class FriendTileData {
		private FriendTile friendTile;
		private RecommendedTileData recommendedTileData;
		
		public FriendTileData(FriendTile tile) {
			this.friendTile = tile;
		}
		
		public FriendTileData(String displayName, String email, String phoneNumber, Uri bitmapUri) {
			this.recommendedTileData = new RecommendedTileData();
			this.recommendedTileData.displayName = displayName;
			this.recommendedTileData.email = email;
			this.recommendedTileData.phoneNumber = phoneNumber;
			this.recommendedTileData.bitmapUri = bitmapUri;		
		}
		
		public FriendTile getFriendTile() {
			return friendTile;
		}
		
		public RecommendedTileData getRecommendedTileData() {
			return recommendedTileData;
		}
		
		/**
		 * Only server friends carry a picture URL; recommended contacts return null here and keep
		 * their image in bitmapUri.
		 */
		public String getProfilePictureURL() {
			if (friendTile != null) {
				return friendTile.profilePicUrl;
			}
			else {
				return null;
			}
		}
		
	}
	
	/**
	 * Plain holder shared between the adapter and InviteFriendClickListener, so changes made by
	 * inviteFriend show up in the list.
	 */
	public static class RecommendedTileData {
		public String displayName;
		public String email;
		public String phoneNumber;
		public Uri bitmapUri;
	
		/**
		 * Starts false and is set to true by inviteFriend.
		 */
		public Boolean isInvited = false;
	}

	// end region - static classes
	// ================================================================================
	
}

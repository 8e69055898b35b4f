/*
 * Builds the store details page as one sectioned list: a header from StoreDetailsAdapter, then a
 * tab bar when there is more than one tab, then the content of the selected tab. The constructor
 * starts the header adapter, and the header calls receivedDetails with fetched details. From
 * these, up to three tab adapters are created and the offers, scan and wall adapters are counted
 * as pending. Each adapter's first response reports back through receivedResponse, and once all
 * pending adapters have answered, the tab bar and the first tab are added. Later, subTabChanged
 * swaps the last section for the chosen tab's adapter.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.activity.StackScreen;
import com.melmetro.app.activity.StoreDetailsScreen;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.SKUrlHandlerFactory;
import com.melmetro.app.controllers.UserRegistrationController;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.ISubTabViewCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This list helps encapsulate the various adapters into one list view 
 * that displays the store detail page 
 *
 */
public class StoreDetailsListAdapter extends SectionedListAdapter
	implements ISubTabViewCallback
{
	/**
	 * Tabs beyond this many valid ones are ignored.
	 */
	private static final int MAX_NUM_SUBTABS = 3;
	/**
	 * Passed to each WebViewAdapter as its minimum height.
	 */
	private static final int WEBVIEW_MINIMUM_HEIGHT = 280;
	/**
	 * Index of the last section, the tab content, which subTabChanged replaces; it is set when the
	 * sections are first assembled.
	 */
	private int offerScanWallAdapterIdx;
	
	private StoreDetailsAdapter detailAdapter;
	private SubTabAdapter subTabAdapter;
	private OfferDetailsAdapter offersAdapter;
	private ScanAdapter scanAdapter;
	private WallAdapter wallAdapter;

	/**
	 * Only the offers, scan and wall adapters count as pending; web view tabs and the header never
	 * report through receivedResponse.
	 */
	private int numResponsesExpected = 0;
	private int numResponsesReceived = 0;
	private ArrayList<SubTab> subTabs;

	/**
	 * The next free view-type number; each adapter reserves a contiguous block starting here,
	 * sized by how many row types it uses.
	 */
	private int typeIdx;
	
	// stuff we need to pass to all our sub-adapters
	private Activity activity;
	/**
	 * Package-visible so StoreDetailsAdapter can reach the activity, location notifier, parent
	 * screen and image controller through it.
	 */
	StoreDetailsScreen screen;
	private UserAccount userAcct;
	private ProfileInfo profileInfo;
	private APIManager apiManager;
	private NotificationCenter notificationCenter;
	private FBConnectController fbConnectController;
	private FrameConfigurator frameConfigurator;
	private AlertViewFactory alertFactory;
	private SKLogger logger;
	private UserRegistrationController userRegController;
	private ButtonDrawableFactory buttonDrawableFactory;
	private SKUrlHandlerFactory skUrlHandlerFactory;
	
	private String locationId;
	private boolean userInitiatedView;
	private SKAPI.LocationsDetailsResponse details;
	
	private boolean hasLoggedView;
	/**
	 * The check-in action from the details passed in, kept so the view log reflects the state at
	 * presentation time.
	 */
	private int initialCheckinState;
	
	public StoreDetailsListAdapter(Activity aActivity, ListView listView, ProgressBar progressBar,
								StoreDetailsScreen aStoreDetailsScreen, 
								UserAccount aUserAccount, ProfileInfo aProfileInfo, APIManager aApiManager,
								ImageManager aImageManager, NotificationCenter aNotificationCenter,
								FBConnectController aFbConnectController, FrameConfigurator aFrameConfigurator,
								AlertViewFactory aAlertViewFactory, String aLocationId, boolean aUserInitiated, 
								SKAPI.LocationsDetailsResponse aDetails,
								SKLogger aLogger,
								UserRegistrationController aUserRegController,
								ButtonDrawableFactory aButtonDrawableFactory,
								SKUrlHandlerFactory aSKUrlHandlerFactory)
	{
		super(listView, aImageManager, progressBar);
		activity = aActivity;
		screen = aStoreDetailsScreen;
		userAcct = aUserAccount;
		profileInfo = aProfileInfo;
		apiManager = aApiManager;
		notificationCenter = aNotificationCenter;
		fbConnectController = aFbConnectController;
		frameConfigurator = aFrameConfigurator;
		alertFactory = aAlertViewFactory;
		logger = aLogger;
		userRegController = aUserRegController;
		buttonDrawableFactory = aButtonDrawableFactory;		
		skUrlHandlerFactory = aSKUrlHandlerFactory;


		locationId = aLocationId;
		userInitiatedView = aUserInitiated;
		details = aDetails;
		
		initialCheckinState = 0;
		// aDetails must not be null; the action is read only when a check-in button exists.
		if (aDetails.checkinButton != null)
		{
			initialCheckinState = aDetails.checkinButton.action;
		}
		
		initializeStoreDetails();
		
		// Enough types for the largest case: the header 1, the tab bar 1, offers 4, wall 4 and
		// scan 3, which totals 13. Repeated tab types reuse one adapter and take no new types.
		viewTypeCount = 16;
		subTabs = new ArrayList<SubTab>();
		listView.setItemsCanFocus(true);
	}
	
	/**
	 * Called by the header adapter after each successful fetch. When no offers, scan or wall tab
	 * exists, nothing will report back, so this finishes the layout at once with a dummy id.
	 */
	public void receivedDetails(SKAPI.LocationsDetailsResponse aDetails)
	{
		details = aDetails;
		initializeRemainingAdapters();
		if (numResponsesExpected == 0)
		{
			receivedResponse(-1);
		}
	}
	
	/**
	 * Pushes the image flag to the header, the tab bar and every tab adapter so they all start or
	 * stop drawing images together.
	 */
	@Override
	public void shouldSetImages(boolean aShouldSetImages)
	{
		setImages = aShouldSetImages;
		if (detailAdapter != null)
		{
			detailAdapter.setImages = aShouldSetImages;
		}
		if (subTabAdapter != null)
		{
			subTabAdapter.setImages = aShouldSetImages;
		}
		if (subTabs != null)
		{
			for (SubTab subtab : subTabs)
			{
				if (subtab.adapter != null)
				{
					subtab.adapter.setImages = aShouldSetImages;
				}
			}
		}	
	}
	
	private void initializeStoreDetails()
	{
		showProgressBar();
		// The header takes view type 0, and typeIdx moves to 1 for the adapters created later.
		typeIdx = 0;
		detailAdapter = new StoreDetailsAdapter(listView, this, apiManager, alertFactory, notificationCenter,
		frameConfigurator, logger, details, locationId, userInitiatedView);
		detailAdapter.setItemViewTypeStart(typeIdx);
		detailAdapter.initialize();
		typeIdx++;
		addDataAdapter(detailAdapter);
	}

	private void initializeRemainingAdapters()
	{
		// Unrecognised tab types come back null and take no tabIdx, so indexes count only the
		// valid tabs; for example, the types 1, 9 and 4 give offers 0 and wall 1.
		subTabs.clear();
		if(details.tabs != null)
		{
			int tabIdx = 0;
			for (SKAPI.LocationsDetailsTab tab : details.tabs)
			{
				SubTab attempt = setupSubTab(tab, tabIdx);
				if (attempt != null)
				{
					subTabs.add(attempt);
					tabIdx++;
					// The tab bar is created only when a second valid tab appears, and it takes
					// the next single view type.
					if (subTabs.size() > 1 && subTabAdapter == null)
					{
						subTabAdapter = new SubTabAdapter("StoreDetails", activity, this, logger);
						subTabAdapter.setItemViewTypeStart(typeIdx);
						subTabAdapter.initialize();
						typeIdx++;
					}
					
					if (subTabs.size() >= MAX_NUM_SUBTABS)
					{
						break;
					}
				}
			}
		}

		// With no tabs, receivedDetails finishes the layout itself, but the progress bar is
		// already hidden here.
		if (subTabs.size() == 0) {
			hideProgressBar();
		}
		logStoreDetailsView();
	}
	
	private SubTab setupSubTab(SKAPI.LocationsDetailsTab tab, int tabIdx)
	{
		SubTab myTab;
		switch (tab.type)
		{
		case 1: // offers
			if (offersAdapter == null)
			{
				StackScreen parent = (StackScreen) screen.findAncestorScreenOfClass(StackScreen.class);
				offersAdapter = new OfferDetailsAdapter(this, userAcct, notificationCenter,
						activity, parent, alertFactory, apiManager, logger,
						userRegController, imageController, buttonDrawableFactory,
						listView, locationId, tabIdx, frameConfigurator);
				offersAdapter.setItemViewTypeStart(typeIdx);
				offersAdapter.initialize();
				// The offers adapter reserves four view types and counts as one pending response.
				typeIdx += 4;
				numResponsesExpected++;
			}
			myTab = new SubTab(tab, offersAdapter);
			break;
		case 2: // scan
			if (scanAdapter == null)
			{
				scanAdapter = new ScanAdapter(activity, this, logger,
						apiManager, frameConfigurator, alertFactory,
						imageController, listView, notificationCenter,
						locationId, "StoreDetails", null, tabIdx);
				scanAdapter.setItemViewTypeStart(typeIdx);
				scanAdapter.initialize();
				typeIdx += 3;
				numResponsesExpected++;
			}
			myTab = new SubTab(tab, scanAdapter);
			break;
		// A new web view adapter is made for every web tab, with one view type; it is not counted
		// as pending.
		case 5: // web view
			WebViewAdapter webViewAdapter = new WebViewAdapter(activity, this,
					R.layout.store_details_webview,
					R.drawable.subtab_webview_background,
					R.id.store_webview, R.id.store_webview_progress,
					WEBVIEW_MINIMUM_HEIGHT,
					tab.webUrl, skUrlHandlerFactory, frameConfigurator);
			webViewAdapter.setItemViewTypeStart(typeIdx);
			webViewAdapter.initialize();
			typeIdx++;
			myTab = new SubTab(tab, webViewAdapter);
			break;
		case 4: // store wall
			if (wallAdapter == null)
			{
				wallAdapter = new WallAdapter(activity, this,
						userAcct, profileInfo, apiManager, notificationCenter,
						fbConnectController, alertFactory, logger, locationId,
						buttonDrawableFactory, tabIdx);
				wallAdapter.setItemViewTypeStart(typeIdx);
				wallAdapter.initialize();
				typeIdx += 4;
				numResponsesExpected++;
			}
			myTab = new SubTab(tab, wallAdapter);
			break;
		default:
			myTab = null;
			break;
		}

		return myTab;
	}

	/**
	 * Called whenever one of the subtab adapter's receive their initial response
	 * Once all the adapters have received their initial response, draw the
	 * subtab bar with the first subtab
	 * @param id The id for the tab that called this function.
	 */
	@Override
	public void receivedResponse(int id)
	{
		numResponsesReceived++;

		// The zero check covers the immediate call from receivedDetails when no tab adapters were
		// counted.
		if (numResponsesReceived == numResponsesExpected || numResponsesExpected == 0)
		{
			if (subTabAdapter != null)
			{
				configureSubTabs();
				// The tab bar section goes before the content, so the content is always the last
				// section.
				addDataAdapter(subTabAdapter);
			}
			if (subTabs.size() > 0)
			{
				addDataAdapter(subTabs.get(0).adapter);
			}
			// For example, with a header, a tab bar and an offers tab, the size is 3 and this
			// index is 2.
			offerScanWallAdapterIdx = sectionedListData.size() - 1;
			notifyDataSetChanged();
			hideProgressBar();
		}
	}
	
	@Override
	public void destroyAdapter()
	{
		// The child adapters are destroyed after the base class, and the header's destroyAdapter
		// cancels its pending request.
		super.destroyAdapter();
		detailAdapter.destroyAdapter();
		if (subTabAdapter != null)
		{
			subTabAdapter.destroyAdapter();
		}
		if (subTabs != null)
		{
			for (SubTab subtab : subTabs)
			{
				subtab.adapter.destroyAdapter();
			}
		}	
	}

	/**
	 * Called from the subtab view when a button (tab) is changed.
	 * @param tabIndex The index of the changed tab button.
	 */
	@Override
	public void subTabChanged(int tabIndex)
	{
		// Images in the current rows are released before the content section changes.
		ImagePruner.releaseImages(listView);
		replaceDataAdapter(offerScanWallAdapterIdx, subTabs.get(tabIndex).adapter);
		// Setting the adapter again makes the list rebuild every row for the new section.
		listView.setAdapter(this);
	}

	/**
	 * Sets the adapter data based on the tab data from the API, to display the
	 * right number of tabs
	 */
	private void configureSubTabs()
	{
		int numAdapters = subTabs.size();
		for (int i = 0; i < numAdapters; ++i)
		{
			// Only index 0 passes true, which matches receivedResponse showing the first tab
			// first.
			subTabAdapter.addButton(i == 0, i, numAdapters, subTabs.get(i).tab.name);
		}
	}

	/**
	 * Log a store details view page event.
	 */
	private void logStoreDetailsView()
	{
		// Runs only once, even when details are fetched again.
		if (hasLoggedView) {
			return;
		}

		hasLoggedView = true;

		HashMap<String,String> params = new HashMap<String, String>();

		// Params for visible tabs
		StringBuilder visibleTabs = new StringBuilder();

		if (subTabs.size() == 0) {
			visibleTabs.append("(nil)");
		} else {
			// Names are joined with slashes; for example, the tabs Offers and Wall give
			// "Offers/Wall" after the trailing slash is removed.
			for (int i = 0; i < subTabs.size(); ++i) {
				SubTab subTab = subTabs.get(i);
				visibleTabs.append(subTab.tab.name);
				visibleTabs.append("/");
			}

			// Delete the extra slash at the end.
			visibleTabs.deleteCharAt(visibleTabs.length() - 1);
		}

		params.put("Tabs", visibleTabs.toString());

		// Params for 'PreviewCell'
		if (offersAdapter != null && offersAdapter.getCount() > 0) {
			// A preview is logged only when offers exist, and the non-preview case is split by
			// whether the user is registered.
			if (offersAdapter.previewMode) {
				params.put("PreviewCell", "DidShow");
			} else if (userAcct.isRegistered()) {
				params.put("PreviewCell", "DidNotShow/Registered");
			} else {
				params.put("PreviewCell", "DidNotShow/NoFeaturedOffers");
			}
		} else {
			params.put("PreviewCell", "DidNotShow/NoOffers");
		}

		// Params for 'CheckinStatus', as of when the details view was presented.
		switch (initialCheckinState) {
			// 0 and 2 match the check-in actions the header knows: 0 hides the stack and 2 opens
			// presence help.
			case 0:
				params.put("CheckinStatus", "NoAction");
				break;
			case 2:
				params.put("CheckinStatus", "PresenceHelp");
				break;
			default:
				params.put("CheckinStatus", "Unknown");
				break;
		}

		logger.onEvent("StoreDetails|View", params);
	}

	/**
	 * Pairs a tab from the API with the adapter that shows it; several tabs of one type share the
	 * same adapter.
	 */
	private class SubTab
	{
		SKAPI.LocationsDetailsTab tab;
		SKBaseAdapter adapter;
		SubTab(SKAPI.LocationsDetailsTab aTab, SKBaseAdapter aAdapter)
		{
			tab = aTab;
			adapter = aAdapter;
		}
	}
}

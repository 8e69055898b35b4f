/*
 * Hosts the four-tab main screen: it inflates the shell layout, fills the points and signal
 * placeholders from factories held by the application, and swaps one IScreen at a time into the
 * content frame. Tab-bar taps arrive through subTabChanged, and switches made from code arrive
 * through switchToTab. Both route to onTabChanged, which saves the outgoing screen's state under
 * its tab name, tears that screen down, and then creates or reuses the incoming screen. The
 * per-tab state map outlives each screen and is trimmed when the user account changes. Menu calls
 * are shared between a default menu and the current screen when that screen provides one.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.ISubTabViewCallback;
import com.melmetro.app.widget.PointsView;
import com.melmetro.app.widget.PointsViewFactory;
import com.melmetro.app.widget.SKSignalView;
import app.dialog.SignalViewFactory;
import com.melmetro.app.widget.SubTabView;
import com.tapjoy.TapjoyConnect;

import java.util.HashMap;

public class MelmetroActivity extends BaseActivity implements ISubTabViewCallback, INotificationObserver {
	/**
	 * Intent extra keys read from the launching intent in initTabs and copied onto the intent that
	 * starts MoreActivity.
	 */
	public static final String SHOW_SCREEN_ARG = "MelmetroApp_showScreen";
    public static final String VERIFY_CODE_ARG = "MelmetroApp_verifyCode";
    public static final String FROM_SCREEN_ARG = "MelmetroApp_fromScreen";
    
	/**
	 * Tab names serve as keys in screenInstanceState and as the TabName value logged on each
	 * switch.
	 */
	public static final String TAB_COLLECT = "Collect";
	public static final String TAB_REWARDS = "Rewards";
	public static final String TAB_ME = "Me";
	public static final String TAB_INVITE = "Invite";

	/**
	 * Positions reported by SubTabView; subTabChanged maps each one back to the matching tab name
	 * above.
	 */
	public static final int TAB_COLLECT_IDX = 0;
	public static final int TAB_REWARDS_IDX = 1;
	public static final int TAB_ME_IDX = 2;
	public static final int TAB_INVITE_IDX = 3;

	/**
	 * Value of SHOW_SCREEN_ARG that makes initTabs forward the launch to MoreActivity; the default
	 * of 0 forwards nothing.
	 */
	public static final int VERIFY_PHONE_SCREEN = 1;

	RelativeLayout mainLayout;
    FrameLayout contentLayout;
    /**
     * One field per tab, and a field is non-null only while its screen is live. Because
     * clearOldScreenReference nulls the field once the screen is hidden, each visit to a tab
     * builds a new screen.
     */
    IScreen collectScreen;
    IScreen rewardsScreen;
    IScreen meScreen;
    IScreen inviteScreen;
    
    SubTabView subTabView;
    SignalViewFactory signalViewFactory;
    SKSignalView signalView;
    PointsViewFactory pointsViewFactory;
    
    NotificationCenter notificationCenter;
    
    SKLogger logger;
    SKApp app;
    
    ImageView tabCollect;
    ImageView tabRewards;
    ImageView tabMe;
    ImageView tabInvite;
    PointsView pointsView;
    

    /**
     * Index and name of the visible tab, kept in step by onTabChanged. subTabChanged and
     * switchToTab compare against them so that reselecting the current tab does nothing.
     */
    int selectedTabIdx;
    String selectedTabStr;
    /**
     * Saved state of hidden screens, keyed by tab name and handed to the next screen created for
     * that tab.
     */
    private HashMap<String, Object> screenInstanceState;
    
    private GoogleAnalyticsTracker tracker;

	@Override
	protected IScreen createScreen(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this); 
		// Inflated without a parent; getContentView hands this layout to the base activity, and
		// onDestroy detaches it from whatever parent it ends up with.
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.melmetro_activity, null);
		
		app = (SKApp)getApplication();
		logger = app.logger;
		
		//points view placeholder
		RelativeLayout pointsViewPlaceholder = (RelativeLayout)mainLayout.findViewById(R.id.app_points_view);
		pointsViewFactory = app.pointsViewFactory;
		pointsView = pointsViewFactory.createPointsView(this);
		pointsViewPlaceholder.addView(pointsView);
		
		//signal view placeholder
		RelativeLayout signalViewPlaceholder = (RelativeLayout)mainLayout.findViewById(R.id.app_signal_view);
		signalViewFactory = app.skSignalViewFactory;
		signalView = signalViewFactory.createView(this);
		signalViewPlaceholder.addView(signalView);

		contentLayout = (FrameLayout) mainLayout.findViewById(R.id.tabcontent);
		
		subTabView = (SubTabView)mainLayout.findViewById(R.id.tabs);
		// Tab taps come back through subTabChanged.
		subTabView.registerListener(this);
		
		notificationCenter = app.notificationCenter;
    	// Account changes drop saved tab state; see onNotification.
    	notificationCenter.addObserver(this, "UserAccountDidChangeEvent");
    	
    	screenInstanceState = new HashMap<String, Object>();
    	
    	//let the app have a reference to this tab activity so it can call it
    	app.setTabActivity(this);
    	
    	// Builds the Collect screen, which is returned as this activity's first screen.
    	IScreen newScreen = initTabs();
    	
    	
		TapjoyConnect.getTapjoyConnectInstance(getApplicationContext());
		
		
    	// Records one page view per activity creation and dispatches it at once; the tracker is
    	// stopped in onDestroy.
    	tracker = GoogleAnalyticsTracker.getInstance();

    	tracker.start("UA-00000000-0", this);
    	tracker.trackPageView("/" + "melmetroActivityCreate");
    	tracker.dispatch();
		return newScreen;
	}
	
	
	@Override
	public void onDestroy(){
		// Runs first, while screen still points at the live screen, so that screen's tab field is
		// nulled and its icon set to the off image.
		this.clearOldScreenReference(screen);
		
		if (screen != null){
			View oldView = screen.getView();
			contentLayout.removeView(oldView);
			screen.onDestroy();
		}
		screen = null;
		
		super.onDestroy();
		
		screenInstanceState = null;
		app.setTabActivity(null);
		
		// Detaching the layout from its parent lets the view tree be released along with
		// mainLayout.
		ViewGroup parent = (ViewGroup) mainLayout.getParent();
		if (parent != null){ parent.removeView(mainLayout); }
		mainLayout = null;
		
		
		
		
		// Unregistered so onNotification no longer reaches this destroyed activity, whose state
		// map is already null.
		notificationCenter.removeObserver(this);
		
		// These views were made by the app's factories in createScreen, so they are handed back to
		// those factories.
		pointsViewFactory.destroyPointsView(pointsView);
		pointsView = null;
		
		signalViewFactory.destroyView(signalView);
		signalView = null;
		
		//tapjoy stuff
		TapjoyConnect tapJoyConnect = TapjoyConnect.getTapjoyConnectInstance(getApplicationContext());
		tapJoyConnect.finalize();
		
		//google analytics
		tracker.stop();
	}
	
	
	/**
	 * Starts on the Collect tab: it sets the index, name, icon and focus, creates the Collect
	 * screen with no saved state and adds its view to the content frame. It then handles a
	 * verify-phone launch request.
	 */
	private IScreen initTabs(){
		tabCollect = (ImageView)mainLayout.findViewById(R.id.tab_collect_image);
    	tabRewards = (ImageView)mainLayout.findViewById(R.id.tab_rewards_image);
    	tabMe = (ImageView)mainLayout.findViewById(R.id.tab_me_image);
    	tabInvite = (ImageView)mainLayout.findViewById(R.id.tab_invite_image);
    	
    	selectedTabIdx = TAB_COLLECT_IDX;
    	selectedTabStr = TAB_COLLECT;
    	tabCollect.setImageResource(R.drawable.collect_on);
    	subTabView.setFocus(selectedTabIdx);
    	
    	IScreen newScreen = collectScreen = new CollectTabScreen();
    	collectScreen.onCreate(MelmetroActivity.this, null, null, null, null);
        View view = newScreen.getView();
   		if (view != null) {
   			contentLayout.addView(view);
   		}
   		
   		// forward a verify-phone request from the launching intent to the more screen
		Intent intent = getIntent();
		
	    // A missing extra yields 0, so only an explicit VERIFY_PHONE_SCREEN starts MoreActivity;
	    // the Collect screen is still built first and stays underneath.
	    int screen = intent.getIntExtra(SHOW_SCREEN_ARG, 0);
	    if (screen == VERIFY_PHONE_SCREEN) {
	    	Intent moreActivity = new Intent(this, MoreActivity.class);
	    	moreActivity.putExtra(SHOW_SCREEN_ARG, screen);
	    	moreActivity.putExtra(VERIFY_CODE_ARG, intent.getStringExtra(VERIFY_CODE_ARG));
	    	moreActivity.putExtra(FROM_SCREEN_ARG, intent.getStringExtra(FROM_SCREEN_ARG));
	    	startActivity(moreActivity);
	    }
	    
	    return newScreen;
	}
	
	/**
	 * Matches the given screen against the four tab fields by identity. The first matching field
	 * is nulled and its icon turned off; otherwise nothing changes.
	 */
	private void clearOldScreenReference(IScreen oldScreen){
		if (oldScreen == collectScreen){
    		collectScreen = null;
    		tabCollect.setImageResource(R.drawable.collect_off);
		} else if (oldScreen == rewardsScreen){
    		rewardsScreen = null;
    		tabRewards.setImageResource(R.drawable.rewards_off);
		} else if (oldScreen == meScreen){
    		meScreen = null;
    		tabMe.setImageResource(R.drawable.me_off);
    	} else if (oldScreen == inviteScreen){
    		inviteScreen = null;
    		tabInvite.setImageResource(R.drawable.invite_off);
    	}
	}
	
	/**
	 * Example: while on Collect, a tap at index 1 calls this with Rewards. TabName Rewards is
	 * logged, the Collect view is removed and its non-null state stored under Collect, and that
	 * screen is paused, stopped and destroyed. A RewardsTabScreen is then created with any state
	 * stored under Rewards, its icon is turned on, and it is resumed and its view attached; the
	 * caller afterwards nulls collectScreen.
	 */
	private void onTabChanged(String newTabId, IScreen hidingScreen, boolean shouldSetSubTabFocus) {
    	HashMap<String, String> eventParams = new HashMap<String, String>();
    	String hidingTabIdStr;
    	if (newTabId != null){
    		 // The logged TabName is the incoming tab with spaces removed, or Unknown when the tab
    		 // id is null.
    		 hidingTabIdStr = newTabId.replace(" ", ""); 
    	} else {
    		hidingTabIdStr = "Unknown"; 
    	}
    	eventParams.put("TabName", hidingTabIdStr);
		logger.onEvent("TabBar|TabTapped", eventParams);
    	
		
    	IScreen newScreen = null;
    	
		//handle the old screen
    	if (hidingScreen != null) {
    		// Read before selectedTabStr is updated below, so the state is stored under the
    		// outgoing tab's name.
    		String oldTabStr = selectedTabStr;
    		View view = hidingScreen.getView();
    		contentLayout.removeView(view);
    		
    		// A null state leaves any earlier entry for that tab in place.
    		Object hideScreenSavedInstanceState = hidingScreen.saveInstanceState();
    		if (hideScreenSavedInstanceState != null){ 
    			screenInstanceState.put(oldTabStr, hideScreenSavedInstanceState);
    		}
    		
    		hidingScreen.onPause();
    		hidingScreen.onStop();
   			hidingScreen.onDestroy();
    	}
    	
    	
    	Object savedState = screenInstanceState.get(newTabId);
    	if (newTabId == TAB_COLLECT) {
   			// A screen is created only when its field is null; a new screen gets onCreate and
   			// onStart here and onResume below.
   			if (collectScreen == null){
   				collectScreen = new CollectTabScreen();
   				collectScreen.onCreate(this, null, null,null, savedState);
   				collectScreen.onStart();
   			}
   			newScreen = collectScreen;
    		tabCollect.setImageResource(R.drawable.collect_on);
    	} else if (newTabId == TAB_REWARDS) {
   			if (rewardsScreen == null){
   				rewardsScreen = new RewardsTabScreen();
   				rewardsScreen.onCreate(this, null, null,null, savedState);
   				rewardsScreen.onStart();
   			}
   			newScreen = rewardsScreen;
    		tabRewards.setImageResource(R.drawable.rewards_on);
    	} else if (newTabId == TAB_ME) {
   			if (meScreen == null) {
   				meScreen = new ProfileTabScreen();
   				meScreen.onCreate(this, null, null,null, savedState);
   				meScreen.onStart();
   			}
   			newScreen = meScreen;
    		tabMe.setImageResource(R.drawable.me_on);
    	} else if (newTabId == TAB_INVITE) {
   			if (inviteScreen == null) {
   				inviteScreen = new InviteTabScreen();
   				inviteScreen.onCreate(this, null, null,null, savedState);
   				inviteScreen.onStart();
   			}
   			newScreen = inviteScreen;
    		tabInvite.setImageResource(R.drawable.invite_on);
    	}
		newScreen.onResume(null);
		
   		View view = newScreen.getView();
   		// Added only when the view has no parent, so a reused screen's view is not added twice.
   		if (view != null && view.getParent() == null) {
   			contentLayout.addView(view);
   		}
    	// Called only after the view is in the content frame.
    	newScreen.onViewAttached();
    	this.screen = newScreen;
    	
    	selectedTabStr = newTabId;
   		// The index defaults to Collect; found stays false for an unknown name, which leaves
   		// selectedTabIdx and the focus unchanged.
   		int tabIdx = TAB_COLLECT_IDX;
   		boolean found = false;
   		if (newTabId == TAB_COLLECT){
   			tabIdx = TAB_COLLECT_IDX;
   			found = true;
   		}
   		else if (newTabId == TAB_REWARDS){
   			tabIdx = TAB_REWARDS_IDX;
   			found = true;
   		}
   		else if (newTabId == TAB_ME){
   			tabIdx = TAB_ME_IDX;
   			found = true;
   		}
   		else if (newTabId == TAB_INVITE){
   			tabIdx = TAB_INVITE_IDX;
   			found = true;
   		}
    	if (found){
    		// Tab-bar taps have already moved the focus, so only switches made from code set it.
    		if (shouldSetSubTabFocus){ subTabView.setFocus(tabIdx); }
    		selectedTabIdx = tabIdx;    		
    	}    	
    }
	
	/**
	 * Opens store details with its args passed through the app rather than the intent. A current
	 * StoreDetailsActivity is finished first, and FLAG_ACTIVITY_CLEAR_TOP clears any activities
	 * above an existing instance in the task.
	 */
	public void jumpToStoreDetails(StoreDetailsScreen.ScreenArgs args){
		Activity existingSDAct = this.app.appActivityManager.getCurrentActivity();
		if (existingSDAct.getClass().equals(StoreDetailsActivity.class)){
			existingSDAct.finish();
		}
		
		//put the args its going to need in the init behind the scenes
		SKApp app = (SKApp) getApplication();
		app.setNextScreenArgs(args);
		
		Intent sdAct = new Intent(this, StoreDetailsActivity.class);
		sdAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sdAct);		
	}
	
	/**
	 * Switch made from code, by tab name. It does nothing when the name equals the current one,
	 * and asks onTabChanged to move the tab-bar focus.
	 */
	public void switchToTab(String tabTitle){
		if (!this.selectedTabStr.equals(tabTitle)){
			IScreen screenToHide = screen;
			this.onTabChanged(tabTitle, screenToHide, true);
			this.clearOldScreenReference(screenToHide);
		}
	}

	@Override
	protected View getContentView() {
		return this.mainLayout;
	}

	/**
	 * Tab-bar callback: maps the tapped index to its tab name and switches without touching focus,
	 * then nulls the hidden screen's field so that screen is rebuilt on return.
	 */
	@Override
	public void subTabChanged(int idx){
		if (selectedTabIdx != idx) {
			IScreen screenToHide = screen;
			if (idx == TAB_COLLECT_IDX) {
				onTabChanged(TAB_COLLECT, screenToHide, false);
			} else if (idx == TAB_REWARDS_IDX) {
				onTabChanged(TAB_REWARDS, screenToHide, false);
			} else if (idx == TAB_ME_IDX) {
				onTabChanged(TAB_ME, screenToHide, false);
			} else if (idx == TAB_INVITE_IDX){
				onTabChanged(TAB_INVITE, screenToHide, false);
			}
			selectedTabIdx = idx;
			clearOldScreenReference(screenToHide);
		}
	}
	
	@Override
	public void onNotification(String notification, HashMap<String, Object> args) {
		// Dropping saved state for Collect and Me makes their next screens start fresh after an
		// account change, while Rewards and Invite keep theirs.
		if (notification == "UserAccountDidChangeEvent"){
			this.screenInstanceState.remove(TAB_COLLECT);
			this.screenInstanceState.remove(TAB_ME);
		}
	}
	
	// Menu handling
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The current screen adds its items before the default menu is inflated.
	    if (screen != null && screen instanceof IMenuProvider) {
	    	((IMenuProvider) screen).onCreateOptionsMenu(this, menu);
	    }
		
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.default_menu, menu);
	    return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledItem = false;
	    switch (item.getItemId()) {
	    case R.id.more_item:
			Intent moreActivity = new Intent(this, MoreActivity.class);
			startActivity(moreActivity);
			handledItem = true;
			break;
		}
	    // More is handled here; any other item goes to the current screen if it provides a menu,
	    // and otherwise the result is false.
	    return handledItem ? true : (screen != null && screen instanceof IMenuProvider) ? ((IMenuProvider) screen).onOptionsItemSelected(this,item) : false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		MenuItem moreItem = menu.findItem(R.id.more_item);
		// Made visible before the screen's own prepare step, so a screen can still hide it.
		moreItem.setVisible(true);
		
		if (screen != null && screen instanceof IMenuProvider) {
	    	((IMenuProvider) screen).onPrepareOptionsMenu(this,menu);
	    }
		return true;
	}
}

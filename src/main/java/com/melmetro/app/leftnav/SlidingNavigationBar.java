/*
 * Builds a left-side sliding menu on the SlidingMenu library and drives it. Its list shows a
 * profile header at row 0, a points row at row 1 and server-supplied navigation options after
 * that. Opening the menu scrolls to the top, logs a page show, clears the adapter's
 * options-updated flag and starts the row and unused-reward fetches. NotificationCenter events
 * then hand the fresh options to the nested adapter through resetRows. The adapter renders each
 * row type, asks ListImageController2 for images, fills them in through responseReceived, and
 * routes taps to URLs, registration flows or reward screens. A shared isToggling flag, set by
 * toggle and cleared when the animation completes, makes the row and login listeners ignore taps,
 * and destroy unregisters both objects and stops image loads.
 */
package com.melmetro.app.leftnav;

import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.BadgeManager;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.SimpleUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.registration.IRegistrationAndLoginFlow;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import com.melmetro.app.rewards.TaldaRoScreen;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.webview.WebViewScreen;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

/**
 * Left-hand sliding navigation menu.
 */
public class SlidingNavigationBar extends SlidingMenu implements INotificationObserver, 
	SlidingMenu.OnCloseListener, SlidingMenu.OnOpenListener, SlidingMenu.OnClosedListener, SlidingMenu.OnOpenedListener,
	View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener
{
    /**
     * Event names posted through the NotificationCenter by onOpen and onClose respectively;
     * observers subscribe by these exact strings.
     */
    public static final String LEFT_NAV_OPEN_EVENT = "LEFT_NAV_OPEN_EVENT";
    public static final String LEFT_NAV_CLOSE_EVENT = "LEFT_NAV_CLOSE_EVENT";
	
	private AppScreenActivity appScreenActivity;
	private ListView listView;
	/**
	 * Supplies the option list handed to the adapter; updateRows asks it to fetch new rows and
	 * onClose cancels that fetch.
	 */
	private NavigationBarDataSource navigationBarDataSource;
	private NotificationCenter notificationCenter;
	private ProfileInfo profileInfo;
	private ImageManager imageManager;
	private UserEventLogger userEventLogger;
	private BadgeManager badgeManager;
	/**
	 * Asked for the next page of unused rewards on every updateRows; the adapter reads its count
	 * for rows whose optionType is 4.
	 */
	private RedeemedRewardsDatasource redeemedRewardsDatasource;
	
	// set while the menu is animating; blocks row clicks and further toggles
	public boolean isToggling = false; 
	
	public SlidingNavigationBar(AppScreenActivity appScreenActivity,
			int slideStyle, NavigationBarDataSource navigationBarDataSource,
			NotificationCenter notificationCenter, ProfileInfo profileInfo,
			ImageManager imageManager, ProfilePoints profilePoints,
			RewardsDataController rewardsDataController,
			UserAccount userAccount, SKLogger logger, 
			BadgeManager badgeManager, RedeemedRewardsDatasource redeemedRewardsDatasource,
			URLDispatcher urlDispatcher)
	{
		super(appScreenActivity, slideStyle);
		this.appScreenActivity = appScreenActivity;
		this.navigationBarDataSource = navigationBarDataSource;
		this.notificationCenter = notificationCenter;
		this.profileInfo = profileInfo;
		this.imageManager = imageManager;
		this.badgeManager = badgeManager;
		this.redeemedRewardsDatasource = redeemedRewardsDatasource;

		// Logger for this menu's show, hide and tap events, shared with the adapter; it is built
		// from the activity's screen globals and the fixed value 59.
		ScreenGlobals sg = appScreenActivity.screenGlobals;
		userEventLogger = new UserEventLogger(logger, sg.clientFlagsManager, sg.deviceInfo, null, userAccount,
				sg.screenTransitionPerformanceLogger, sg.screenUIPerformanceLogger, Integer.valueOf(59), null, null);
	    userEventLogger.setSingleUserEventCoordinator(new SimpleUserEventCoordinator());                           

		this.setFadeDegree(0.35f);
		this.setShadowDrawable(R.drawable.shadow);
		this.setShadowWidth(5);
		this.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// With TOUCHMODE_NONE above, a swipe over the content does not open the menu, so it has to
		// be opened from code, for example through toggle and its isToggling guard.
		this.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// The bar listens to its own open and close phases; onOpened and onClosed come when the
		// animation completes and clear isToggling.
		this.setOnCloseListener(this);
		this.setOnClosedListener(this);
		this.setOnOpenListener(this);
		this.setOnOpenedListener(this);

		// setUpView runs last, after every field is assigned, because it registers this object as
		// an observer and hands userEventLogger and the data sources to the new adapter.
		this.setMenu(setUpView(profilePoints, rewardsDataController, userAccount, redeemedRewardsDatasource, urlDispatcher));
	}

	/**
	 * Inflates the menu layout, subscribes the bar to the three events handled in onNotification
	 * and attaches a NavigationAdapter built from the data source's current options, which
	 * getCount treats as zero rows while null.
	 */
	private View setUpView(ProfilePoints profilePoints, RewardsDataController rewardsDataController, UserAccount userAccount, RedeemedRewardsDatasource redeemedRewardsDatasource, URLDispatcher urlDispatcher)
	{
		LayoutInflater li = LayoutInflater.from(appScreenActivity);
		View menu = li.inflate(R.layout.navigation_menu, null);

		notificationCenter.addObserver(this, "NavUpdatedEvent");
		notificationCenter.addObserver(this, "REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT");
		notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		
		listView = (ListView) menu.findViewById(R.id.listview);		
		NavigationAdapter navigationAdapter = new NavigationAdapter(appScreenActivity,
				navigationBarDataSource.getNavigationOptions(), this, profileInfo, imageManager,
				listView, profilePoints, rewardsDataController, userAccount, userEventLogger,
				this.badgeManager, notificationCenter, redeemedRewardsDatasource, urlDispatcher);
		listView.setAdapter(navigationAdapter);
		return menu;
	}
	
	/**
	 * Runs as the menu closes: ends the page-view span in the logger, stops any navigation fetch
	 * still in flight and posts LEFT_NAV_CLOSE_EVENT.
	 */
	@Override
	public void onClose()
	{
		detectedHidePage();
		navigationBarDataSource.cancelNavigationFetch();
		notificationCenter.notifyEvent(LEFT_NAV_CLOSE_EVENT);
	}
	
	/**
	 * Ignores a toggle while an animated one is still running. The flag takes the value of
	 * animate, so an animated toggle blocks further toggles and row taps until onOpened or
	 * onClosed clears it, while a toggle without animation leaves it false. Example: two quick
	 * calls to toggle(true) drop the second because isToggling is still true.
	 */
	@Override
	public void toggle(boolean animate) {
		if (!isToggling) {
			isToggling = animate;
			super.toggle(animate);
		}
	}
	
	@Override
	public void onClosed() {
		// this is triggered when the sliding menu animation is completed
		isToggling = false;
	}

	public void detectedHidePage() {
		if (userEventLogger != null) {
			userEventLogger.detectedHidePage();
		}		
	}

	/**
	 * Runs as the menu opens. The list scrolls to the first row so the profile header is on
	 * screen, a page show is logged, and updateRows starts fresh fetches before
	 * LEFT_NAV_OPEN_EVENT is posted.
	 */
	@Override
	public void onOpen()
	{
		listView.setSelection(0); // move list view to top
		detectedShowPage();
		updateRows();
		notificationCenter.notifyEvent(LEFT_NAV_OPEN_EVENT);
	}

	@Override
	public void onOpened() {
		// this is triggered when the sliding menu animation is completed
		isToggling = false;
	}

	public void detectedShowPage() {
		if (userEventLogger != null) {
			userEventLogger.detectedShowPage();
		}
	}

	/**
	 * Starts both fetches and redraws at once from the current options with optionsUpdated
	 * cleared, so normal rows hide their numItems counts until resetRows delivers fresh options
	 * and sets the flag again. The redeemed-rewards row is not affected, since getNormalView shows
	 * its count regardless of the flag. Also run when the user account id changes.
	 */
	public void updateRows()
	{
		navigationBarDataSource.fetchNavigationRows();
		redeemedRewardsDatasource.fetchNextUnusedRewardsPage(null);
		NavigationAdapter adapter = (NavigationAdapter)listView.getAdapter();
		adapter.setOptionsUpdated(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the context menu for the reward overlay, which configureReward wires to this listener
	 * and RewardClick opens through showContextMenu. For any other view nothing is inflated here.
	 * Each item gets this object as its click listener, so selections arrive in onMenuItemClick.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		MenuInflater inflater = appScreenActivity.getMenuInflater();
		
		if(v.getId() == R.id.reward_overlay_reward)
		{
		    inflater.inflate(R.menu.reward_menu, contextMenu);
		    contextMenu.setHeaderTitle(this.getContext().getString(R.string.reward_options_menu_title));
		}
		
		int size = contextMenu.size();
		for(int i = 0; i < size; i++)
		{
			contextMenu.getItem(i).setOnMenuItemClickListener(this);
		}
	}

	/**
	 * see_reward opens RewardDetailsV2Screen with the selected reward's id as reward_id,
	 * change_reward opens TaldaRoScreen with no parameters, and any other id returns false so the
	 * menu's normal handling continues.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		boolean handled = true;
		
		switch(item.getItemId())
		{
			case(R.id.see_reward):
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("reward_id", profileInfo.getSelectedRewardId());
				appScreenActivity.goToScreen(RewardDetailsV2Screen.class, params);
				break;
			}
			
			case(R.id.change_reward):
				appScreenActivity.goToScreen(TaldaRoScreen.class, null);
				break;
			
			default:
				handled = false;
		}
		
		return handled;
	}

	/**
	 * The two list events replace the adapter's rows with whatever options the data source now
	 * holds and mark them updated; an account change instead restarts both fetches through
	 * updateRows.
	 */
	@Override
	public void onNotification(String eventName, HashMap<String, Object> parameters) {
		if (eventName.equals("NavUpdatedEvent") || 
				eventName.equals("REWARDS_COUNT_TO_DISPLAY_UPDATED_EVENT")) {
			NavigationAdapter adapter = (NavigationAdapter)listView.getAdapter();
			ArrayList<SKAPI.NavMenuOption> navigationOptions = navigationBarDataSource.getNavigationOptions();
			adapter.resetRows(navigationOptions);	
		} else if (eventName.equals("UserAccountIdChangedEvent")) {
			updateRows();
		}
	}
	
	/**
	 * Cleans up the slide menu: unregisters observers, destroys the adapter
	 * and disables sliding.
	 */
	public void destroy() {
		// Cleanup all observers registered by this menu
		notificationCenter.removeObserver(this);
		
		// Destroy the adapter - this will cleanup the remaining observers and
		// image fetches
		NavigationAdapter adapter = (NavigationAdapter)listView.getAdapter();
		// The adapter is read from the list before setAdapter(null) below; in the other order
		// there would be no adapter left to destroy, and its observers and image requests would
		// stay live.
		adapter.destroyAdapter();
				
		// Dereference the listView adapter
		listView.setAdapter(null);
		
		// Disable touch interface
		setTouchModeBehind(TOUCHMODE_NONE);
		// With sliding disabled and both touch modes off, the menu can no longer be moved by touch
		// after destroy.
		setSlidingEnabled(false);
	}
		
	/**
	 * Adapter for the rows of the navigation menu.
	 */
	public static class NavigationAdapter extends SKAdapter implements INotificationObserver, IImageControllerCallback2
	{
		/**
		 * Cleared by updateRows and set by resetRows; while false, normal rows hide their numItems
		 * counts. Example: numItems 12 shows as a formatted 12 only after resetRows, while
		 * numItems -1 or null never shows.
		 */
		private Boolean optionsUpdated = false;
		private AppScreenActivity appScreenActivity;
		private ArrayList<SKAPI.NavMenuOption> items;
		/**
		 * Back reference read for its isToggling flag when deciding whether taps go through, and
		 * passed as the reward overlay's context-menu listener.
		 */
		private SlidingNavigationBar slideMenu;
		private ImageManager imageManager;
		/**
		 * Driven by getView through fetchImages; it calls this adapter back through
		 * urlsForPosition for the URLs to load and through responseReceived with each bitmap.
		 */
		private ListImageController2 imageController;
		private ProfileInfo profileInfo;
		private ProfilePoints profilePoints;
		private RewardsDataController rewardsDataController;
		private UserAccount userAccount;
		private UserEventLogger userEventLogger;
		private BadgeManager badgeManager;
		private NotificationCenter notificationCenter;
		private RedeemedRewardsDatasource redeemedRewardsDatasource;
		private URLDispatcher urlDispatcher;
		
		/**
		 * Ordinals double as Android view types: Normal 0, Profile 1, Kicks 2. Reordering the
		 * constants changes these numbers, which have to stay below getViewTypeCount.
		 */
		public enum NavigationDisplayTypes
		{
			Normal,
			Profile,
			Kicks;
		}
		
		/**
		 * Registers for badge updates at once; the flow events are added later by the login
		 * listeners, and destroyAdapter removes all of them.
		 */
		public NavigationAdapter(AppScreenActivity appScreenActivity,
				ArrayList<SKAPI.NavMenuOption> items, SlidingNavigationBar slideMenu,
				ProfileInfo profileInfo, ImageManager imageManager,
				ListView listView, ProfilePoints profilePoints,
				RewardsDataController rewardsDataController,
				UserAccount userAccount,
				UserEventLogger userEventLogger,
				BadgeManager badgeManager,
				NotificationCenter notificationCenter, 
				RedeemedRewardsDatasource redeemedRewardsDatasource,
				URLDispatcher urlDispatcher) {
			this.appScreenActivity = appScreenActivity;
			this.items = items;
			this.slideMenu = slideMenu;
			
			this.imageManager = imageManager;
			this.imageController = new ListImageController2(this.imageManager, listView, this);
			
			this.profileInfo = profileInfo;
			this.profilePoints = profilePoints;
			this.rewardsDataController = rewardsDataController;
			this.userAccount = userAccount;
			this.userEventLogger = userEventLogger;
			this.badgeManager = badgeManager;
			this.notificationCenter = notificationCenter;
			this.redeemedRewardsDatasource = redeemedRewardsDatasource;
			this.urlDispatcher = urlDispatcher;
			
			notificationCenter.addObserver(this, "InAppBadgeValuesUpdated");
		}

		/**
		 * Picks the row builder from the position-based view type, so a recycled convertView
		 * matches the layout that builder expects, then asks the image controller to load the
		 * row's images; bitmaps already cached were placed by the builder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			SKAPI.NavMenuOption item = (SKAPI.NavMenuOption) getItem(position);
			
			if(getItemViewType(position) == NavigationDisplayTypes.Profile.ordinal())
				convertView = getProfileView(position, convertView, parent, item);
			else if(getItemViewType(position) == NavigationDisplayTypes.Kicks.ordinal())
				convertView = getKicksView(position, convertView, parent, item);
			else
				convertView = getNormalView(position, convertView, parent, item);
					
			imageController.fetchImages(position);
			return convertView;
		}
		
		/**
		 * Builds the header row in one of two states chosen by userAccount.isRegistered.
		 * Registered users see their photo and reward progress; others see three login buttons,
		 * each with its own log record and a listener that holds the adapter weakly. The row
		 * height is reset to the current height of whichever child is shown.
		 */
		private View getProfileView(int position, View convertView, ViewGroup parent, SKAPI.NavMenuOption item) {
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(appScreenActivity);
				convertView = li.inflate(R.layout.navigation_bar_profile_row, parent, false);
			}
			
			// A new listener is attached on every bind so a recycled view carries the current item
			// and position.
			convertView.setOnClickListener(new RowClick(this, item, position, true, false));
						
			ImageView profilePhoto = (ImageView)convertView.findViewById(R.id.profile_photo);
			View facebookView = convertView.findViewById(R.id.logout_state);
			UserEventRelativeLayout rewardView = (UserEventRelativeLayout)convertView.findViewById(R.id.reward_overlay_reward);
			SKButton gplusLoginButton = (SKButton)convertView.findViewById(R.id.login_use_google_plus_button);
			SKButton fbLoginButton = (SKButton)convertView.findViewById(R.id.login_use_facebook_button);
			SKButton emailLoginButton = (SKButton)convertView.findViewById(R.id.no_facebook_button);
			
			if (userAccount.isRegistered())
			{
				// Sized from the photo's current height so the row fits the registered layout;
				// getHeight is 0 until that view has been laid out.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, profilePhoto.getHeight());
				convertView.setLayoutParams(lp);
				
				if(isProfileReady())
				{
					// Only the cached bitmap is used here; when it is missing the placeholder
					// stays until responseReceived delivers the downloaded photo.
					Bitmap mainImage = imageManager.findBitmapInCache(profileInfo.profile.profilePhotoUrl);
					if(mainImage != null)
						profilePhoto.setImageBitmap(mainImage);
					else
						profilePhoto.setImageResource(R.drawable.add_profile_photo);
				}
				else
					profilePhoto.setImageResource(R.drawable.add_profile_photo);
				
				facebookView.setVisibility(View.GONE);
				rewardView.setVisibility(View.VISIBLE);
				configureReward(rewardView, position);
				
				// The login buttons are gone in this state and get the impression constraint key;
				// the unregistered branch removes the key from them and adds it to the reward view
				// instead.
				gplusLoginButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
				fbLoginButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
				emailLoginButton.addImpressionConstraintKey("ViewVisibleConstraintKey");
			}
			
			else // not registered
			{
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, facebookView.getHeight());
				convertView.setLayoutParams(lp);
				
				rewardView.setVisibility(View.GONE);
				facebookView.setVisibility(View.VISIBLE);
				
				// Clears any photo left in a recycled view.
				profilePhoto.setImageDrawable(null);
				
				// Each button's log record differs only in its element value, and the same number
				// is passed to getOriginParams when that button starts its flow.
				SKAPI.ClientLogRecord gplusLogRecord = new SKAPI.ClientLogRecord();
				gplusLogRecord.action = 7;
				gplusLogRecord.element = 70;
				gplusLoginButton.setupEventLog(gplusLogRecord, userEventLogger, null);
				gplusLoginButton.setOnClickListener(new GPlusLoginClickListener(this));
				gplusLoginButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
				
				SKAPI.ClientLogRecord fbLogRecord = new SKAPI.ClientLogRecord();
				fbLogRecord.action = 7;
				fbLogRecord.element = 30;
				fbLoginButton.setupEventLog(fbLogRecord, userEventLogger, null);
				fbLoginButton.setOnClickListener(new FBLoginClickListener(this));
				fbLoginButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
				
				SKAPI.ClientLogRecord emailLogRecord = new SKAPI.ClientLogRecord();
				emailLogRecord.action = 7;
				emailLogRecord.element = 31;
				emailLoginButton.setupEventLog(emailLogRecord, userEventLogger, null);
				emailLoginButton.setOnClickListener(new EmailLoginClickListener(this));
				emailLoginButton.removeImpressionConstraintKey("ViewVisibleConstraintKey");
				
				rewardView.addImpressionConstraintKey("ViewVisibleConstraintKey");
			}
			
			return convertView;
		}
		
		private View getNormalView(int position, View convertView, ViewGroup parent, SKAPI.NavMenuOption item) {
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(appScreenActivity);
				convertView = li.inflate(R.layout.navigation_bar_row, null);
			}
			
			convertView.setOnClickListener(new RowClick(this, item, position, false, false));
			TextView rowText = (TextView) convertView.findViewById(R.id.row_text);
			rowText.setText(item.menuText);
						
			// The icon is taken from cache here; getView's fetchImages call requests it, and
			// responseReceived sets it once loaded.
			if (item.menuIconUrl != null) {
				Bitmap mainImage = imageManager
						.findBitmapInCache(item.menuIconUrl);
				ImageView rowIcon = (ImageView) convertView
						.findViewById(R.id.row_icon);
				rowIcon.setImageBitmap(mainImage);
								
			}
						
			TextView rowCount = (TextView) convertView.findViewById(R.id.row_count);
			
			// Rows with optionType 4 always show the redeemed-rewards count from the data source,
			// even before fresh options arrive; other rows show numItems only when optionsUpdated
			// is set and the value is zero or more.
			if (item.optionType != null
					&& item.optionType == 4) {
				rowCount.setVisibility(View.VISIBLE);
				rowCount.setText(redeemedRewardsDatasource.getRewardsCountToDisplay());
			} else if (optionsUpdated && item.numItems != null && item.numItems > -1) {
				rowCount.setVisibility(View.VISIBLE);
				rowCount.setText(NumberFormatter.formatWholeNumber(item.numItems));
			} else {
				rowCount.setVisibility(View.GONE);
			}

			TextView rowBadge = (TextView) convertView
					.findViewById(R.id.row_badge);
			// Hidden first so a recycled view does not keep another row's badge.
			rowBadge.setVisibility(View.GONE);
			
			// Check if its the invite row and set the badge values
			if (item.optionType != null
					&& item.optionType == 6) {

				// Sum of two badge values from the BadgeManager; for example 2 and 3 show a badge
				// of 5, while a total of 0 leaves it hidden.
				int invitesTotalBadgeVal = badgeManager.getBadgeValue(1) 
										 + badgeManager.getBadgeValue(4);
				if (invitesTotalBadgeVal > 0) {
					rowBadge.setText(Integer.toString(invitesTotalBadgeVal));
					rowBadge.setVisibility(View.VISIBLE);
				}
			}
			
			return convertView;
		}
		
		/**
		 * Builds the points row with a fixed icon and the current and lifetime totals, or zeros
		 * while profilePoints is null; its tap goes to goToAllTimeKicks through RowClick's points
		 * flag.
		 */
		private View getKicksView(int i, View convertView, ViewGroup parent, SKAPI.NavMenuOption item) {
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(appScreenActivity);
				convertView = li.inflate(R.layout.navigation_bar_kicks_row, parent, false);
			}
			
			convertView.setOnClickListener(new RowClick(this, item, i, false, true));
			
			ImageView rowIcon = (ImageView) convertView.findViewById(R.id.row_icon);
			rowIcon.setImageResource(R.drawable.icon_kicks);
			
			TextView currentKicksValue = (TextView)convertView.findViewById(R.id.current_kicks_count);
			TextView allTimeKicksValue = (TextView)convertView.findViewById(R.id.all_time_kicks_count);
			if(profilePoints != null)
			{
				currentKicksValue.setText(NumberFormatter.formatWholeNumber(profilePoints.getCoinsBalance()));
				allTimeKicksValue.setText(NumberFormatter.formatWholeNumber(profilePoints.getLifetimeCoins()));
			}
			else //no kicks data yet, put zeroes in the view
			{
				currentKicksValue.setText("0");
				allTimeKicksValue.setText("0");
			}
			
			return convertView;
		}
		
		/**
		 * Guards every read of profileInfo.profile in getProfileView and urlsForPosition.
		 */
		private boolean isProfileReady()
		{
			return (profileInfo != null && profileInfo.profile != null); //need the url from the profile
		}
		
		/**
		 * Fills the reward overlay for the selected reward. With a reward, the bar's progress is
		 * its kick cost passed through profilePoints.getCurrentProgress and then roundProgress;
		 * the thumbnail shows if cached, otherwise the default image until responseReceived swaps
		 * them. With no reward the default image shows. Both the overlay's long-press menu and its
		 * tap are wired at the end.
		 */
		private void configureReward(UserEventRelativeLayout rewardView, int i)
		{
			String rewardId = profileInfo.getSelectedRewardId();
			RewardMallElementV2 reward = rewardsDataController.getReward(rewardId);
			
			ProgressBar progressBar = (ProgressBar)rewardView.findViewById(R.id.reward_progress_bar);
			ImageView selectedRewardImage = (ImageView)rewardView.findViewById(R.id.reward_image);
			View defaultRewardImage = rewardView.findViewById(R.id.default_reward_image);
			String imageUrl = null;
			
			if(reward != null)
			{
				int targetKicks = RewardsDataController.getRewardCostInKicks(reward);
				int displayedProgress = profilePoints.getCurrentProgress(targetKicks);
				
				int roundedProgress = profilePoints.roundProgress(displayedProgress);
				progressBar.setProgress(roundedProgress);
				
				if(reward.thumbnailDetails != null)
				{
					imageUrl = reward.thumbnailDetails.thumbnailImageUrl;
					Bitmap b = imageManager.findBitmapInCache(imageUrl);
					if(b != null) // can use downloaded reward image
					{
						selectedRewardImage.setImageBitmap(b);
						selectedRewardImage.setVisibility(View.VISIBLE);
						defaultRewardImage.setVisibility(View.GONE);
					}
					else
					{
						defaultRewardImage.setVisibility(View.VISIBLE);
						selectedRewardImage.setVisibility(View.GONE);
					}
				}
			}
			else // no reward selected
			{
				defaultRewardImage.setVisibility(View.VISIBLE);
				selectedRewardImage.setVisibility(View.GONE);
			}
			
			SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
			logRecord.action = 4;
			logRecord.element = 10;
			// The row position goes into the log record so the overlay's events carry where in the
			// list they came from.
			logRecord.verticalListDataPos = i;
			rewardView.setupEventLog(logRecord, userEventLogger, null);
			rewardView.setOnCreateContextMenuListener(slideMenu);
			rewardView.setOnClickListener(new RewardClick(this));
		}
		
		@Override
		public int getCount() {
			// Null items count as no rows.
			return items != null ? items.size() : 0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public int getItemViewType(int position)
		{
			// Row type is fixed by position, not by the option's data: 0 is the header, 1 the
			// points row, anything else a normal row. Example: position 4 returns Normal's ordinal
			// 0.
			return position == 0 ? NavigationDisplayTypes.Profile.ordinal() 
					: (position == 1 ? NavigationDisplayTypes.Kicks.ordinal() : NavigationDisplayTypes.Normal.ordinal()); 
		}

		@Override
		public int getViewTypeCount()
		{
			// Three types, matching the enum, so Android keeps a separate recycling pool for each
			// row layout.
			return NavigationDisplayTypes.values().length;
		}

		public void setOptionsUpdated(boolean bool) {
			optionsUpdated = bool;
		}

		/**
		 * Handles badge updates by redrawing, and the two registration-flow events that the login
		 * listeners subscribe to just before starting a flow.
		 */
		@Override
		public void onNotification(String name, HashMap<String, Object> arguments)
		{
			if(name == "InAppBadgeValuesUpdated")
			{
				notifyDataSetChanged();
			} else if (name.equals("FlowEndedEvent")) {
				handleFlowEndedEvent(arguments);
			} else if (name.equals("HandleAvailableEvent")) {
				processHandleAvailableEvent(arguments);
			}
		}

		/**
		 * On success the list is redrawn so the header shows its registered state; otherwise the
		 * activity is asked to finish the flow. Either way both flow subscriptions end, so each
		 * later login tap registers them afresh.
		 */
		private void handleFlowEndedEvent(HashMap<String, Object> arguments) {
			IRegistrationAndLoginFlow.FlowStatus flowStatus = (IRegistrationAndLoginFlow.FlowStatus)arguments.get("FlowStatus");
			
			if(flowStatus.equals(IRegistrationAndLoginFlow.FlowStatus.SUCCESS))
				notifyDataSetChanged(); //hide the logged out state stuff
			else
				appScreenActivity.finishCurrentFlowIfNotRegistrationContext();
			
			notificationCenter.removeObserver(this, "HandleAvailableEvent");
			notificationCenter.removeObserver(this, "FlowEndedEvent");
		}

		/**
		 * A handle status of UNKNOWN also drops the FlowEndedEvent subscription, so no flow-end
		 * handling follows; any other status keeps it until handleFlowEndedEvent runs. The
		 * HandleAvailableEvent subscription ends in every case.
		 */
		private void processHandleAvailableEvent(HashMap<String, Object> arguments) {
			IRegistrationAndLoginFlow.HandleStatus handleStatus = (IRegistrationAndLoginFlow.HandleStatus)arguments.get("HandleStatus");
			
			if(handleStatus.equals(IRegistrationAndLoginFlow.HandleStatus.UNKNOWN))
			{
				notificationCenter.removeObserver(this, "FlowEndedEvent");
			}
			
			notificationCenter.removeObserver(this, "HandleAvailableEvent");
		}
		
		/**
		 * Called from SlidingNavigationBar.destroy; removes the badge subscription and any pending
		 * flow subscriptions and cancels image loads in progress.
		 */
		@Override
		public void destroyAdapter() {
			// Cleanup all observers registered by this adapter
			notificationCenter.removeObserver(this);
			
			this.imageController.cancelAll();
		}

		/**
		 * Called from the Navigation bar view when the navigation row links are
		 * updated
		 */
		public void resetRows(ArrayList<SKAPI.NavMenuOption> items)
		{
			// The list reference is stored as passed, so the adapter reads the caller's list
			// object directly.
			this.items = items;
			this.optionsUpdated = true; //row counts are shown only once fresh options arrived
			notifyDataSetChanged();
		}
		
		/**
		 * Tells the image controller which URLs to load for a row, keyed by target view id. The
		 * header row, once the profile is loaded, asks for the photo and the selected reward's
		 * thumbnail, each only when its URL is set; every other case, including the points row and
		 * the header before the profile loads, asks for the option's icon URL when present. An
		 * empty map means nothing to load.
		 */
		@Override
		public HashMap<ViewId, String> urlsForPosition(int position,
				View rowView)
		{
			HashMap<ViewId, String> urls = new HashMap<ViewId, String>();
			
			if(getItemViewType(position) == NavigationDisplayTypes.Profile.ordinal() && isProfileReady())
			{
				if(profileInfo.profile.profilePhotoUrl != null)
					urls.put(new ViewId(R.id.profile_photo), profileInfo.profile.profilePhotoUrl);

				RewardMallElementV2 selectedReward = rewardsDataController.getReward(profileInfo.getSelectedRewardId());
				if(selectedReward != null && selectedReward.thumbnailDetails != null && selectedReward.thumbnailDetails.thumbnailImageUrl != null)
					urls.put(new ViewId(R.id.reward_image), selectedReward.thumbnailDetails.thumbnailImageUrl);
			}
			else // not profile row
			{
				SKAPI.NavMenuOption item = items.get(position);			
				if (item.menuIconUrl != null)
					urls.put(new ViewId(R.id.row_icon), item.menuIconUrl);
			}
			
			return urls;
		}
		
		/**
		 * Places a downloaded bitmap. For the header the view is found by the requested id, and a
		 * reward thumbnail also hides the default image; every other row puts it in row_icon,
		 * which for the points row replaces the fixed icon. A null rowView is skipped.
		 */
		@Override
		public void responseReceived(int position, ViewId viewId,
				View rowView, String url, Bitmap image)
		{
			if (getItemViewType(position) == NavigationDisplayTypes.Profile.ordinal())
			{
				if(rowView != null)
				{
					ImageView iv = (ImageView)rowView.findViewById(viewId.intValue());
					iv.setImageBitmap(image);
					
					if(viewId.intValue() == R.id.reward_image)
					{
						iv.setVisibility(View.VISIBLE);
						rowView.findViewById(R.id.default_reward_image).setVisibility(View.GONE);
					}
				}
			}
			else // standard navigation row or Kicks
			{
				if(rowView != null)
				{
					ImageView iv = (ImageView)rowView.findViewById(R.id.row_icon);
					iv.setImageBitmap(image);
				}
			}
		}
		
		/**
		 * Row and login taps are dropped while the menu is animating.
		 */
		private boolean shouldAllowClickListener() {
			return !slideMenu.isToggling;
		}
		
		/**
		 * Builds the origin parameters for a registration flow; the flow and plain keys get the
		 * same values. Example: getOriginParams(30) gives screen 49 and element 30 under both key
		 * pairs, plus LaunchPhoneVerificationPostRegistration set to true.
		 */
		private Map<String, String> getOriginParams(int element) {
			Map<String, String> params = new HashMap<String, String>();

			params.put("flow_origin_screen", Integer.toString(49));
			params.put("origin_screen", Integer.toString(49));

			params.put("flow_origin_element", Integer.toString(element));
			params.put("origin_element", Integer.toString(element));
			params.put("LaunchPhoneVerificationPostRegistration", String.valueOf(true));
			
			return params;
		}
		
		/**
		 * Each listener holds the adapter through a WeakReference, so the views it is attached to
		 * do not keep the adapter reachable; once the adapter is collected, a tap does nothing.
		 */
		private static class GPlusLoginClickListener implements View.OnClickListener {

			private WeakReference<NavigationAdapter> navAdapterRef;
			
			public GPlusLoginClickListener(NavigationAdapter adapter) {
				this.navAdapterRef = new WeakReference<NavigationAdapter>(adapter);
			}
			
			@Override
			public void onClick(View v) {
				NavigationAdapter adapter = this.navAdapterRef.get();
				if (adapter != null && adapter.shouldAllowClickListener()) {
					// Subscribing before the flow starts lets its outcome reach
					// handleFlowEndedEvent and processHandleAvailableEvent, which remove these
					// subscriptions again.
					adapter.notificationCenter.addObserver(adapter, "HandleAvailableEvent");
					adapter.notificationCenter.addObserver(adapter, "FlowEndedEvent");
					adapter.appScreenActivity.goToGooglePlusRegistration(adapter.getOriginParams(70));
				}
			}
		}

		private static class FBLoginClickListener implements View.OnClickListener {

			private WeakReference<NavigationAdapter> navAdapterRef;
			
			public FBLoginClickListener(NavigationAdapter adapter) {
				this.navAdapterRef = new WeakReference<NavigationAdapter>(adapter);
			}
			
			@Override
			public void onClick(View v) {
				NavigationAdapter adapter = this.navAdapterRef.get();
				if (adapter != null && adapter.shouldAllowClickListener()) {
					adapter.notificationCenter.addObserver(adapter, "HandleAvailableEvent");
					adapter.notificationCenter.addObserver(adapter, "FlowEndedEvent");
					adapter.appScreenActivity.goToFbRegistration(adapter.getOriginParams(30));
				}
			}
		}
		
		private static class EmailLoginClickListener implements View.OnClickListener {

			private WeakReference<NavigationAdapter> navAdapterRef;
			
			public EmailLoginClickListener(NavigationAdapter adapter) {
				this.navAdapterRef = new WeakReference<NavigationAdapter>(adapter);
			}
			
			@Override
			public void onClick(View v) {
				NavigationAdapter adapter = this.navAdapterRef.get();
				// The email flow starts without the two flow subscriptions the other login buttons
				// add.
				if (adapter != null && adapter.shouldAllowClickListener()) {
					adapter.appScreenActivity.goToEmailRegistration(adapter.getOriginParams(31));
				}
			}
		}
		
		/**
		 * Row tap handler; its two flags tell the header, the points row and a normal option apart
		 * and pick both the action and the logged element.
		 */
		private static class RowClick implements View.OnClickListener {

			private WeakReference<NavigationAdapter> navAdapterRef;
			private SKAPI.NavMenuOption item;
			private int position;
			private boolean fromProfileHeader;
			private boolean fromPointsRow;
			
			public RowClick(NavigationAdapter adapter, SKAPI.NavMenuOption item, int position, boolean fromProfileHeader, boolean fromPointsRow) {
				this.navAdapterRef = new WeakReference<NavigationAdapter>(adapter);
				this.item = item;
				this.position = position;
				this.fromProfileHeader = fromProfileHeader;
				this.fromPointsRow = fromPointsRow;
			}
			
			@Override
			public void onClick(View v) {
				NavigationAdapter adapter = this.navAdapterRef.get();
				if (adapter != null && adapter.shouldAllowClickListener()) {
					if(fromPointsRow) {
						goToAllTimeKicks();
					} else {
						// Header and normal rows dispatch the option's skLink through the URL
						// dispatcher.
						adapter.urlDispatcher.dispatchURL(item.skLink);
					} 
					
					// The tap is logged even when goToAllTimeKicks found no history URL and did
					// not navigate.
					SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
					logRecord.action = 4;
					logRecord.verticalListDataPos = position;
					
					if(fromProfileHeader)
					{
						logRecord.element = 9;
					}
					else if(fromPointsRow)
					{
						logRecord.element = 69;
					}
					else //standard navigation row
					{
						logRecord.element = 11;
						logRecord.title = item.menuText;
					}
					adapter.userEventLogger.detectedEvent(logRecord);
				}
			}
			
			/**
			 * Opens the user's action history URL in a WebViewScreen with a header title, and
			 * returns false without navigating when the profile or that URL is missing. The title
			 * uses the plural resource with the lifetime total as quantity, so the locale picks
			 * the form for one or many; with no points data it falls back to a fixed string.
			 */
			private boolean goToAllTimeKicks()
			{
				boolean ok = false;
				NavigationAdapter adapter = this.navAdapterRef.get();
				ProfileInfo profileInfo = adapter.profileInfo;
				if(profileInfo != null && profileInfo != null &&
						profileInfo.profile != null && profileInfo.profile.userActionHistoryUrl != null)
				{
					String title = null;
					Integer coins = adapter.profilePoints != null ? adapter.profilePoints.getLifetimeCoins() : null;
					if(coins != null)
					{
						title = adapter.appScreenActivity.getResources().getQuantityString(R.plurals.left_nav_n_all_time_kicks, coins, NumberFormatter.formatWholeNumber(coins));
					}
					else
					{
						title = adapter.appScreenActivity.getString(R.string.left_nav_all_time_kicks);
					}
					
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("url", profileInfo.profile.userActionHistoryUrl);
					parameters.put("transparent", false + "");
					parameters.put("background", "paper_texture");
					parameters.put("show_nav_bar", "false");
					parameters.put("header_title", title);
					parameters.put("show_header", String.valueOf(true));
					adapter.appScreenActivity.goToScreen(WebViewScreen.class, parameters);
					ok = true;
				}
				return ok;
			}
		}
		
		/**
		 * Tapping the reward overlay opens the reward context menu when a selected reward's cost
		 * is not Integer.MAX_VALUE, and otherwise goes straight to TaldaRoScreen.
		 */
		private static class RewardClick implements View.OnClickListener {

			private WeakReference<NavigationAdapter> navAdapterRef;
			
			public RewardClick(NavigationAdapter adapter) {
				this.navAdapterRef = new WeakReference<NavigationAdapter>(adapter);
			}
			
			@Override
			public void onClick(View v) {
				NavigationAdapter adapter = this.navAdapterRef.get();
				if (adapter != null) {
					String currentRewardId = adapter.profileInfo.getSelectedRewardId();
					if (currentRewardId != null && RewardsDataController.getRewardCostInKicks(adapter.rewardsDataController.getReward(currentRewardId)) != Integer.MAX_VALUE)
					{
						v.showContextMenu();
					}
					else
					{
						adapter.appScreenActivity.goToScreen(TaldaRoScreen.class, null);
					}
				}
			}
		}
	}
}

/*
 * Builds the profile list as three stacked sections of a SectionedListAdapter: a profile header, a
 * row of sub-tab buttons, and the content of the selected tab, which is my stuff, badges or an
 * optional web page. All five child adapters are created once with consecutive view-type ranges;
 * changing tabs swaps only the third section and resets the list's adapter. The web tab exists
 * only while the profile carries a non-empty web tab URL, so profile updates re-check the tabs and
 * may fall back to my stuff. The selected tab is the only state saved and restored.
 */
package com.melmetro.app.adapter;

import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.activity.ProfileScreen;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.controllers.SKUrlHandlerFactory;
import com.melmetro.app.controllers.UserRegistrationController;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.widget.ISubTabViewCallback;

public class ProfileListAdapter extends SectionedListAdapter implements
		ISubTabViewCallback {

	ProfileScreen screen;
	private UserRegistrationController userRegController;
	private ButtonDrawableFactory buttonDrawableFactory;
	private FrameConfigurator frameConfigurator;
	private SKUrlHandlerFactory skUrlHandlerFactory;
	SKLogger logger;

	private ProfileTopAdapter topAdapter;
	private SubTabAdapter subTabAdapter;
	private MyStuffAdapter myStuffAdapter;
	private BadgesAdapter badgesAdapter;
	private WebViewAdapter webViewAdapter;

	// flag showing if we have a web tab
	private boolean hasWebViewTab;
	/**
	 * Value of hasWebViewTab before the latest configureSubTabs call; onProfileInfoUpdated
	 * compares the two to tell whether the number of tabs changed.
	 */
	private boolean previousHasWebViewTab;
	private String webTabName;
	private String webTabUrl;
	private static final int WEBVIEW_MINIMUM_HEIGHT = 220;

	/**
	 * Holds one of the SELECTED_TAB_ values; restored from saved state before the adapters are
	 * built, so the right section is installed from the start.
	 */
	private int selectedTab = 0; // tab initially selected
	// since web tab is optional, keep separate indices.
	private static final int SELECTED_TAB_MYSTUFF = 0;
	private static final int SELECTED_TAB_BADGES = 1;
	private static final int SELECTED_TAB_WEBVIEW = 2;
	private static final int SELECTED_TAB_DEFAULT = SELECTED_TAB_MYSTUFF;

	/**
	 * Section slots in the parent adapter; only TAB_ADAPTER_IDX is replaced later.
	 */
	public static final int TOP_ADAPTER_IDX = 0;
	public static final int SUBTAB_ADAPTER_IDX = 1;
	public static final int TAB_ADAPTER_IDX = 2;

	public ProfileListAdapter(ListView listView, ProfileScreen screen,
			ProgressBar progressBar,
			UserRegistrationController userRegController,
			ButtonDrawableFactory buttonDrawableFactory,
			FrameConfigurator frameConfigurator,
			SKUrlHandlerFactory skUrlHandlerFactory, Object savedState) {

		super(listView, screen.imageManager, progressBar);

		this.screen = screen;
		this.userRegController = userRegController;
		this.buttonDrawableFactory = buttonDrawableFactory;
		this.frameConfigurator = frameConfigurator;
		this.skUrlHandlerFactory = skUrlHandlerFactory;
		logger = screen.logger;
		// State of any other type is ignored, leaving the default tab.
		if (savedState != null && savedState instanceof ProfileListSavedState) {
			selectedTab = ((ProfileListSavedState) savedState).selectedTab;
		}
		viewTypeCount = initializeAdapters();
		listView.setItemsCanFocus(true);
	}

	@Override
	public void shouldSetImages(boolean value) {
		// Passed to the header, sub-tab, my-stuff and badges adapters; the web view adapter is
		// left as it is.
		setImages = value;
		if (topAdapter != null) {
			((ProfileTopAdapter) topAdapter).setImages = setImages;
		}
		if (subTabAdapter != null) {
			((SubTabAdapter) subTabAdapter).setImages = setImages;
		}
		if (myStuffAdapter != null) {
			((MyStuffAdapter) myStuffAdapter).setImages = setImages;
		}
		if (badgesAdapter != null) {
			((BadgesAdapter) badgesAdapter).setImages = setImages;
		}
	}

	// map tab to adapter
	private SKBaseAdapter getAdapter(int tab) {
		SKBaseAdapter adapter = null;
		// A tab value outside the three constants yields null.
		switch (tab) {
		case SELECTED_TAB_MYSTUFF:
			adapter = myStuffAdapter;
			break;
		case SELECTED_TAB_BADGES:
			adapter = badgesAdapter;
			break;
		case SELECTED_TAB_WEBVIEW:
			adapter = webViewAdapter;
			break;
		}
		return adapter;
	}

	private void configureSubTabs() {
		this.previousHasWebViewTab = hasWebViewTab;
		this.hasWebViewTab = false;
		// With no profile the web tab is treated as absent, while the previous name and URL are
		// kept.
		if (screen.profileInfo.profile != null) {
			this.webTabName = screen.profileInfo.profile.webTabName;
			this.webTabUrl = screen.profileInfo.profile.webTabUrl;
			// check for a webview tab
			if (this.webTabUrl == null || this.webTabUrl.length() == 0) {
				this.hasWebViewTab = false;
			} else
				this.hasWebViewTab = true;
		}

		// if we no longer have a webview tab, but it was previously selected
		// change the tab to default
		if (!this.hasWebViewTab && selectedTab == SELECTED_TAB_WEBVIEW) {
			// reset the tab to the default
			if (myStuffAdapter == null) {
				// During initializeAdapters the my-stuff adapter does not exist yet, so only the
				// index is reset; later calls go through subTabChanged, which also swaps the
				// section and refreshes it.
				selectedTab = SELECTED_TAB_DEFAULT;
			} else {
				subTabChanged(SELECTED_TAB_DEFAULT);
			}

		}

		// Add buttons if they exist
		int numTotalButtons = 2;
		// Two fixed tabs, plus the web tab when present; each button gets the total count and
		// whether it is the selected one.
		if (hasWebViewTab) {
			numTotalButtons = 3;
		}

		subTabAdapter
				.addButton(
						(selectedTab == SELECTED_TAB_MYSTUFF),
						SELECTED_TAB_MYSTUFF,
						numTotalButtons,
						screen.activity.getString(R.string.mystuff));
		subTabAdapter.addButton((selectedTab == SELECTED_TAB_BADGES),
				SELECTED_TAB_BADGES, numTotalButtons,
				screen.activity.getString(R.string.badges));
		if (hasWebViewTab) {
			subTabAdapter.addButton((selectedTab == SELECTED_TAB_WEBVIEW),
					SELECTED_TAB_WEBVIEW, numTotalButtons, this.webTabName);
		}
	}

	/**
	 * Assigns consecutive view types: header 0, sub-tabs 1, my stuff 2 to 4, badges 5 to 7, web
	 * view 8, returning 9 as the total. configureSubTabs runs before the web view adapter is
	 * built, so webTabUrl is already set when passed to it.
	 */
	private int initializeAdapters() {
		int currentViewType = 0;

		// Create stack of adapters

		// Top adapter 1 view type
		topAdapter = new ProfileTopAdapter(this, logger, this.userRegController);
		topAdapter.setItemViewTypeStart(currentViewType);
		topAdapter.initialize();
		currentViewType++;

		// Sub tab adapter 1 view type
		subTabAdapter = new SubTabAdapter("Profile", screen.activity, this,
				logger);
		subTabAdapter.setItemViewTypeStart(currentViewType);
		subTabAdapter.initialize();
		configureSubTabs();
		currentViewType++;

		// My stuff adapter 3 view types for the 3 rows of display
		myStuffAdapter = new MyStuffAdapter(this, this.buttonDrawableFactory);
		myStuffAdapter.setItemViewTypeStart(currentViewType);
		myStuffAdapter.initialize();
		currentViewType += 3;

		// Badge adapter 3 view types for the 3 rows of display
		badgesAdapter = new BadgesAdapter(this, this.buttonDrawableFactory);
		badgesAdapter.setItemViewTypeStart(currentViewType);
		badgesAdapter.initialize();
		currentViewType += 3;

		// Webview adapter 1 view type
		webViewAdapter = new WebViewAdapter(screen.activity, this,
				R.layout.profile_webview,
				R.drawable.subtab_webview_background, R.id.profile_webview,
				R.id.profile_webview_progress, WEBVIEW_MINIMUM_HEIGHT,
				webTabUrl, skUrlHandlerFactory, frameConfigurator);
		webViewAdapter.setItemViewTypeStart(currentViewType);
		webViewAdapter.initialize();
		currentViewType++;

		// Top and sub tab adapters are fixed; the tab adapter is replaced on tab change
		addDataAdapter(TOP_ADAPTER_IDX, topAdapter);
		addDataAdapter(SUBTAB_ADAPTER_IDX, subTabAdapter);
		addDataAdapter(TAB_ADAPTER_IDX, getAdapter(selectedTab));

		return currentViewType;
	}

	@Override
	public void subTabChanged(int subTab) {
		// Images are released through the list before the section is swapped, and resetting the
		// list's adapter afterwards makes it rebuild its rows for the new section.
		ImagePruner.releaseImages(listView);
		selectedTab = subTab;
		replaceDataAdapter(TAB_ADAPTER_IDX, getAdapter(selectedTab));
		// Only the two data tabs refresh here; the web tab refreshes from onProfileInfoUpdated.
		if (selectedTab == SELECTED_TAB_MYSTUFF) {
			myStuffAdapter.refresh();
		} else if (selectedTab == SELECTED_TAB_BADGES) {
			badgesAdapter.refresh();
		}
		listView.setAdapter(this);
	}

	@Override
	public void destroyAdapter() {
		// Tears down the parent first, then every child, including the tab adapters not currently
		// installed.
		super.destroyAdapter();
		topAdapter.destroyAdapter();
		subTabAdapter.destroyAdapter();
		myStuffAdapter.destroyAdapter();
		badgesAdapter.destroyAdapter();
		webViewAdapter.destroyAdapter();
	}

	public void onProfileInfoUpdated() {
		configureSubTabs();
		if (hasWebViewTab)
			webViewAdapter.refresh(webTabUrl);
		if (selectedTab == SELECTED_TAB_MYSTUFF) {
			myStuffAdapter.refresh();
		} else if (selectedTab == SELECTED_TAB_BADGES) {
			badgesAdapter.refresh();
		}
		// If hasWebViewTab has changed, the number of tabs has changed
		// so reset the data adapter
		if (previousHasWebViewTab == hasWebViewTab) {
			notifyDataSetChanged();
		} else
			listView.setAdapter(this);
	}

	@Override
	public Object saveInstanceState() {
		// Only the selected tab survives; the constructor reads it back when given a
		// ProfileListSavedState.
		ProfileListSavedState state = new ProfileListSavedState();
		state.selectedTab = selectedTab;
		return state;
	}

	public static class ProfileListSavedState {
		public int selectedTab;
	}

}

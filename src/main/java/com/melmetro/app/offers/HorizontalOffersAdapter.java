package com.melmetro.app.offers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.books.ModifyUserBookScreen;
import com.melmetro.app.books.UserBookCoverAdapter;
import com.melmetro.app.controllers.HorizontalListImageController;
import com.melmetro.app.controllers.IHorizontalListImageControllerCallback;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * The adapter responible for showing each Bonus card in the offers stream
 * Will also fetch all of the proper images and handle displaying the
 * instant bonuses.
 *
 */
public class HorizontalOffersAdapter extends SKAdapter implements
		INotificationObserver, OfferCardController.IOfferCardCallback, HorizontalListView.IActiveHorizontalViewListener,
		IHorizontalListImageControllerCallback
{

	// The inset width for each offer is the number of pixels from the left and right of the screen.
	private int										FILLER_WIDTH;

	private static final int						CARD_WIDTH			= 282;

	// Base view we attach to
	private HorizontalListView						offerListView;

	// Current position;
	private int										currentPosition;

	// The left pointer that tells the user how to swipe back
	private View									arrowView;

	// is the list scrolling?
	private boolean									isScrolling;

	// Use the horizontal list image Controller to fetch the offer images.
	private HorizontalListImageController			horizontalListImageController;

	// The offers
	private ArrayList<EntityToken>			offerTokens;

	// Offer card card controller
	private OfferCardController						offerCardController;

	// Handles the cover card
	private UserBookCoverAdapter					coverCardAdapter;

	// Handles the endcard
	private BookEndCardAdapter 						bookEndCardAdapter;
	
	// Offer card toast controller
	private OfferCardToastController				offerCardToastController;

	// notification center
	private NotificationCenter						notificationCenter;

	// User account
	private UserAccount								userAccount;

	// Data sources and image manager
	private OffersDataSource						offersDataSource;
	private StoriesDataSource						storiesDataSource;
	private ImageManager							imageManager;

	// Client flags manager for the offer fetch sizes
	private ClientFlagsManager						clientFlagsManager;

	// Holds the last index that was loaded by the adapter to show when to load the next page of offers
	private int										lastOfferPositionFetched;

	// Position and row of this deck in the vertical list
	private Integer									verticalListDisplayPos;
	private Integer									verticalListDataPos;
	private View									verticalListRowView;
	private Activity								activity;
	private EntityToken						storyToken;
	private Context									context;

	/**
	 * The offer types
	 * 
	 */
	private static enum OFFER_CARD_TYPE
	{
		SPACER, LOADING, REGULAR, FULL_IMAGE, INSTANT_BONUS, COVER, END;
	}

	/**
	 * our constructor.
	 */
	public HorizontalOffersAdapter(ClientFlagsManager clientFlagsManager, NotificationCenter notCenter,
			StoriesDataSource storiesDataSource, OffersDataSource offersDataSource, ImageManager imageManager,
			BitmapHelpers bitmapHelpers, UserAccount userAccount, OfferCardController.OfferCardControllerFactory offerControllerFactory,
			UserEventLogger userEventLogger, OfferCardToastController offerCardToastController,
			Activity activity, EntityToken storyToken, Integer displayPos, Integer dataPos, Context context)
	{

		// Set up offer card controller
		this.clientFlagsManager = clientFlagsManager;
		this.notificationCenter = notCenter;
		this.storiesDataSource = storiesDataSource;
		this.offersDataSource = offersDataSource;
		this.imageManager = imageManager;
		this.userAccount = userAccount;
		this.activity = activity;
		this.storyToken = storyToken;
		this.verticalListDisplayPos = displayPos;
		this.verticalListDataPos = dataPos;
		this.offerCardToastController = offerCardToastController;
		this.context = context;
		this.offerCardController = offerControllerFactory.createOfferCardController(activity,
						this, userEventLogger, offerCardToastController, null,
						null, context);

		// Set up the cover card and end card adapters
		this.coverCardAdapter = new UserBookCoverAdapter(imageManager, bitmapHelpers, userEventLogger, userAccount);
		this.bookEndCardAdapter = new BookEndCardAdapter(imageManager, bitmapHelpers, userAccount, offerCardToastController, activity, userEventLogger);
		
		// Add ourselves to the notification center
		notCenter.addObserver(this, "offerUpdatedEventTypeInstantBonusSuccess");
		notCenter.addObserver(this, "offersUpdatedEvent");
		notCenter.addObserver(this, "offerUpdatedEventTypeFaveSuccess");

		// Get offer tokens
		StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(storyToken.cacheKey);
		if (storyProxy != null && storyProxy.isReadyToShowOffers())
		{
			offerTokens = storyProxy.offerTokens();
			coverCardAdapter.setStory(storyProxy);
			bookEndCardAdapter.setStory(storyProxy);
			offerCardController.setStoryInfo(storyProxy.storyId(), storyProxy.listId(), storyProxy.ownerUserId());

			// Start off offer fetching.
			fetchOffersIfNeeded(-1);
		}
		else
		{
			// Fire off the fetch for stories and wait for stories to be ready.
			notCenter.addObserver(this, "storiesUpdatedEvent");
			storiesDataSource.fetchStoryWithToken(storyToken);
		}
	}

	/**
	 * Destroy the adapter
	 */
	@Override
	public void destroyAdapter()
	{
		if (notificationCenter != null)
		{
			// Fields are nulled after teardown so a second destroyAdapter call skips them.
			notificationCenter.removeObserver(this);
			notificationCenter = null;
		}

		if (offerCardController != null)
		{
			offerCardController.destroy();
			offerCardController = null;
		}

		this.cancelImageFetching();
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Cancel image fetches in the image loader
		if (horizontalListImageController != null)
		{
			// Pending fetches are dropped before rebinding so that images requested for the old
			// data are not delivered to recycled rows.
			horizontalListImageController.cancelImageFetches();
		}

		// Call super
		super.notifyDataSetChanged();
	}

	/**
	 * Cancel image fetching if we leave the view
	 */
	public void cancelImageFetching()
	{
		if (horizontalListImageController != null)
		{
			horizontalListImageController.cancelAll();
		}

		if (coverCardAdapter != null)
		{
			coverCardAdapter.cancelImageFetches();
		}
		
		if (bookEndCardAdapter != null)
		{
			bookEndCardAdapter.cancelImageFetching();
		}

	}

	/**
	 * Attaches the HorizontalListView to this adapter and sets is up.
	 * 
	 * @param listView
	 */
	public void setupListViewWithAdapter(HorizontalListView listView, View arrowView,
			ArrayList<IUserEventCoordinator> coordinators)
	{
		// Update filler width according to density
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Spacer width that centers one card on screen. For example, 1080 px wide at density 3
		// gives a card of 846 px and a filler of (1080 - 846) / 2 = 117 px.
		FILLER_WIDTH = (int) ((dm.widthPixels - ((dm.density * CARD_WIDTH))) / 2);

		listView.setElementWidths((int) (dm.density * CARD_WIDTH));
		listView.setShouldCenter(true);

		listView.setActiveHorizontalViewListener(this);

		listView.setStartPosition(this.currentPosition);

		// Cancel image fetches
		this.cancelImageFetching();

		// Create new horizontal list controller
		horizontalListImageController = new HorizontalListImageController(imageManager, listView, this);

		// Set the widget's coordinator
		offerCardController.setCoordinators(coordinators);
		coverCardAdapter.setCoordinators(coordinators);
		bookEndCardAdapter.setCoordinators(coordinators);
		
		// Store the list view
		this.offerListView = listView;
		this.arrowView = arrowView;

		this.isScrolling = false;

		// Set the arrow pointer depending on the position
		if (this.arrowView != null)
		{
			// The back arrow shows only while the spacer or the cover (positions 0 and 1) is
			// current. viewBecameActive applies the same rule.
			if (currentPosition > 1)
			{
				arrowView.setVisibility(View.GONE);
			}
			else
			{
				arrowView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets up the proper data for the tile info. Do this one time since it 
	 * should be the same
	 * @param tile
	 */
	public void setTileInfo(TileInfoV2 tile)
	{
		this.coverCardAdapter.setFromTile(tile);
	}

	/**
	 * Sets the verticalListView for updating to Row View
	 * @param view
	 */
	public void setVerticalListRowView(View view)
	{
		this.verticalListRowView = view;
	}

	@Override
	public int getCount()
	{
		if (offerTokens != null)
		{
			// Layout: position 0 is a spacer, 1 is the cover, 2..n+1 are the n offers, n+2 is the
			// end card and n+3 is a spacer. With 5 offers there are 9 positions.
			return offerTokens.size() + 4;
		} 
		else 
		{
			// 2 for spaces, one for the cover card and one for the end card
			return 4;
		}
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0; // not used
	}

	/**
	 * Helper function to calculate what the index of offerTokens actually is
	 * @param position
	 * @return
	 */
	private int getOfferPosition(int position)
	{
		// Offers start after the spacer and the cover, so position 2 is offer index 0. The result
		// is negative or past the end for non-offer positions, and callers bounds-check it.
		return position - 2;
	}

	/**
	 * Gets the offer from the datasource
	 * @param position
	 * @return
	 */
	public OfferProxy getOffer(int position)
	{
		// Check for bounds 
		int offerPosition = getOfferPosition(position);

		if (offerTokens != null && offerPosition >= 0 && offerPosition < offerTokens.size())
		{
			// Look up the offer in the datasource cache
			EntityToken token = offerTokens.get(offerPosition);
			return offersDataSource.getOfferProxyFromCache(token.cacheKey);
		}

		return null;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Spacers, cover and end card surround the offers, so check which view type this position has.
		int numberOfPositions = getCount();

		// Spacers and the end card are placed relative to getCount(), so they move whenever
		// offerTokens changes.
		if (position == 0 || position == numberOfPositions - 1)
		{
			// Is this an inset?
			return OFFER_CARD_TYPE.SPACER.ordinal();
		}
		else if (position == 1)
		{
			// Cover card
			return OFFER_CARD_TYPE.COVER.ordinal();
		}
		else if (position == numberOfPositions - 2)
		{
			// End card
			return OFFER_CARD_TYPE.END.ordinal();
		}
		else
		{
			OfferProxy offerProxy = getOffer(position);
			if (offerProxy != null && offerProxy.canBeDisplayed())
			{
				// Check what type of offer we have
				if (offerProxy.isInstantBonus())
				{
					return OFFER_CARD_TYPE.INSTANT_BONUS.ordinal();
				}
				else if (offerProxy.displayType() == 1)
				{
					return OFFER_CARD_TYPE.REGULAR.ordinal();
				}
				else if (offerProxy.displayType() == 2)
				{
					return OFFER_CARD_TYPE.FULL_IMAGE.ordinal();
				}
			}

			// If we hit this, just return loading
			return OFFER_CARD_TYPE.LOADING.ordinal();
		}
	}

	@Override
	public int getViewTypeCount()
	{
		// View types are the enum ordinals, so the type count must cover every constant. Adding a
		// constant is enough to keep this in step.
		return OFFER_CARD_TYPE.values().length;
	}


	/**
	 * Gets the view for each position in the offer list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Every bind may trigger the next page fetch, so scrolling toward the end loads more
		// offers.
		fetchOffersIfNeeded(position);

		View rowView = null;
		LayoutInflater inflater = LayoutInflater.from(activity);

		int viewType = getItemViewType(position);
		if (viewType == OFFER_CARD_TYPE.SPACER.ordinal())
		{
			rowView = convertView;

			if (rowView == null)
			{
				rowView = new RelativeLayout(activity);
				// Spacers use the filler width computed in setupListViewWithAdapter, so that
				// method must run before the first bind.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FILLER_WIDTH,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				rowView.setLayoutParams(params);
			}
		}
		else if (viewType == OFFER_CARD_TYPE.COVER.ordinal())
		{
			rowView = convertView;

			// Show inflated book cover view
			if (rowView == null)
			{
				rowView = inflater.inflate(R.layout.book_cover, parent, false);
			}
			
			// Setup book settings
			StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(storyToken.cacheKey);
			
			View bookSettings = rowView.findViewById(R.id.book_settings);
			if (storyProxy != null && storyProxy.ownerUserId() != null && storyProxy.ownerUserId().equals(userAccount.getUserId()))
			{
				bookSettings.setVisibility(View.VISIBLE);
				bookSettings.setOnClickListener(new BookSettingsClick(this, (AppScreenActivity)activity, storyProxy));
			} else {
				bookSettings.setVisibility(View.INVISIBLE);
			}

			// Setup data
			coverCardAdapter.adaptView(verticalListRowView, verticalListDisplayPos, verticalListDataPos, rowView, position);
		}
		else if (viewType == OFFER_CARD_TYPE.END.ordinal())
		{
			rowView = convertView;

			// Show inflated end card view
			if (rowView == null)
			{
				rowView = inflater.inflate(R.layout.offer_card_end, parent, false);
			}

			// Setup data
			bookEndCardAdapter.adaptEndCardView(verticalListRowView, verticalListDisplayPos, verticalListDataPos, rowView, position, position-1);
		}
		else if (viewType == OFFER_CARD_TYPE.LOADING.ordinal())
		{
			rowView = convertView;

			// Show inflated loading card view
			if (rowView == null)
			{
				rowView = inflater.inflate(R.layout.offer_card_loading, parent, false);
			}
		}
		else
		{
			OfferProxy offerProxy = getOffer(position);

			// Let the offer card controller build the offer view
			rowView = offerCardController.getOfferView(inflater, parent, offerProxy,
					verticalListRowView, verticalListDisplayPos, verticalListDataPos, convertView,
					position, getOfferPosition(position)+1, null);
		}

		// Check to see if we should be fetching images
		this.horizontalListImageController.fetchImages(position);

		return rowView;
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> eventInfo)
	{
		if (eventName.equals("storiesUpdatedEvent"))
		{
			if (eventInfo != null)
			{
				Set<String> updateKeys = (Set<String>) eventInfo.get("updateStoriesKeys");

				if (updateKeys.contains(this.storyToken.cacheKey))
				{
					// Our story has been updated, grab it and refresh our data
					StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(storyToken.cacheKey);

					// lastOfferPositionFetched is still 0 only when no page has been fetched yet,
					// so this branch performs the first-time setup. Later updates take the else
					// branch and only refresh the cover and end cards.
					if (storyProxy.isReadyToShowOffers() && lastOfferPositionFetched == 0)
					{
						// Update the cover card
						coverCardAdapter.setStory(storyProxy);
						bookEndCardAdapter.setStory(storyProxy);
						
						// Setup for offer card controller
						offerCardController.setStoryInfo(storyProxy.storyId(), storyProxy.listId(), storyProxy.ownerUserId());
						
						// Set the tokens
						offerTokens = storyProxy.offerTokens();

						// This time we have the ability to do an initial fetch for offers.
						fetchOffersIfNeeded(-1);

						// Inform the super adapter
						this.notifyDataSetChanged();
					}
					else if (storyProxy.canBeDisplayed())
					{
						// Ok, so this story has changed.
						// Update the cover card and reset the adapters
						coverCardAdapter.setStory(storyProxy);
						bookEndCardAdapter.setStory(storyProxy);

						// Notify the parent about this change
						this.notifyDataSetChanged();
					}
				}
			}
		}
		else if (eventName.equals("offersUpdatedEvent"))
		{
			if (eventInfo != null)
			{
				Set<String> updatedOfferKey = (Set<String>) eventInfo.get("updatedOfferKey");
				if (offerTokens != null)
				{
					// Refresh as soon as one of our offers is among the updated ones.
					for (int i = 0; i < offerTokens.size(); i++)
					{
						String offerCacheKey = offerTokens.get(i).cacheKey;

						// One notify covers every matching offer, so the loop stops at the first
						// match.
						if (updatedOfferKey.contains(offerCacheKey))
						{
							this.notifyDataSetChanged();
							return;
						}
					}
				}
			}
		}
		else if (eventName.equals("offerUpdatedEventTypeInstantBonusSuccess"))
		{
			String instantBonusCacheKey = (String) eventInfo.get("cacheKey");

			if (offerTokens != null)
			{
				// Refresh as soon as the awarded offer is one of ours.
				for (int i = 0; i < offerTokens.size(); i++)
				{
					String offerCacheKey = offerTokens.get(i).cacheKey;

					if (offerCacheKey.equals(instantBonusCacheKey))
					{
						this.notifyDataSetChanged();
						return;
					}
				}
			}
		}
		else if (eventName.equals("offerUpdatedEventTypeFaveSuccess"))
		{
			this.notifyDataSetChanged();
		}

	}

	/**
	 * Fetches the next page of offers once the position gets close to the last fetched offer.
	 * 
	 * @param position
	 */
	private void fetchOffersIfNeeded(int position)
	{
		// Only fetch if we're getting close to the end.
		if (offerTokens != null && lastOfferPositionFetched < offerTokens.size() && position - 2 > lastOfferPositionFetched - clientFlagsManager.clientFlags.offerCardDeckOffersRemainingBeforeNextFetch)
		{
			// If we haven't fetched the offers yet, request a fetch from the data source
			int fetchSize = clientFlagsManager.clientFlags.offerCardDeckFetchSize;

			// Calculate the higher bound for the sub list
			int higherBound = (lastOfferPositionFetched + fetchSize < offerTokens.size()) ? lastOfferPositionFetched
					+ fetchSize
					: offerTokens.size();

			// Create the sub-list which captures all offers from last to position + the fetchSize
			ArrayList<EntityToken> offersToFetch = new ArrayList<EntityToken>(offerTokens.subList(
					lastOfferPositionFetched, higherBound));

			offersDataSource.fetchOffersForTokens(offersToFetch);

			// Add fetch size to the lastOfferPosition retrieved
			lastOfferPositionFetched += fetchSize;
		}
	}

	@Override
	public void frontFaveButtonTapped(OfferProxy offerProxy)
	{
		// Noop.
	}

	/*
	 * Instant Bonus Clicked
	 */
	@Override
	public void instantBonusClicked(OfferProxy offerProxy)
	{
		// Show loading
		this.offerCardToastController.showInstantBonusLoading();

		// Fire off award request to data source
		this.offersDataSource.awardInstantBonus(offerProxy.offerId(), this.storyToken.entityId);
	}

	/**
	 * Checks to see if the current offer that is visible in the horizontalListView is the same as the one. This
	 * is helpful when the scroll finishes, and we want to fetch an image for the offer card
	 * that is now visible.
	 */
	@Override
	public boolean isCurrentOffer(String cacheKey)
	{
		// This is always false while scrolling, so image fetches wait until the list settles on a
		// card.
		if (cacheKey != null && !isScrolling && this.offerListView != null)
		{
			int position = this.offerListView.getCurrentPosition();

			// Check for bounds 
			int offerPosition = getOfferPosition(position);
			if (offerTokens != null && offerPosition >= 0 && offerPosition < offerTokens.size())
			{
				// Now we can look up this position in offerTokens
				EntityToken offerToken = offerTokens.get(getOfferPosition(position));

				String tokenCacheKey = offerToken.cacheKey;

				if (cacheKey.equals(tokenCacheKey))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * When the first offer card becomes active, mark the story as read. This will happen once per offer card deck.
	 */
	@Override
	public void viewBecameActive(int position, View v)
	{
		this.currentPosition = position;

		if (this.arrowView != null)
		{
			if (position <= 1)
			{
				this.arrowView.setVisibility(View.VISIBLE);
			}
			else
			{
				arrowView.setVisibility(View.GONE);
			}
		}

		// Position 2 is the first offer card. The read check makes this mark the story only once.
		if (position == 2 && !storiesDataSource.storyHasBeenRead(storyToken.cacheKey))
		{
			// Mark current story as read
			storiesDataSource.markStoryAsRead(storyToken.cacheKey);

			// Update the grid view to show that it's been read
			if (verticalListRowView != null)
			{
				View lookbookIndiator = verticalListRowView.findViewById(R.id.lookbook_tag_icon);
				lookbookIndiator.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.lookbook_indicator_check));
			}
		}

	}

	@Override
	public void viewResignedActive(int position, View v)
	{
	}

	/*
	 * get the urls to fetch the image
	 */
	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView)
	{
		HashMap<ViewId, String> urls = new HashMap<ViewId, String>();

		// Perform lookup for the offer
		OfferProxy offerProxy = getOffer(position);
		if (offerProxy != null)
		{
			// For every offer we need the offer image
			urls.put(new ViewId(R.id.offer_image), offerProxy.getOfferImageUrlToShow());

			// Add any needed icons
			urls.put(new ViewId(R.id.chain_logo), offerCardController.getChainLogoImageUrlForOffer(offerProxy));

			// Offers with usage info need the icon for the use button
			if (offerProxy.usageInfo() != null)
			{
				// The use-button icon sits inside the use_button view, so it is keyed by both the
				// parent and the child id.
				urls.put(new ViewId(R.id.use_button, R.id.button_icon), offerProxy.usageInfo().iconUrl);
			}
		}

		return urls;
	}

	/*
	 * When the callback is called we set the bitmap depending on the view type
	 */
	@Override
	public void responseReceived(int position, ViewId id, View rowView, String imageUrl, Bitmap bitmap)
	{
		// Set the image on the view
		if (bitmap != null)
		{
			// If we have a parent id, we must traverse to find it
			if (id.parentId() != null)
			{
				View parent = rowView.findViewById(id.parentId());
				if (parent != null)
				{
					ImageView childView = (ImageView) parent.findViewById(id.viewId());
					childView.setImageBitmap(bitmap);
				}
			}
			else
			{
				// Just setting the image for the id
				ImageView imageView = (ImageView) rowView.findViewById(id.intValue());
				if (imageView != null)
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/*
	 * Update isScrolling so that we can ignore isCurrentOffer when scrolling
	 */
	@Override
	public void notifyScrollStateChanged(boolean isScrolling)
	{
		this.isScrolling = isScrolling;
	}

	@Override
	public void notifyOnScroll(int position)
	{
	}
	
	/**
	 * Handles the click of the book settings. Just sends that info out to the context 
	 */
	private static class BookSettingsClick implements View.OnClickListener
	{
		/**
		 * Weak references keep this listener from holding the adapter or the activity alive. A
		 * click after either has been collected does nothing useful.
		 */
		private WeakReference<HorizontalOffersAdapter> adapterRef;
		private WeakReference<AppScreenActivity> activity;
		private StoryProxy storyProxy;
		
		public BookSettingsClick(HorizontalOffersAdapter adapter, AppScreenActivity activity, StoryProxy storyProxy)
		{
			this.adapterRef = new WeakReference<HorizontalOffersAdapter>(adapter);
			this.activity = new WeakReference<AppScreenActivity>(activity);
			this.storyProxy = storyProxy;
		}

		@Override
		public void onClick(View view)
		{
			// Just pass the message through to the adapter
			adapterRef.get().handleBookSettingsClick(this.activity, this.storyProxy);
		}
	}
	
	/**
	 * Handle the book settings being clicked
	 */
	private void handleBookSettingsClick(WeakReference<AppScreenActivity> activity, StoryProxy storyProxy)
	{
		// If the activity has already been collected, the click is ignored.
		if (activity.get() != null)
		{
			// Transition to the edit story screen
			HashMap<String, String> storyDetails = new HashMap<String, String>();

			storyDetails.put("book_cache_key",	storyProxy.token().cacheKey);
			storyDetails.put("book_cache_version", storyProxy.token().cacheVersion);
			String screenKey = String.valueOf(ScreenInfo.getInstance().getScreenEnum(activity.get().topScreen().getClass()));
			storyDetails.put("origin_screen",	screenKey);
			storyDetails.put("origin_element",
					String.valueOf(8));
			storyDetails.put("origin_element_id", storyProxy.listId());

			activity.get().goToScreen(ModifyUserBookScreen.class, storyDetails, "anon");
		}
	}

	/**
	 * Factory for creating horizontal list adapters. Holds the shared objects and the offer card controller
	 * factory so that when a new adapter is created it already has what it needs.
	 */
	public static class HorizontalOffersAdapterFactory
	{
		// Clien flags
		private ClientFlagsManager				clientFlagsManager;
		
		// Shared obects
		private NotificationCenter				notificationCenter;
		private StoriesDataSource				storiesDataSource;
		private OffersDataSource				offersDataSource;
		private ImageManager					imageManager;
		private BitmapHelpers					bitmapHelpers;
		// User account
		private UserAccount						userAccount;

		// Offer card Control
		private OfferCardController.OfferCardControllerFactory		offerCardControllerFactory;

		public HorizontalOffersAdapterFactory(ClientFlagsManager clientFlagManager, NotificationCenter notCenter,
				StoriesDataSource storiesDataSource, OffersDataSource offers, ImageManager imaManager,
				BitmapHelpers bHelpers, UserAccount userAcc, OfferCardController.OfferCardControllerFactory offerControllerFactory)
		{
			this.clientFlagsManager = clientFlagManager;
			this.notificationCenter = notCenter;
			this.storiesDataSource = storiesDataSource;
			this.offersDataSource = offers;
			this.imageManager = imaManager;
			this.bitmapHelpers = bHelpers;
			this.userAccount = userAcc;
			this.offerCardControllerFactory = offerControllerFactory;
		}

		/**
		 * Creates a new Horizontal List adapter for offers
		 * @param userEventLogger
		 * @param offerCardToastController
		 */
		public HorizontalOffersAdapter createAdapter(UserEventLogger userEventLogger,
				OfferCardToastController offerCardToastController, Activity activity, EntityToken storyToken,
				Integer displayPos, Integer dataPos, Context context)
		{
			HorizontalOffersAdapter adapter = new HorizontalOffersAdapter(clientFlagsManager, notificationCenter,
					storiesDataSource, offersDataSource, imageManager, bitmapHelpers, userAccount, offerCardControllerFactory, userEventLogger,
					offerCardToastController, activity, storyToken, displayPos, dataPos, context);
			
			return adapter;
		}
	}
	
}

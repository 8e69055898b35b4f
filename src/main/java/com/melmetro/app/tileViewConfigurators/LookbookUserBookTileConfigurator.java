/*
 * Renders the cover row of a user's lookbook: the cover image, the owner's round photo and name,
 * the save count with its heart state, and either a settings button or a see-more link. All row
 * content comes from the StoryProxy given through setStoryProxy, not from the FeedRow argument, so
 * setStoryProxy must run before getFeedRow or urlsForFeedRow. urlsForFeedRow names the cover and
 * photo URLs to fetch. responseReceived puts each fetched bitmap into the view with that id and
 * rounds the user photo. Click listeners reach the screen through a weak reference.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.books.ModifyUserBookScreen;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.profile.ProfileScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class LookbookUserBookTileConfigurator extends TileConfigurator {

	private ImageManager imageManager;
	private BitmapHelpers bitmapHelpers;
	/**
	 * Not set by the constructor; it stays null until setStoryProxy, and every bind reads it.
	 */
	private StoryProxy storyProxy;
	private WeakReference<AppScreen> appScreenRef;
	private UserAccount userAccount;
	private OfferCardToastController offerCardToastController;
	
	/**
	 * Passed to getRoundBitmap both for cached photos in getFeedRow and for downloaded ones in
	 * responseReceived, so both paths produce the same size.
	 */
	private static final int USER_PHOTO_DIAMETER = 40;

	/**
	 * Ownership compares ownerUserId to the account's id. A null owner makes both helpers false,
	 * so an ownerless book counts as neither the user's nor a friend's; owner "a" with account "a"
	 * is the user's book, and with account "b" it is a friend's book.
	 */
	public static boolean isUsersBook(StoryProxy storyProxy, UserAccount userAccount) {
		return storyProxy.ownerUserId() != null && storyProxy.ownerUserId().equals(userAccount.getUserId());
	}
	
	public static boolean isFriendsBook(StoryProxy storyProxy, UserAccount userAccount) {
		return storyProxy.ownerUserId() != null && !storyProxy.ownerUserId().equals(userAccount.getUserId());
	}
	
	public LookbookUserBookTileConfigurator(Context context, UserEventLogger eventLogger, UserEventListViewCoordinator coordinator, 
			ImageManager imageManager, BitmapHelpers bitmapHelpers, AppScreen appScreen, UserAccount userAccount, OfferCardToastController offerCardToastController) {
		super(context, eventLogger, coordinator);
		this.imageManager = imageManager;
		this.bitmapHelpers = bitmapHelpers;
		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
		this.offerCardToastController = offerCardToastController;
		this.userAccount = userAccount;
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int position, int dataPosition, int rowType, View rowView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.user_lookbook_cover, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)rowView.getTag();
		}
		
		UserEventImageView coverImage = (UserEventImageView)viewHolder.getView(R.id.cover_image);
		// Cover impression logging is set up again on every bind, because a recycled view may
		// carry the previous row's record.
		setupLoggingForLookbookCoverImpression(rowView, coverImage);

		coverImage.setImageDrawable(null);
		// The cached cover, or null on a miss, is set directly with no spinner; a later download
		// reaches the view through responseReceived.
		Bitmap bitmap = imageManager.findBitmapInCache(storyProxy.coverImageUrl());
		coverImage.setImageBitmap(bitmap);

		setupFavedInfo(viewHolder);

		ImageView userPhoto = viewHolder.getImageView(R.id.user_photo);
		Bitmap userImageBitmap = imageManager.findBitmapInCache(storyProxy.storyOwnerThumbnailUrl());
		if (userImageBitmap != null) {
			// A cached photo is rounded to 40; on a miss the placeholder shows until
			// responseReceived rounds the downloaded photo.
			Bitmap roundBitmap = bitmapHelpers.getRoundBitmap(userImageBitmap, USER_PHOTO_DIAMETER);
			userPhoto.setImageBitmap(roundBitmap);
		} else {
			userPhoto.setImageResource(R.drawable.profile_photo_no_pic);
		}

		TextView userName = viewHolder.getTextView(R.id.user_name);
		// Falls back to the default_user_name string when the owner has no name.
		userName.setText(storyProxy.storyOwnerName() != null ? storyProxy.storyOwnerName() : context.getString(R.string.default_user_name));
		SKButton settingsButton = (SKButton)viewHolder.getView(R.id.settings_button);
		// On a recycled view, the settings and see-more buttons are both reset here for the
		// current owner.
		if (isUsersBook(storyProxy, userAccount)) {
			settingsButton.setVisibility(View.VISIBLE);
			viewHolder.getTextView(R.id.see_more_button).setVisibility(View.GONE);
			// The cache key, cache version and list id are copied into the listener as values at
			// bind time.
			settingsButton.setOnClickListener(new BookSettingsClick(appScreenRef, storyProxy.token().cacheKey, storyProxy.token().cacheVersion, storyProxy.listId()));
		} else {
			settingsButton.setVisibility(View.GONE);
			TextView seeMoreButton = viewHolder.getTextView(R.id.see_more_button);
			seeMoreButton.setVisibility(View.VISIBLE);
			seeMoreButton.setOnClickListener(new SeeMoreClick(appScreenRef, storyProxy.ownerUserId()));
		}

		return rowView;
	}

	@Override
	public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow row) {
		HashMap<ViewId, String> viewIdUrlMap = new HashMap<ViewId, String>();
		viewIdUrlMap.put(new ViewId(R.id.cover_image), storyProxy.coverImageUrl());
		viewIdUrlMap.put(new ViewId(R.id.user_photo), storyProxy.storyOwnerThumbnailUrl());
		return viewIdUrlMap;
	}

	@Override
	public void responseReceived(FeedAdapter.FeedRow row, ViewId elemId, View rowView, String imageUrl, Bitmap bitmap) {
		// The view is looked up by the requested id, so both entries from urlsForFeedRow land in
		// their own views; only user_photo is rounded.
		ImageView imageView = (ImageView)rowView.findViewById(elemId.intValue());
		if (elemId.intValue() == R.id.user_photo) {
			imageView.setImageBitmap(bitmapHelpers.getRoundBitmap(bitmap, USER_PHOTO_DIAMETER));
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
		
	/**
	 * The heart is shown filled, pink with icon_heart, when the story is saved or the viewer owns
	 * the book, and brown otherwise. The log element is 14 for a filled heart and 13 otherwise.
	 */
	private void setupFavedInfo(ViewHolder viewHolder) {
		TextView favCount = viewHolder.getTextView(R.id.fav_count);
		favCount.setText(NumberFormatter.formatGroupedAbbreviated(storyProxy.globalSaveCount()));

		SKButton favButton = (SKButton)viewHolder.getView(R.id.fav_button);

		boolean showFilledHeart = storyProxy.isSaved() || isUsersBook(storyProxy, userAccount);

		favCount.setTextColor(favCount.getResources().getColor(showFilledHeart ? R.color.pink : R.color.brown_120_100_100));
		favButton.setButtonIcon(showFilledHeart ? R.drawable.icon_heart : R.drawable.icon_heart_brown);

		// Set up faving logging
		final SKAPI.ClientLogRecord favDataRow = new SKAPI.ClientLogRecord();
		favDataRow.element = showFilledHeart ? 14 : 13;
		// Both positions are fixed at 0 here, as in the cover impression, rather than taken from
		// the row's position.
		favDataRow.verticalListDataPos = 0;
		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		optionalSetupParams.userEventCoordinator = listViewCoordinator;
		optionalSetupParams.verticalListViewCell = viewHolder.getView();
		optionalSetupParams.verticalListDisplayPos = 0;
		// Only a book the viewer does not own gets a fave click listener and an action on its
		// record (12 when filled, 11 when not); the viewer's own book logs with no action.
		if (!isUsersBook(storyProxy, userAccount)) {
			// A minimal tile of type 3 carrying only the story token is built to hand to
			// StoryFaveClick.
			TileInfoV2 storyTile = new TileInfoV2();
			storyTile.type = 3;
			storyTile.token = storyProxy.token();
			favButton.setOnClickListener(new StoryFaveClick(storyTile, offerCardToastController));
			favDataRow.action = showFilledHeart ? 12 : 11;
		}
		favButton.setupEventLog(favDataRow, userEventLogger, optionalSetupParams);
	}

	private static class SeeMoreClick implements View.OnClickListener {

		private WeakReference<AppScreen> appScreenRef;
		private String ownerUserId;

		public SeeMoreClick(WeakReference<AppScreen> appScreenRef, String ownerUserId) {
			this.appScreenRef = appScreenRef;
			this.ownerUserId = ownerUserId;
		}

		@Override
		public void onClick(View v) {
			AppScreen appScreen = appScreenRef.get();
			if (appScreen != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				// Opens the owner's profile on the books tab; nothing happens if the screen has
				// been collected.
				params.put("user_id", ownerUserId);
				params.put("default_tab", "books");
				appScreen.goToScreen(ProfileScreen.class, params);
			}
		}
	}

	private static class BookSettingsClick implements View.OnClickListener {

		private WeakReference<AppScreen> appScreenRef;
		private String cacheKey;
		private String cacheVersion;
		private String listId;

		public BookSettingsClick(WeakReference<AppScreen> appScreenRef, String cacheKey, String cacheVersion, String listId) {
			this.appScreenRef = appScreenRef;
			this.cacheKey = cacheKey;
			this.cacheVersion = cacheVersion;
			this.listId = listId;
		}

		@Override
		public void onClick(View v) {
			AppScreen appScreen = appScreenRef.get();
			if (appScreen != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("book_cache_key", cacheKey);
				params.put("book_cache_version", cacheVersion);
				// The origin screen code 51 is sent as a string, and the list id is sent as the
				// origin element id.
				String originScreen = String.valueOf(51);
				params.put("origin_screen", originScreen);
				params.put("origin_element_id", listId);
				appScreen.goToScreen(ModifyUserBookScreen.class, params, "anon");
			}
		}

	}
	/**
	 * Must be called before each bind, because getFeedRow, urlsForFeedRow and setupFavedInfo read
	 * this field.
	 */
	public void setStoryProxy(StoryProxy storyProxy) {
		this.storyProxy = storyProxy;
	}

	/**
	 * Uses element 41 with data and display positions of 0, plus the same extra image constraint
	 * key that the simple lookbook cover uses.
	 */
	private void setupLoggingForLookbookCoverImpression(View view, UserEventImageView coverImage) {
		final SKAPI.ClientLogRecord coverImpressionData = new SKAPI.ClientLogRecord();
		coverImpressionData.element = 41;
		coverImpressionData.verticalListDataPos = 0;
		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		optionalSetupParams.userEventCoordinator = listViewCoordinator;
		optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
		optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
		optionalSetupParams.verticalListViewCell = view;
		optionalSetupParams.verticalListDisplayPos = 0;
		coverImage.setupEventLog(coverImpressionData, userEventLogger, optionalSetupParams);

	}
}

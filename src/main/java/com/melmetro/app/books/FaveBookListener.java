/*
 * Handles a tap on a fave control by saving or unsaving the story behind the tapped tile, then
 * reports the asynchronous result. onClick reads the FavedTile from the view's tag, registers for
 * the save done and failed events, disables touch and starts the request. onNotification
 * re-enables touch, flips the tile only on success and tells the toast manager. The tile is kept
 * in a field between these two calls.
 */
package com.melmetro.app.books;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.offers.FavedTile;
import com.melmetro.app.offers.OfferCardToastManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FaveBookListener implements View.OnClickListener, INotificationObserver{
	/**
	 * Held weakly so this listener does not keep the screen or toast manager reachable; each use
	 * returns early if the reference has been cleared.
	 */
	private WeakReference<AppScreen> appScreenRef;
	private WeakReference<OfferCardToastManager> offerCardToastManagerRef;
	private FavedTile favedTile;
	
	private NotificationCenter notificationCenter;
	private StoriesDataSource storiesDataSource;
	private String friendUserId;
	private UserBooksDataSource userBooksDataSource;
	private SoundManager soundManager;
	private UserBookDialogs userBookDialogs;
	
	public FaveBookListener(AppScreen appScreen, OfferCardToastManager offerCardToastManager, NotificationCenter notificationCenter, StoriesDataSource storiesDataSource, UserBooksDataSource userBooksDataSource, String friendUserId, SoundManager soundManager, UserBookDialogs userBookDialogs) {
		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
		this.offerCardToastManagerRef = new WeakReference<OfferCardToastManager>(offerCardToastManager);
		this.storiesDataSource = storiesDataSource;
		this.notificationCenter = notificationCenter;
		this.userBooksDataSource = userBooksDataSource;
		this.friendUserId = friendUserId;
		this.soundManager = soundManager;
		this.userBookDialogs = userBookDialogs;
	}
	
	/**
	 * Re-enables touch in case a save was still pending and stops event delivery.
	 */
	public void destroy() {
		AppScreen appScreen = appScreenRef.get();
		if (appScreen != null) {
			appScreen.enableTouch();
		}
		if (notificationCenter != null) {
			notificationCenter.removeObserver(this);
			notificationCenter = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		AppScreen currentAppScreen = appScreenRef.get();
		if (currentAppScreen == null) {
			return;
		}

		// Stored in a field because onNotification must later toggle and report this same tile.
		favedTile = (FavedTile) v.getTag();
		if (favedTile == null || favedTile.cacheKey() == null) {
			return;
		}
		
		// The user's own books are never saved or unsaved here. The error dialog appears only when
		// a friend's user id is set; otherwise the tap is ignored.
		if (userBooksDataSource.isBookMine(favedTile.cacheKey())) {
			if (friendUserId != null) {
				userBookDialogs.showUnfavingOwnBookError();
			}
			return;
		}

		OfferCardToastManager offerCardToastManager = offerCardToastManagerRef.get();
		if (offerCardToastManager == null) {
			return;
		}
		
		notificationCenter.addObserver(this, "storiesSaveDoneEvent");
		notificationCenter.addObserver(this, "storiesSaveFailedEvent");

		currentAppScreen.disableTouch();
		// The current state picks the action: an unfaved tile is saved, with a success sound, and
		// a faved tile is unsaved. The toast fades in only if the data source accepted the
		// request.
		if (!favedTile.isFaved()) {
			if (storiesDataSource.saveStory(favedTile.cacheKey())) {
				offerCardToastManager.startToastFadeIn();
				soundManager.play(currentAppScreen.getContext(), R.raw.success_ding);
			}
		} else {
			if (storiesDataSource.unsaveStory(favedTile.cacheKey())) {
				offerCardToastManager.startToastFadeIn();
			}
		}
	}
	
	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		// Detaches and restores touch before anything else, so touch is re-enabled even when the
		// toast manager is gone.
		notificationCenter.removeObserver(this);
	
		AppScreen appScreen = appScreenRef.get();
		if (appScreen != null) {
			appScreen.enableTouch();
		}
		
		OfferCardToastManager offerCardToastManager = offerCardToastManagerRef.get();
		if (offerCardToastManager == null) {
			return;
		}
		
		// Only a done event flips the tile. For example, an unfaved tile becomes faved and
		// onFaveCompleted(true, true) is sent. A failure leaves the state unchanged and reports
		// false.
		if (event.equals("storiesSaveDoneEvent")) {
			favedTile.toggleFave();
			offerCardToastManager.onFaveCompleted(true, favedTile.isFaved());
		} else if (event.equals("storiesSaveFailedEvent")) {
			offerCardToastManager.onFaveCompleted(false, favedTile.isFaved());
		}
	}
}

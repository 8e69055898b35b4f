/*
 * Runs the save and unsave ("fave") flow for offers and stories. A public save call first works
 * out whether the item is currently saved. It then shows a pending toast through
 * OfferCardToastManager and sends a request to the offers or stories data source. Results arrive
 * later as NotificationCenter events, which onNotification matches against the remembered
 * offerTokenToSave or storyTokenToSave before it updates the toast, plays a sound and tells the
 * listener. For a saved offer, BottomBookContainerController plays a fave-to-book animation and
 * calls back here for book picks, moves, retries and new books, all of which act on
 * offerTokenToSave. destroy must be called to unregister the six observers and tear down both
 * helpers.
 */
package com.melmetro.app.offers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.books.ModifyUserBookScreen;
import com.melmetro.app.books.MoveUserBookScreen;
import com.melmetro.app.books.UserBookDialogs;
import com.melmetro.app.books.UserBooksDataSource;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class OfferCardToastController implements INotificationObserver, BottomBookContainerController.IBookContainerControllerCallback, UserBookDialogs.BookAction {
	/**
	 * Held weakly so the controller does not keep the screen alive; each use checks for null and
	 * skips the work once the screen has been collected.
	 */
	private WeakReference<AppScreen> screenRef;
	
	private Context context;
	private NotificationCenter notificationCenter;
	private OfferCardToastManager offerCardToastManager;
	private BottomBookContainerController bookContainerController;	
	private UserBookDialogs userBooksDialogs;
	
	// Data sources
	private UserBooksDataSource userBooksDataSource;
	private OffersDataSource offersDataSource;
	
	private SoundManager soundManager;
	/**
	 * Token of the most recent offer save started here. Success events for other cache keys are
	 * ignored, and the book callbacks act on this token. It is not cleared after the result
	 * arrives.
	 */
	private EntityToken offerTokenToSave;
	/**
	 * Story counterpart of offerTokenToSave; only story events whose updateStoryKey equals its
	 * cache key are handled.
	 */
	private EntityToken storyTokenToSave;
	private IOfferFaveControllerListener listener;
	private AlertViewFactory alertViewFactory;
	private StoriesDataSource storiesDataSource;
	
	public interface IOfferFaveControllerListener {
		public void offerSaveFinished();
		public void storySaveFinished();
	}
	
	/**
	 * The same handler drives the delayed work of both the toast manager and the book container.
	 * Each observer registered here stays registered until destroy.
	 */
	public OfferCardToastController(AppScreen screen, Context context, Handler handler, ScreenGlobals screenGlobals, FrameLayout toastContainer, FrameLayout bookContainer, View heartView, IOfferFaveControllerListener listener) {
		this.screenRef = new WeakReference<AppScreen>(screen);
		this.context = context;
		this.soundManager = screenGlobals.soundManager;
		this.userBooksDataSource = screenGlobals.userBooksDataSource;
		this.storiesDataSource = screenGlobals.storiesDataSource;
		this.offersDataSource = screenGlobals.offersDataSource;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.alertViewFactory = screenGlobals.alertFactory;
		
		this.listener = listener;
		// The null callback means the manager's end-of-fade hook never calls back into this
		// controller.
		this.offerCardToastManager = new OfferCardToastManager(context, null, handler, toastContainer);		

		this.bookContainerController = new BottomBookContainerController(handler, this.userBooksDataSource, screenGlobals.imageManager, screenGlobals.buttonDrawableFactory, bookContainer, heartView, this);
		this.userBooksDialogs = new UserBookDialogs(screen, alertViewFactory, this);
		
		notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveSuccess");
		notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveFailed");
		notificationCenter.addObserver(this, "storiesSaveDoneEvent");
		notificationCenter.addObserver(this, "storiesSaveFailedEvent");
		notificationCenter.addObserver(this, "offerUpdatedEventTypeInstantBonusSuccess");
		notificationCenter.addObserver(this, "offerUpdatedEventTypeInstantBonusFailed");
	}
	
	/**
	 * Removes the observers; without this the notification center keeps delivering events to a
	 * controller whose toast manager has already been torn down.
	 */
	public void destroy() {
		offerCardToastManager.destroy();
		bookContainerController.destroy();
		notificationCenter.removeObserver(this);
	}	
	/**
	 * 
	 * @param offerTileToSave the tile of the offer to save or unsave
	 */
	public void saveOfferTile(final TileInfoV2 offerTileToSave) {
		// Ignores the tap while an earlier offer save or unsave is pending, so offerTokenToSave is
		// not replaced before that request's result comes back.
		if (offersDataSource.isSaveOrUnsaveRequestInFlight()) {
			return;
		}
		// Without a current book nothing is sent, although the book container is still hidden.
		SKAPI.Book myBook = userBooksDataSource.getMyCurrentBook();
		bookContainerController.hideContainer();
		
 		if (myBook != null) {
 			// The cached proxy's user state wins over the tile's own isSaved flag. A tile built
 			// before a later save therefore still toggles the right way: cached saved=true with
 			// tile false leads to an unsave.
 			OfferProxy offerProxy = offersDataSource.getOfferProxyFromCache(offerTileToSave.token.cacheKey);
  			if(offerProxy != null && offerProxy.hasUserState()) {
    			boolean offerIsSaved = offerProxy.isSaved();
    			handleFaveAction(offerTileToSave.token, offerIsSaved, false, myBook);
    		} else {
    			handleFaveAction(offerTileToSave.token, offerTileToSave.isSaved, false, myBook);
    		}
 		}	
	}		

	public void saveOfferCard(final OfferProxy offerToSave) {
		if (offersDataSource.isSaveOrUnsaveRequestInFlight()) {
			return;
		}
		SKAPI.Book myBook = userBooksDataSource.getMyCurrentBook();
		bookContainerController.hideContainer();
		if (myBook != null) {
			handleFaveAction(offerToSave.token(), offerToSave.isSaved(), false, myBook);
 		}	
	}	
	
	// Handles a book fave button click, and sets up all the proper animations.
	private void handleFaveAction(EntityToken token, boolean isCurrentlySaved, boolean saveNowToThisBook, SKAPI.Book myBookWithOfferList) {
		offerTokenToSave = token;
		if(saveNowToThisBook) {
			// Saving to a clicked book doesn't show the toast.
		} else {
			offerCardToastManager.startToastFadeIn();
		}
		
		// Only a plain toggle of a saved offer unsaves. With saveNowToThisBook true the offer is
		// always saved into the given book, even if it is already saved. That is how bookClicked
		// files the offer under a different book, without the toast fade-in.
		if(isCurrentlySaved && (! saveNowToThisBook) ) {	
			offersDataSource.unsaveOffer(token.entityId);
		} else {
			String userListCacheKey = myBookWithOfferList.token.cacheKey;
			offersDataSource.saveOffer(token.entityId, userListCacheKey);
		}
	}
		
	/**
	 * 
	 * @param storyTile the tile of the story to save or unsave
	 */
	public void saveStoryTile(TileInfoV2 storyTile) {
		// Same in-flight guard as for offers, checked on the stories data source.
		if (storiesDataSource.isSaveOrUnsaveRequestInFlight()) {
			return;
		}
		StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(storyTile.token.cacheKey);	
		if(storyProxy != null && storyProxy.hasUserState()) {
			saveStory(storyTile.token , storyProxy.isSaved());
		} else {
			saveStory(storyTile.token , storyTile.isSaved);
		}
	}

	public void saveStory(StoryProxy storyProxy) {
		if (storiesDataSource.isSaveOrUnsaveRequestInFlight()) {
			return;
		}
		saveStory(storyProxy.token(), storyProxy.isSaved());
	}
	
	// Handle a fave for stories. Stories don't go into books; the toast shows until the request completes.
	public void saveStory(EntityToken storyToken, boolean isCurrentlySaved) {
		storyTokenToSave = storyToken;
		offerCardToastManager.startToastFadeIn();
		// Stories are saved and unsaved by cache key, while offers go by entityId plus the target
		// book's cache key.
		if(isCurrentlySaved) {	
			storiesDataSource.unsaveStory(storyToken.cacheKey);
		} else {
			storiesDataSource.saveStory(storyToken.cacheKey);
		}
	}
	
	/**
	 * Shows the spinner directly with no fade-in. Either instant-bonus event, success or failure,
	 * hides the toast again.
	 */
	public void showInstantBonusLoading() {
		offerCardToastManager.showLoadingToast();
	}
	
	private void showInstantBonusFinishedLoading() {
		offerCardToastManager.hideFaveToast();
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> bundle) {
		if (eventName.equals("offerUpdatedEventTypeFaveSuccess")) {
			// Null until an offer save has started in this controller, so fave events caused
			// elsewhere are ignored.
			if (offerTokenToSave != null) {
				String cacheKey = (String) bundle.get("cacheKey");
				OfferProxy offerProxy = (OfferProxy) bundle.get("offerProxyKey");
				// The event must be for the offer this controller is tracking. The proxy in the
				// bundle supplies the saved state after the request, which decides between the
				// faved and unfaved handling.
				if (cacheKey != null && cacheKey.equals(offerTokenToSave.cacheKey)) {
					handleOfferSaveSuccess(offerProxy.isSaved());
				}
			}
		} else if (eventName.equals("offerUpdatedEventTypeFaveFailed")) {
			// Failures are not matched by cache key; any offer failure while a token is set is
			// handled here.
			if (offerTokenToSave != null) {
				handleSaveFailure(bundle);
			}
		} else if (eventName.equals("storiesSaveDoneEvent")) {
			String cacheKey = (String) bundle.get("updateStoryKey");
			// The proxy comes from the cache and not from the bundle, so isSaved reflects the
			// state after the save.
			StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(cacheKey);
			
			if (cacheKey != null && storyTokenToSave != null && cacheKey.equals(storyTokenToSave.cacheKey)) {
				// Saved shows the pink heart and plays the ding, while unsaved shows the empty
				// heart. Either way the toast fades out after the delay, because stories have no
				// book animation.
				if (storyProxy.isSaved()) {
					offerCardToastManager.showToastFaved();
					soundManager.play(context, R.raw.success_ding);
				} else {
					offerCardToastManager.showToastUnfaved();
				}
				offerCardToastManager.scheduleToastFadeOut();
				if (listener != null) {
					listener.storySaveFinished();
				}
			}
	 	} else if (eventName.equals("storiesSaveFailedEvent")) {
			String cacheKey = (String) bundle.get("updateStoryKey");
	
			// A matching failure hides the toast at once and shows a generic save/unsave error
			// alert.
			if (storyTokenToSave != null && cacheKey != null && cacheKey.equals(storyTokenToSave.cacheKey)) {
	 			offerCardToastManager.hideFaveToast();
				alertViewFactory.showCustomAlert(context.getString(R.string.offer_card_save_unsave_error));
			}
		} else if (eventName.equals("offerUpdatedEventTypeInstantBonusSuccess") || eventName.equals("offerUpdatedEventTypeInstantBonusFailed")) {
			showInstantBonusFinishedLoading();
		}
	}
	
	/**
	 * If the screen has been collected, nothing happens and the listener is not told. A screen
	 * that is not showing only hides the toast. On save, fade-out is not scheduled here: it waits
	 * for handleHeartAnimationEnd once the heart animation finishes.
	 */
	private void handleOfferSaveSuccess(boolean isSaved) {
		AppScreen screen = screenRef.get();
		if (screen != null) {
			if (screen.isShowing()) {
				if (isSaved) {
					offerCardToastManager.showToastFaved();
					bookContainerController.startFaveToBookAnimation(); 
					soundManager.play(context, R.raw.success_ding);
				} else {
					offerCardToastManager.showToastUnfaved();
					offerCardToastManager.scheduleToastFadeOut();
				}
			} else {
				offerCardToastManager.hideFaveToast();
			}
			if (listener != null) {
				listener.offerSaveFinished();
			}
		}
	}
	
	/**
	 * An offerSaveStatus code takes priority and is shown through the book dialogs; otherwise a
	 * DataResponse error is shown if present. Nothing, including hiding the toast, happens unless
	 * the screen is showing.
	 */
	private void handleSaveFailure(HashMap<String, Object> bundle) {
		AppScreen screen = screenRef.get();
		if(screen != null &&  screen.isShowing()) {
			if(bundle != null) {
				Integer offerSaveStatus = (Integer) bundle.get("offerSaveStatus");
				if(offerSaveStatus != null) {
					userBooksDialogs.showAlert(offerSaveStatus);
				} else {
					DataResponse response = (DataResponse) bundle.get("dataResponseKey");
					if(response != null) {
						alertViewFactory.showResponseErrorAlert(response);
					}
				}
			}
			offerCardToastManager.hideFaveToast();
		}
	}
	
	@Override
	public void bookClicked(int i, SKAPI.Book book) {
		// Requires an earlier offer save to have set offerTokenToSave, since the clicked book
		// refers to that offer.
		String offerCacheKey = offerTokenToSave.cacheKey;
		OfferProxy offerProxy = offersDataSource.getOfferProxyFromCache(offerCacheKey);
		// isCurrentlySaved=false and saveNowToThisBook=true force a save into the clicked book
		// with no toast.
		handleFaveAction(offerTokenToSave, false, true, book);
		
		bookContainerController.resetContainer();
		
		// fromBookId stays null when the offer had no previous list or that list's book is not
		// known to the local data source.
		String fromBookId = null;
		SKAPI.Book oldBook = null;
		if(offerProxy.userListCacheKey() != null) {
			oldBook = userBooksDataSource.getBook(offerProxy.userListCacheKey());
		}
		if(oldBook != null) {
			fromBookId = oldBook.bookId;
		}
		
		// The record captures the offer, the book it came from, the book it went to and position i
		// of the clicked book in the container.
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		record.eventType = 23001;	
		record.offerId = offerProxy.offerId ();
		record.fromBookId = fromBookId;
		record.bookId = book.bookId;
		record.bookPosition = i;

	}
	
	@Override
	public void dotsClicked() {
		AppScreen screen = screenRef.get();
		// Needs both the screen and a tracked offer. The token's id, cache key and cache version
		// tell the move screen which offer to act on.
		if(screen != null && offerTokenToSave != null) {
			HashMap<String, String> screenParams = new HashMap<String, String>();		
			screenParams.put("offer_id", offerTokenToSave.entityId);
			screenParams.put("offer_cache_key", offerTokenToSave.cacheKey);
			screenParams.put("offer_cache_version", offerTokenToSave.cacheVersion);
			screenParams.put("origin_screen_area", MoveUserBookScreen.OriginScreenArea.MoveBookBar.name());
			screen.goToScreen(MoveUserBookScreen.class, screenParams, "anon");
		}
	}

	@Override
	public void cancelSave() {
	}

	@Override
	public void retrySave() {
		// A retry always saves, never unsaves, into the current book, and shows the toast again.
		SKAPI.Book myBook = userBooksDataSource.getMyCurrentBook();
		bookContainerController.hideContainer();
   		if (myBook != null) {
   			handleFaveAction(offerTokenToSave, false, false, myBook);
   		} 
	}

	@Override
	public void handleHeartAnimationEnd() {
 		// Fade-out for a successful offer save is deferred until the book container reports the
 		// heart animation has ended.
 		offerCardToastManager.scheduleToastFadeOut();
	}

	@Override
	public void chooseBook() {
		// Choosing a book opens the same move-book screen as the dots button.
		dotsClicked();
	}

	@Override
	public void createBook() {
		AppScreen appScreen = screenRef.get();
		if(appScreen != null) {
			HashMap<String, String> screenParams = new HashMap<String, String>();		
			screenParams.put("offer_id", offerTokenToSave.entityId);
			screenParams.put("offer_cache_key", offerTokenToSave.cacheKey);
			screenParams.put("offer_cache_version", offerTokenToSave.cacheVersion);
			
			// The origin screen is the string form of the ScreenInfo enum for the class of the
			// activity's top screen.
			String originScreen = String.valueOf(ScreenInfo.getInstance()
					.getScreenEnum(appScreen.getBaseActivity().getTopScreen().getClass()));
			screenParams.put("origin_screen", originScreen);
			screenParams.put("origin_element", String.valueOf(27));
			
			appScreen.goToScreen(ModifyUserBookScreen.class, screenParams, "anon");
		}
	}
}

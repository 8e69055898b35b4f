/*
 * Screen for editing an existing user book: its title, cover image and tags. init reads shared
 * services and launch parameters. createScreen builds the header, cover and tag adapters. The
 * first onScreenDidShow loads the book from cache or fetches it. The Done button calls modifyBook,
 * which validates the input and submits the change. onNotification then follows the chain of
 * events: book loaded, book saved or rejected, and, when an offer id was given, the offer saved
 * against the book, ending with the screen popped or an error dialog shown.
 */
package com.melmetro.app.books;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.CameraHelper;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.UserListTag;

public class ModifyUserBookScreen extends AppScreen implements CameraHelper.ICameraHelperCallback, INotificationObserver, UserBookDialogs.BookAction {

    /**
     * Opens the change-cover context menu when the cover is tapped. Registration lasts only around
     * showContextMenu, so the view has no lasting long-press menu. The screen is held weakly, and
     * the click does nothing once the screen is gone.
     */
    public static class CoverClickListener implements View.OnClickListener {
        private WeakReference<ModifyUserBookScreen> screenRef;
        public CoverClickListener(WeakReference<ModifyUserBookScreen> screenRef) {
            this.screenRef = screenRef;
        }
        public void onClick(View v) {
            ModifyUserBookScreen screen = screenRef.get();
            if (screen == null) {
                return;
            }            
            screen.registerForContextMenu(v);
            v.showContextMenu();
            screen.unregisterForContextMenu(v);
        }
    }
    
    /**
     * Forwards the header's Done button to modifyBook with the typed title, through a weak
     * reference to the screen.
     */
    public static class DoneClickHandler implements UserBookHeaderAdapter.DoneButtonClickHandler {
        private WeakReference<ModifyUserBookScreen> screenRef;
        
        public DoneClickHandler(WeakReference<ModifyUserBookScreen> screenRef) {
            this.screenRef = screenRef;
        }
        
        public void handleClick(String bookTitle) {
            ModifyUserBookScreen screen = screenRef.get();
            if (screen == null) {
                return;
            }
            screen.modifyBook(bookTitle);
        }
    }
    
	private ImageManager imageManager;
	private NotificationCenter notificationCenter;
	private OffersDataSource offersDataSource;
	private SKLogger logger;
	private StoriesDataSource storiesDataSource;
	private UserAccount userAccount;
	private ProfileInfo profileInfo;
	private BitmapHelpers bitmapHelpers;
	private UserBooksDataSource userBooksDataSource;
	private CameraHelper.CameraHelperFactory cameraHelperFactory;
	private AlertViewFactory alertFactory;
	private UserBookDialogs userBookDialogs;
	
	private String bookCacheKey;
	private String bookCacheVersion;
	private String title;
	private String imageUrl;
	private StoryProxy bookProxy;
	/**
	 * Tag ids to show as selected. init seeds them from the tags parameter, and updateBook may
	 * later replace them with the book's own tags.
	 */
	private ArrayList<Integer> selectedTags;
	private String offerId;
	private String offerCacheKey;
	private String offerCacheVersion;
	
	private UserBookHeaderAdapter userBookHeaderAdapter;
	private ModifyBookCoverAdapter userBookCoverAdapter;
	private UserBookTagsAdapter tagsAdapter;
	private ListView tagListView;
	private ProgressBar progressBar;
	
	private ArrayList<UserListTag> availableTags;
	/**
	 * Guards maybeFetchBook so the book is loaded on the first show only.
	 */
	private boolean initialized;
	private String originScreen;
	private String originOverlay;
	private String originElement;
	private String originElementId;
	private String bannerId;
	
	/**
	 * Converted to pixels in createScreen; the crop size below is given to the camera helper in
	 * pixels.
	 */
	private static final int USER_PHOTO_DIAMETER = 34; // dp
	public static final int COVER_IMAGE_CROP_WIDTH = 532; // px
	public static final int COVER_IMAGE_CROP_HEIGHT = 624; // px
	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> initParams) {
		this.imageManager = screenGlobals.imageManager;
		this.offersDataSource = screenGlobals.offersDataSource;
		this.logger = screenGlobals.logger;
		this.storiesDataSource = screenGlobals.storiesDataSource;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.userAccount = screenGlobals.userAccount;
		this.profileInfo = screenGlobals.profileInfo;
		this.bitmapHelpers = screenGlobals.bitmapHelpers;
		this.userBooksDataSource = screenGlobals.userBooksDataSource;
		// The tags the user may choose from come from the client flags list.
		this.availableTags = (ArrayList<UserListTag>) screenGlobals.clientFlagsManager.clientFlags.userListTags;
		this.cameraHelperFactory = screenGlobals.cameraHelperFactory;
		this.alertFactory = screenGlobals.alertFactory;
		
		bookCacheKey = initParams.get("book_cache_key");
		bookCacheVersion = initParams.get("book_cache_version");
		offerId = initParams.get("offer_id");
		offerCacheKey = initParams.get("offer_cache_key");
		offerCacheVersion= initParams.get("offer_cache_version");
		originScreen = initParams.get("origin_screen");
		originOverlay = initParams.get("origin_overlay");
		originElement = initParams.get("origin_element");
		originElementId = initParams.get("origin_element_id");
		bannerId = initParams.get("banner_id");
		title = initParams.get("title");
		imageUrl = initParams.get("image_url");
		String tags = initParams.get("tags");

		// Parses a comma-separated tags value. For example, "4,-2,9" gives [4, 9]: a negative id,
		// or whatever TypeUtils.toInteger returns below zero, is dropped.
		selectedTags = new ArrayList<Integer>();
		if (tags != null) {
			String[] tagStrings = tags.split(",");
			for (String tagString : tagStrings) {
				int tagId = TypeUtils.toInteger(tagString, -1);
				if (tagId >= 0) {
					selectedTags.add(tagId);
				}
			}
		}
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialogs report button choices back to this screen through the BookAction methods
		// below.
		userBookDialogs = new UserBookDialogs(this, alertFactory, this);

		View mainView = inflater.inflate(R.layout.modify_user_book, null);
		setAppScreenTitle(getResourceString(R.string.modify_user_book_screen_title));
		
		tagListView = (ListView)mainView.findViewById(R.id.tag_list);
		progressBar = (ProgressBar) mainView.findViewById(R.id.progress_bar);
		
		// The header takes the initial title and a Done handler; the weak reference lets the
		// screen be collected while the header still exists.
		userBookHeaderAdapter = new UserBookHeaderAdapter(getContext(), 
				title, 
				getResourceString(R.string.modify_user_book_screen_book_title_prompt), 
				0, 
				getResourceString(R.string.common_button_done), 
				new DoneClickHandler(new WeakReference<ModifyUserBookScreen>(this)));
		userBookHeaderAdapter.adaptView((RelativeLayout) mainView.findViewById(R.id.book_header));
		
		float density = getContext().getResources().getDisplayMetrics().density;
		// dp to pixels, truncated. For example, a density of 2.625 gives 34 × 2.625 = 89.25, which
		// becomes 89 px.
		int userPhotoSizePixels = (int)(USER_PHOTO_DIAMETER * density);
		// Passing offerCacheKey makes the cover adapter fall back to the offer image when no image
		// URL is given.
		userBookCoverAdapter =  new ModifyBookCoverAdapter(
				imageManager, 
				offersDataSource, 
				notificationCenter,  
				userAccount, 
				new CoverClickListener(new WeakReference<ModifyUserBookScreen>(this)), 
				getResources().getString(R.string.user_list_tags_title), 
				imageUrl,
				profileInfo, 
				bitmapHelpers, 
				userPhotoSizePixels, 
				offerCacheKey, 
				offerCacheVersion, 
				eventLogger);
		// The tag list adapter receives the cover adapter and the available tags; selected tags
		// are set before the adapter is attached.
		tagsAdapter = new UserBookTagsAdapter(getContext(), userBookCoverAdapter, availableTags);
		tagsAdapter.setSelectedTags(selectedTags);
		tagListView.setAdapter(tagsAdapter);
		
		return mainView;
	}
	
	@Override
	public void onDestroy() {
		// Detaches from every pending event so no callback reaches a destroyed screen.
		if (notificationCenter != null) {
			notificationCenter.removeObserver(this);
			notificationCenter = null;
		}
		if (userBookHeaderAdapter != null) {
			userBookHeaderAdapter.destroy();
		}
		if (tagsAdapter != null) {
			tagsAdapter.destroyAdapter();
		}
		super.onDestroy();
	}

	@Override
	public void onScreenDidShow() {
		if (!initialized) {
			initialized = true;
			maybeFetchBook();
		}
	}
	
	@Override
	public void onScreenDidHide() {
		// Re-enables touch in case the screen was hidden while a progress bar had disabled it.
		enableTouch();
		super.onScreenDidHide();
	}
	
	/**
	 * The progress bar and disabled touch always go together; hideProgressBar undoes both.
	 */
	private void showProgressBar() {
		disableTouch();
		progressBar.setVisibility(View.VISIBLE);
	}
	
	private void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
		enableTouch();
	}
	
	@Override
	public void chooseBook() {
		// No-op.
	}

	@Override
	public void createBook() {
		// No-op.
	}    
	
	@Override
	public void cancelSave() {
		// No-op. We do nothing with this dialog option.
	}
    
	@Override
	public void retrySave() {
		// Retries with the title stored by the last modifyBook call.
		modifyBook(title);
	}
    
	private void modifyBook(String bookTitle) {
		// Checks run in order, and each failure shows its own dialog without sending anything:
		// first an empty title, then a missing cover.
		if (TypeUtils.isEmptyString(bookTitle)) {
			userBookDialogs.showMissingTitleError();
			return;
		}
		if (!userBookCoverAdapter.hasCoverImage()) {
			userBookDialogs.showMissingCoverImageError();
			return;
		}
		
		// Kept so retrySave can resubmit it.
		title = bookTitle;
		
		try {
			// Added before the request so the saved or not-saved event reaches onNotification.
			notificationCenter.addObserver(this, "user_books_updated");
			notificationCenter.addObserver(this, "user_books_not_updated");
			
			// The title sent is read from the header again, and the cover is sent as Base64 or
			// null. The progress bar appears only if the data source accepted the request.
			if (userBooksDataSource.modifyBook(
					offerCacheKey, 
					bookCacheKey, 
					userBookHeaderAdapter.getBookTitle(), 
					userBookCoverAdapter.getCoverImageEncodedString(), 
					selectedTags,
					originScreen, 
					originOverlay, 
					originElement, 
					originElementId)) {
				showProgressBar();
			}
		} catch (UnsupportedEncodingException e) {
			userBookDialogs.showProblemUploadingPhotoError();
		}
	}
	
	private void maybeFetchBook() {
		// Without a book cache key there is nothing to load, and the fields stay as set by init.
		if (bookCacheKey != null) {
			bookProxy = storiesDataSource.getStoryProxyFromCache(bookCacheKey);
			// A cached proxy with a token is used at once; otherwise the screen blocks on a
			// progress bar until storiesUpdatedEvent brings the book.
			if (bookProxy != null && bookProxy.token() != null) {
				updateBook();
			} else {
				// Cleared so onNotification accepts the fetched proxy, which it takes only while
				// bookProxy is null.
				bookProxy = null;
				showProgressBar();
				notificationCenter.addObserver(this, "storiesUpdatedEvent");
				storiesDataSource.fetchStoryByCacheKeyAndVersion(bookCacheKey, bookCacheVersion);
			}
		}
	}
	
	private void updateBook() {
		// Nothing changes unless the proxy can be displayed.
		if (bookProxy == null || !bookProxy.canBeDisplayed()) {
			return;
		}
		
		userBookHeaderAdapter.setBookTitle(bookProxy.storyConfigData.name);
		// The book's image applies only if the cover adapter has no URL or offer image of its own.
		userBookCoverAdapter.showBookImage(bookProxy.storyConfigData.imageUrl);
		
		// The book's tags replace those from the launch parameters, and the list is refreshed so
		// the checkmarks follow.
		if (bookProxy.tagIds() != null) {
			selectedTags = bookProxy.tagIds();
			tagsAdapter.setSelectedTags(selectedTags);
			tagsAdapter.notifyDataSetChanged();
		}
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        
        int viewId = v.getId();
        switch (viewId) {
        	// Only the cover layout gets a menu, the one for choosing a new cover image.
        	case R.id.book_cover_layout:
        		inflater.inflate(R.menu.list_cover_image, menu);
        		menu.setHeaderTitle(R.string.modify_user_book_screen_change_book_cover);
        		break;
        }
    }
	
	private CameraHelper cameraHelper() {
        // A new helper is made per menu choice, with the cover crop size; the cropped result comes
        // back through photoCropped.
        CameraHelper cameraHelper = cameraHelperFactory.createCameraHelper();
        cameraHelper.setCropSize(COVER_IMAGE_CROP_WIDTH, COVER_IMAGE_CROP_HEIGHT);
        return cameraHelper;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean resultValue = true;
        switch (item.getItemId()) {
           	case R.id.pick_from_gallery:
                cameraHelper().launchPictureGallery(this);
                break;
           		
           	case R.id.take_new_photo:
                cameraHelper().launchCameraScreen(this);
                break;
           
           	default:
           		// Items other than gallery and camera go to the superclass, and its result is
           		// returned.
           		resultValue = super.onContextItemSelected(item);
                break;
        }

        return resultValue;
    }
    
	@Override
	public void photoCropped(byte[] imageBytes) {
		// An empty crop result is ignored; otherwise the bytes go to the tag adapter.
		if (imageBytes == null || imageBytes.length == 0) {
			return;
		}
		
		tagsAdapter.photoCropped(imageBytes);
	}
    
	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if (event == "storiesUpdatedEvent") {
			// Only an update that names this book's cache key counts, and only the first
			// displayable version while bookProxy is null.
			HashSet<String> updateStoriesKeys = (HashSet<String>) args.get("updateStoriesKeys");
			if (updateStoriesKeys != null && updateStoriesKeys.contains(bookCacheKey)) {
				StoryProxy updatedBookProxy = storiesDataSource.getStoryProxyFromCache(bookCacheKey);
				if (bookProxy == null && updatedBookProxy != null && updatedBookProxy.canBeDisplayed()) {
					bookProxy = updatedBookProxy;
					hideProgressBar();
					updateBook();
				}
			}
		} else if (event == "offerUpdatedEventTypeFaveSuccess") {
			popScreen();
		} else if (event == "offerUpdatedEventTypeFaveFailed") {
			hideProgressBar();
			userBookDialogs.showProblemSavingBookError();
		} else if (event == "user_books_updated") {
			// After the book is saved, an offer id means the offer must still be saved against the
			// new book's cache key. The screen pops only after that succeeds; without an offer id
			// it pops right away.
			SKAPI.Book bookEntity = (SKAPI.Book) args.get("user_book_entity");
			if (offerId != null) {
				notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveSuccess");
				notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveFailed");
				offersDataSource.saveOffer(offerId, bookEntity.token.cacheKey);
			} else {
				popScreen();
			}
		} else if (event == "user_books_not_updated") {
			// The screen is unblocked before the error shows. Status code 3 gets the dedicated
			// book-full dialog, and any other or missing code gets the generic save error.
			hideProgressBar();
			Integer saveStatusCode = (Integer) args.get("user_book_save_status");
			if (saveStatusCode != null) {
				switch (saveStatusCode) {
				case 3:
					userBookDialogs.showAllBookFullError();
					break;
				default:
					userBookDialogs.showProblemSavingBookError();
				}
			} else {
				userBookDialogs.showProblemSavingBookError();
			}
		}
	}
}

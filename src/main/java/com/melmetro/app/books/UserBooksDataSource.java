/*
 * Keeps the signed-in user's books in memory, loads book tiles for other users, and sends book
 * edits through the API manager. It reports each outcome as a notification-center event. Each
 * request kind has one field that also marks it as in flight: a fetch or edit is skipped while its
 * field is set. completedResponse matches the finished request by reference, clears that field,
 * stores the result and posts an available, unavailable, updated or not-updated event. The user's
 * own list is kept most recent first, so setMyCurrentBook moves a book to the front and
 * getMyCurrentBook reads index 0. Account-change and offer-save events refetch the list or change
 * a book's hidden flag.
 */
package com.melmetro.app.books;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.SKAPI.Book;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.SKAPI.TileInfo;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class UserBooksDataSource implements INotificationObserver, IAPICallback {

	/**
	 * Event names posted through the notification center; each carries a data map keyed by the
	 * constants below.
	 */
	public static final String USER_BOOK_UPDATED = "user_books_updated";
	public static final String USER_BOOK_NOT_UPDATED = "user_books_not_updated";
	public static final String USER_BOOKS_AVAILABLE = "user_books_available";
	public static final String USER_BOOKS_UNAVAILABLE = "user_book_unavailable";

 	/**
 	 * Keys into the event data maps; the target user id is set on every event this class posts.
 	 */
 	public static final String USER_BOOK_IS_NEW = "user_book_is_new";
	public static final String USER_BOOK_ENTITY = "user_book_entity";
	public static final String USER_BOOK_TARGET_USER_ID = "user_book_user_id";
	public static final String USER_BOOK_SAVE_STATUS = "user_book_save_status";
	
	protected UserAccount userAccount;
	protected APIManager apiManager;
	protected NotificationCenter notificationCenter;
	
	/**
	 * Own books, most recent first; null means not loaded yet or cleared by a forced fetch.
	 */
	private ArrayList<Book> myBooks;
	/**
	 * Cache keys of own books, used by isBookMine; rebuilt on each successful load and only added
	 * to by setMyCurrentBook, and a forced fetch does not clear it.
	 */
	private HashSet<String> myBookCacheKeys;
	
	/**
	 * Each request field is non-null only while that request is pending, which is how duplicate
	 * fetches and edits are refused.
	 */
	private SKAPI.ModifyUserListRequest modifyUserListRequest; 
	private SKAPI.GetMyBooksRequest getMyBooksRequest;
	private SKAPI.GetUserBookTilesRequest getUserBookTilesRequest;
	/**
	 * Last tile list received for another user; getUserBookTiles empties it after handing it out.
	 */
	private ArrayList<TileInfo> userBooks;
	
	/**
	 * Consecutive failed loads of own books; reset to 0 when loading gives up.
	 */
	private int getMyBooksRequestRetryCount;
	
	/**
	 * Registers for account and offer-save events at once, so destroy must be called to
	 * unregister.
	 */
	public UserBooksDataSource(UserAccount userAccount, APIManager apiManager, NotificationCenter notificationCenter) {
		this.userAccount = userAccount;
		this.apiManager = apiManager;
		this.notificationCenter = notificationCenter;
	
		this.notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		this.notificationCenter.addObserver(this, "UserAccountSessionKeyChangedEvent");
		this.notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveSuccess");
		this.notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveFailed");
	}
	
	/**
	 * Cancels any pending request and unregisters; both collaborators are nulled, so fetching,
	 * editing or posting events afterwards would hit a null reference.
	 */
	public void destroy() {
		if (this.apiManager != null) {
			if (this.modifyUserListRequest != null) {
				this.apiManager.cancel(this.modifyUserListRequest, this);
			}
			if (this.getMyBooksRequest != null) {
				this.apiManager.cancel(this.getMyBooksRequest, this);
			}
			if (this.getUserBookTilesRequest != null) {
				this.apiManager.cancel(this.getUserBookTilesRequest, this);
			}
			this.apiManager = null;
		}
		if (this.notificationCenter != null) {
			this.notificationCenter.removeObserver(this);
			this.notificationCenter = null;
		}
	}
	
	public ArrayList<Book> getMyBooks() {
		return myBooks;
	}

	/**
	 * Only own books can be hidden; for any other user, or before the list loads, the result is
	 * empty.
	 */
	public ArrayList<String> getHiddenBookKeys(String targetUserId) {
		ArrayList<String> hiddenBookKeys = new ArrayList<String>();
		if (this.isMyUser(targetUserId) && this.myBooks != null) {
			for (Book b: this.myBooks) {
				if (b.hideFromMoveBar) {
					hiddenBookKeys.add(b.token.cacheKey);
				}
			}
		}
		return hiddenBookKeys;
	}
	
	public ArrayList<TileInfo> getUserBookTiles(String userId) {
		ArrayList<TileInfo> tiles = new ArrayList<TileInfo>();
		// A null id counts as the signed-in user, since isMyUser treats null as a match.
		if (isMyUser(userId)) {
			if (myBooks != null) {
				for (Book b: myBooks) {
					tiles.add(tileInfo(b));
				}
			}
		} else if (this.userBooks != null) {
			tiles.addAll(this.userBooks);
			this.userBooks.clear();
		}
			
		return tiles;
	}
	
	/**
	 * Unknown or null tokens, or an unloaded list, report not hidden.
	 */
	public boolean isBookHidden(EntityToken bookToken) {
		boolean hidden = false; 
		int bookIndex = this.bookIndex(bookToken);
		if (bookIndex >= 0) {
			Book b = this.myBooks.get(bookIndex);
			hidden = b.hideFromMoveBar;
		}
		return hidden;
	}
	
	/**
	 * Walks the list in order, skipping hidden books, until maxBooks are taken; with books A,
	 * hidden B, C and D and maxBooks 2 it returns A and C. Returns null rather than empty when the
	 * list isn't loaded, so callers can tell the two apart.
	 */
	public ArrayList<Book> getMyMostRecentBooks(int maxBooks) {
		ArrayList<Book> rtn = new ArrayList<Book>();
		ArrayList<Book> books = this.getMyBooks();
		if (books == null) {
			// list wasn't loaded
			rtn = null;
		} else {
			for (int i=0; i < books.size() && rtn.size() < maxBooks; i++) {
				Book book = books.get(i);
				if (!book.hideFromMoveBar) {
					rtn.add(book);
				}
			}
		}
		return rtn;
	}
	
	public boolean modifyBook(String offerCacheKey,
			  String bookCacheKey,
			  String title,
			  String photoBase64, 
			  ArrayList<Integer> tagIds,
			  String originScreenBase64,
			  String originOverlayBase64,
			  String originElementBase64,
			  String originElementIdBase64) {
		// Only one edit may be in flight; the caller gets false and must try again after the
		// pending one completes.
		if (this.modifyUserListRequest != null) return false;
		
		this.modifyUserListRequest = new SKAPI.ModifyUserListRequest();
		this.modifyUserListRequest.offerCacheKey = offerCacheKey;
		this.modifyUserListRequest.userListCacheKey = bookCacheKey;
		this.modifyUserListRequest.title = title;
		this.modifyUserListRequest.photoData = photoBase64;
		// The photo is always sent labelled as JPEG.
		this.modifyUserListRequest.contentType = "image/jpeg";
		this.modifyUserListRequest.tagIds = tagIds;
		this.modifyUserListRequest.originScreen = originScreenBase64;
		this.modifyUserListRequest.originOverlay = originOverlayBase64;
		this.modifyUserListRequest.originElement = originElementBase64;
		this.modifyUserListRequest.originElementId = originElementIdBase64;
		
		this.apiManager.fetch(this.modifyUserListRequest, this);
		return true;
	}

	public void fetchMyBooks() {
		fetchMyBooks(false);
	}
	
	/**
	 * force drops the cached list, so getMyBooks returns null until the response arrives; the
	 * request is still skipped if one is already pending.
	 */
	public void fetchMyBooks(boolean force) {
		if (force) {
			this.myBooks = null;
		}
		fetchUserBooks(this.userAccount.getUserId());
	}
	
	/**
	 * A null id falls back to the signed-in user; if that is also null, nothing is fetched and no
	 * event is posted.
	 */
	public void fetchUserBooks(String userId) {
		if (userId == null) {
			userId = this.userAccount.getUserId();
		}
		if (userId != null) {	
			if (isMyUser(userId)) {
				if (this.getMyBooksRequest == null) {
					this.getMyBooksRequest = new SKAPI.GetMyBooksRequest();
					this.apiManager.fetch(this.getMyBooksRequest, this);
				} 
			} else {
				if (this.getUserBookTilesRequest == null) {
					this.getUserBookTilesRequest = new SKAPI.GetUserBookTilesRequest();
					this.getUserBookTilesRequest.targetUserId = userId;
					this.apiManager.fetch(this.getUserBookTilesRequest, this);
				}
			}
		}
	}
	
	public void cancelFetch() {
		this.cancelFetch(this.userAccount.getUserId());
	}
	
	/**
	 * Clearing the field lets the next fetch start a fresh request.
	 */
	public void cancelFetch(String userId) {
		if (userId == null) {
			userId = this.userAccount.getUserId();
		}
		
		if (isMyUser(userId)) {
			if (this.getMyBooksRequest != null) {
				this.apiManager.cancel(this.getMyBooksRequest, this);
				this.getMyBooksRequest = null;
			}
		} else {
			if (this.getUserBookTilesRequest != null) {
				this.apiManager.cancel(this.getUserBookTilesRequest, this);
				this.getUserBookTilesRequest = null;
			}
		}
	}
	
	/**
	 * Account id or session changes force a reload of own books. On a successful save, the target
	 * book is unhidden and, if the offer is saved, marked non-empty and moved to the front. The
	 * source book of a move is unhidden only when the target book is found locally.
	 */
	@Override
	public void onNotification(String event, HashMap<String, Object> data) {
		if (event == "UserAccountIdChangedEvent"
				|| event == "UserAccountSessionKeyChangedEvent") {
			this.fetchMyBooks(true);
		} else if (event == "offerUpdatedEventTypeFaveSuccess") {
			OfferProxy proxy = (OfferProxy)data.get("offerProxyKey");
			Book book = this.getBook(proxy.offerUserData.userListCacheKey);
			if (book != null) {
				book.hideFromMoveBar = false;
				if (proxy.isSaved()) {
					// set isEmpty here based on offer data
					book.isEmpty = false;
					this.setMyCurrentBook(book);
				}
				
				// check if moved offer was from a book, if so make sure book is enabled
				book = this.getBook((String)data.get("fromBookCacheKey"));
				if (book != null) {
					book.hideFromMoveBar = false;
				}
			}
		} else if (event == "offerUpdatedEventTypeFaveFailed") {
			// On a failed save, statuses 1 and 2 hide the target book; other statuses and unknown
			// books leave it unchanged.
			String offerBookCacheKey = (String)data.get("offerBookCacheKey");
			Integer offerSaveStatus = (Integer)data.get("offerSaveStatus");
			if (offerSaveStatus != null && offerBookCacheKey != null) {
				if (offerBookCacheKey != null) {
					int index = this.bookIndex(offerBookCacheKey);
					if (index >= 0) {
						Book book = this.myBooks.get(index);
						// these save statuses hide the book from the move bar
						switch(offerSaveStatus) {
							case 1:
							case 2:
								book.hideFromMoveBar = true;
								break;
							default:
								break;
						}
					}
				}
			} 
		}
	}
	
	
	/**
	 * Progress updates are ignored; all handling happens in completedResponse.
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// do nothing with progress on these requests
	}
	
	/**
	 * Matches the finished request by reference against the pending-request fields; a response for
	 * a request no longer held, such as one cleared by cancelFetch, matches no branch and is
	 * ignored.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		if (request == this.getMyBooksRequest) {
			// Cleared before handling so that the retry through fetchMyBooks below is not blocked
			// by the pending check in fetchUserBooks.
			this.getMyBooksRequest = null;
			data.put(USER_BOOK_TARGET_USER_ID, this.userAccount.getUserId());
			if (response.success && response.responseData != null) {
				SKAPI.GetMyBooksResponse resp = (SKAPI.GetMyBooksResponse)response.responseData;
				this.myBooks = resp.books;
				this.myBookCacheKeys = new HashSet<String>();
				if (this.myBooks != null) {
					for (Book book: this.myBooks) {
						this.myBookCacheKeys.add(book.token.cacheKey);
					}
				}
				this.notificationCenter.notifyEvent(USER_BOOKS_AVAILABLE, data);
			} else if (this.getMyBooksRequestRetryCount++ < 3) {
				// Client error code 6 gives up at once without retrying.
				if (response.clientError != null && response.clientError.code == 6) {
					// no retry for this client error
					this.getMyBooksRequestRetryCount = 0;
					this.notificationCenter.notifyEvent(USER_BOOKS_UNAVAILABLE, data);
				} else {
					this.fetchMyBooks();
				}
			} else {
				this.getMyBooksRequestRetryCount = 0;
				this.notificationCenter.notifyEvent(USER_BOOKS_UNAVAILABLE, data);
			}
		} else if (request == this.getUserBookTilesRequest) {
			// The target id comes from the finished request itself, so the event names the user
			// whose tiles arrived.
			data.put(USER_BOOK_TARGET_USER_ID, ((SKAPI.GetUserBookTilesRequest)request).targetUserId);
			this.getUserBookTilesRequest = null;
			if (response.success && response.responseData != null) {
				SKAPI.GetUserBookTilesResponse resp = (SKAPI.GetUserBookTilesResponse)response.responseData;
				this.userBooks = resp.tiles;
				this.notificationCenter.notifyEvent(USER_BOOKS_AVAILABLE, data);
			} else {
				this.notificationCenter.notifyEvent(USER_BOOKS_UNAVAILABLE, data);
			}
		} else if (request == this.modifyUserListRequest) {
			this.modifyUserListRequest = null;
			data.put(USER_BOOK_TARGET_USER_ID, this.userAccount.getUserId());
			if (response.success && response.responseData != null) {
				SKAPI.ModifyUserListResponse resp = (SKAPI.ModifyUserListResponse)response.responseData;
				// Status 0 means the edit took effect, and the book then moves to the front
				// through setMyCurrentBook. That method posts updated with its own data map, so
				// the save status only reaches listeners on the not-updated event.
				data.put(USER_BOOK_SAVE_STATUS, resp.status);
				if (resp.status.intValue() == 0) {
					setMyCurrentBook(resp.book);
				} else {
					notificationCenter.notifyEvent(USER_BOOK_NOT_UPDATED, data);
				}
			} else {
				notificationCenter.notifyEvent(USER_BOOK_NOT_UPDATED, data);
			}
		}
	}
	
	/**
	 * The most recently used book is the first entry; returns null if the list is unloaded or
	 * empty.
	 */
	public Book getMyCurrentBook() {
		Book rtn = null;
		if (this.myBooks != null && this.myBooks.size() > 0) {
			rtn = this.myBooks.get(0);
		}
		return rtn;
	}
	
	/**
	 * Creates the list if needed, removes an existing copy matched by cache key and inserts the
	 * book at index 0; isNew is false only when a copy was removed. Null books are ignored and
	 * post nothing.
	 */
	public void setMyCurrentBook(Book book) {
		if (book != null) {
			if (this.myBooks == null) {
				this.myBooks = new ArrayList<Book>();
				this.myBookCacheKeys = new HashSet<String>();
			}
			boolean isNew = true;
			// remove if already in array
			int index = this.bookIndex(book.token);
			if (index >= 0) {
				isNew = false;
				this.myBooks.remove(index);
			}
			
			// insert at start of array
			this.myBooks.add(0, book);
			this.myBookCacheKeys.add(book.token.cacheKey);
			 
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put(USER_BOOK_TARGET_USER_ID, this.userAccount.getUserId());
			data.put(USER_BOOK_ENTITY, book);
			data.put(USER_BOOK_IS_NEW, isNew);
			this.notificationCenter.notifyEvent(USER_BOOK_UPDATED, data);
		}
	}
	
	public Book getBook(String bookCacheKey) {
		if (bookCacheKey == null) return null;
		if (this.myBooks != null) {
			for (Book book: this.myBooks) {
				if (book.token.cacheKey.equals(bookCacheKey)) {
					return book;
				}
			}
		}
		return null;
	}
	
	/**
	 * A null id is treated as the signed-in user.
	 */
	public boolean isMyUser(String userId) {
		return userId == null || userId.equals(this.userAccount.getUserId());
	}
	
	/**
	 * Wraps the key in a fresh token so both lookups share one linear scan by cache key.
	 */
	private int bookIndex(String bookCacheKey) {
		EntityToken bookToken = new EntityToken();
		bookToken.cacheKey = bookCacheKey;	
		return this.bookIndex(bookToken);
	}
	
	private int bookIndex(EntityToken bookToken) {
		if (bookToken != null && this.myBooks != null) {
			for (int i=0; i < this.myBooks.size(); i++) {
				Book book = this.myBooks.get(i);
				if (book.token.cacheKey.equals(bookToken.cacheKey)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Builds a tile from an own book so that own and other users' books come back in one shape;
	 * type is fixed at 4 for every tile built here.
	 */
	private TileInfo tileInfo(Book book) {
		TileInfo t = new TileInfo();
		t.isEmpty = book.isEmpty;
		t.mainImageUrl = book.mainImageUrl;
		t.title = book.title;
		t.type = 4;
		t.token = book.token;
		t.skLink = book.skLink;
		return t;
	}
	
/**
 * Checks the key set rather than the list; returns false before the first successful load or for a
 * null key.
 */
public boolean isBookMine(String bookCacheKey) {
		
	boolean rtn=false;
		if(myBookCacheKeys != null) {
			rtn = (bookCacheKey!=null && myBookCacheKeys.contains(bookCacheKey));
		}
		
		return rtn;		
	}
	
}

/*
 * Shows the book-related alerts for one screen and routes their button presses back to the caller.
 * Each show method first checks, through a weak reference, that the screen still exists and is
 * showing, and otherwise shows nothing. One shared AlertButtonListener handles all buttons: it
 * tells them apart by comparing their text to resource strings, then opens the browse page through
 * the URL dispatcher or calls the matching BookAction method.
 */
package com.melmetro.app.books;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.melmetro.app.R;
import com.melmetro.app.activity.PageIdentifier;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;

import java.lang.ref.WeakReference;

public class UserBookDialogs {
	private AlertViewFactory alertFactory;
	/**
	 * Held weakly so these dialogs do not keep the screen alive; the same reference object is
	 * handed to the listener.
	 */
	private WeakReference<AppScreen> screenRef;
	private AlertButtonListener alertButtonListener;
	
	public UserBookDialogs(AppScreen screen, AlertViewFactory alertFactory, final BookAction bookAction) {
		this.alertFactory = alertFactory;
		this.screenRef = new WeakReference<AppScreen>(screen);
		// The dispatcher is fetched once here, so the screen must be usable at construction; it is
		// later used only for the find-products button.
		URLDispatcher urlDispatcher = screen.getScreenGlobals().urlDispatcherFactory.dispatcher();
		// One listener instance serves the buttons of every dialog below, because it identifies a
		// button by its label rather than by the dialog it came from.
		this.alertButtonListener = new AlertButtonListener(screenRef, urlDispatcher, bookAction);
	}
	
	public void showBookIsEmptyAlert() {
		if (isScreenShowing()) {
			// The no-thanks button is given the listener but matches none of its strings, so
			// pressing it runs no action.
			alertFactory.showCustomAlert(R.string.profile_screen_book_tile_empty_alert_title, R.string.profile_screen_book_tile_empty_alert_message, false, 
					R.string.profile_screen_alert_message_find_products_button, alertButtonListener, 
					R.string.profile_screen_alert_message_no_thanks_button, alertButtonListener, 0, null);
		}
	}
	
	public void showProblemSavingBookError() {
		if (isScreenShowing()) {
			alertFactory.showCustomAlert(R.string.common_alert_uh_oh, R.string.modify_user_book_screen_create_book_error_prompt, false, 
					R.string.common_alert_try_again, alertButtonListener,
					R.string.move_user_book_screen_cancel_save, alertButtonListener, 0, null);
		}
	}
	
	public void showUnfavingOwnBookError() {
		if (isScreenShowing())
			alertFactory.showCustomAlert(R.string.modify_user_book_unfaving_own_book_error_title,
					R.string.modify_user_book_unfaving_own_book_error_message);
	}
	
	public void showAllBookFullError() {
		showAlert(R.string.modify_user_book_screen_create_book_error_maxed_out, 0);
	}
	
	public void showMissingTitleError() {
		showAlert(R.string.modify_user_book_screen_name_book_reminder, 0);
	}
	
	public void showMissingCoverImageError() {
		showAlert(R.string.modify_user_book_screen_create_cover_reminder, 0);
	}
	
	public void showProblemUploadingPhotoError() {
		showAlert(R.string.common_alert_oops, R.string.modify_user_book_screen_photo_crop_or_upload_error);
	}
	
	/**
	 * Shared by the single-message errors above; title and prompt are string resource ids.
	 */
	public void showAlert(int title, int prompt) {
		if (isScreenShowing())
			alertFactory.showCustomAlert(title, prompt);
	}
	
	/**
	 * False when the screen has been collected or is no longer showing; alerts are skipped in both
	 * cases, so calls after the screen goes away show nothing.
	 */
	private boolean isScreenShowing() {
		AppScreen screen = screenRef.get();
		return screen != null && screen.isShowing();
	}
	
	/**
	 * Maps a save status code to an alert: 1 offers choosing an existing book, creating a new one
	 * or cancelling; 2 offers only create or cancel; 3 shows a plain message; any other code shows
	 * the generic create-book error. The default label is written first but still runs only when
	 * no case matches.
	 */
	public void showAlert(int statusCode) {
        if (isScreenShowing()) {
            switch (statusCode) {
                default:
                    alertFactory.showCustomAlert(R.string.common_alert_oops, R.string.modify_user_book_screen_create_book_error_prompt);
                    break;
                case 1:
                    alertFactory.showCustomAlert(R.string.move_user_book_screen_full_book_error, R.string.move_user_book_screen_full_book_error_prompt, false, 
                        R.string.move_user_book_screen_full_book_error_option_choose_existing, alertButtonListener, 
                        R.string.move_user_book_screen_full_book_error_option_create_new, alertButtonListener,
                        R.string.move_user_book_screen_cancel_save, alertButtonListener);
                    break;
                case 2:
                    alertFactory.showCustomAlert(R.string.move_user_book_screen_all_books_full, R.string.move_user_book_screen_full_book_error_prompt, false, 
                        R.string.move_user_book_screen_full_book_error_option_create_new, alertButtonListener,
                        R.string.move_user_book_screen_cancel_save, alertButtonListener, 0, null);
                    break;
                case 3:
                    alertFactory.showCustomAlert(R.string.move_user_book_screen_maxed_out_error, R.string.move_user_book_screen_full_book_error_prompt);
                    break;
            }
        }
    }
	
	public interface BookAction {
		public void createBook();
		public void chooseBook();
		public void cancelSave();
		public void retrySave();
	}
	
	/**
	 * Each press is mapped to an action by button text, so the labels routed here must resolve to
	 * distinct strings; if two shared a text, the first matching branch would win.
	 */
	public static class AlertButtonListener implements DialogInterface.OnClickListener {
		private WeakReference<AppScreen> screenRef;
		private URLDispatcher urlDispatcher;
		private BookAction bookAction;
		
		public AlertButtonListener(WeakReference<AppScreen> screenRef, URLDispatcher urlDispatcher, BookAction bookAction) {
			this.screenRef = screenRef;
			this.urlDispatcher = urlDispatcher;
			this.bookAction = bookAction;
		}
		
		private boolean matches(int resid, Button button) {
			return button.getText().equals(screenRef.get().getResourceString(resid));
		}
		
		public void onClick(DialogInterface dialog, int which) {
			// If the screen has been collected the press is ignored.
			AppScreen screen = screenRef.get();
			if (screen != null) {
				AlertDialog alertDialog = (AlertDialog)dialog;
				Button button = alertDialog.getButton(which);
				// Checked before the bookAction null test, so find-products navigation still works
				// when no BookAction was supplied.
				if (matches(R.string.profile_screen_alert_message_find_products_button, button)) {
					findProducts();
				}
				else if (bookAction != null) {
					if (matches(R.string.move_user_book_screen_full_book_error_option_choose_existing, button)) {
						bookAction.chooseBook();
					}
					else if (matches(R.string.move_user_book_screen_full_book_error_option_create_new, button)) {
						bookAction.createBook();
					}
					else if (matches(R.string.move_user_book_screen_cancel_save, button)) {
						bookAction.cancelSave();
					}
					else if (matches(R.string.common_alert_try_again, button)) {
						bookAction.retrySave();
					}
				}
			}
		}
		
		private void findProducts() {
			// Builds the browse page identifier and hands its URL to the dispatcher captured at
			// construction.
			PageIdentifier pageId = new PageIdentifier("browse", BrowseScreen.class, null);
			urlDispatcher.dispatchURL(pageId.skUrl());
		}
	}

}

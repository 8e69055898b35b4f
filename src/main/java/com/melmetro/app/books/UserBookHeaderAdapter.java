/*
 * Binds a book header layout, made of a title field and a done button, to preset text, and reports
 * the typed title when the button is pressed. adaptView must run before the other methods, since
 * it looks up the views they use. A click hides the soft keyboard, then passes the trimmed title
 * to the DoneButtonClickHandler.
 */
package com.melmetro.app.books;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;

public class UserBookHeaderAdapter {
	private Context context;
	private String title;
	private String titleHint;
	private String doneButtonText;
	private int doneButtonIcon;
	private TextView bookTitle;
	private SKButton doneButton;
	private DoneButtonClickHandler doneButtonClickHandler;
	
	public static interface DoneButtonClickHandler {
		public void handleClick(String title);
	}
	
	public UserBookHeaderAdapter(Context context, String title, String titleHint, int doneButtonIcon, String doneButtonText, DoneButtonClickHandler doneButtonClickHandler) {
		this.context = context;
		this.title = title;
		this.titleHint = titleHint;
		this.doneButtonIcon = doneButtonIcon;
		this.doneButtonText = doneButtonText;
		this.doneButtonClickHandler = doneButtonClickHandler;
	}
	
	public View adaptView(RelativeLayout headerView) {
		bookTitle = (TextView)headerView.findViewById(R.id.book_title);
		doneButton = (SKButton)headerView.findViewById(R.id.done_button);
		// The listener holds the adapter weakly, so the button does not keep the adapter alive;
		// destroy detaches it again.
		doneButton.setOnClickListener(new AddBookClickListener(new WeakReference<UserBookHeaderAdapter>(this)));

		if (doneButtonText != null) {
			doneButton.setButtonText(doneButtonText);
		}
		// Only positive ids are applied; 0 leaves the icon the layout already has.
		if (doneButtonIcon > 0) {
			doneButton.setButtonIcon(doneButtonIcon);
		}
		
		// set title
		if (title != null) {
			bookTitle.setText(title);
		}
		if (titleHint != null) {
			bookTitle.setHint(titleHint);
		}
		return headerView;
	}
	
	public void destroy() {
		doneButton.setOnClickListener(null);
	}
	
	public String getBookTitle() {
		// Trimmed, so a title of only spaces comes back as an empty string.
		return bookTitle.getText().toString().trim();
	}
	
	public void setBookTitle(String title) {
		this.bookTitle.setText(title);
	}
	
	public void performAddBookClick() {
		doneButton.performClick();
	}
	
	private void dismissKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static final class AddBookClickListener implements View.OnClickListener {
		private WeakReference<UserBookHeaderAdapter> headerRef;
		public AddBookClickListener(WeakReference<UserBookHeaderAdapter> headerRef) {
			this.headerRef = headerRef;
		}
		
		public void onClick(View view) {
			UserBookHeaderAdapter header = headerRef.get();
			// Does nothing if the adapter was collected or no handler was given; the keyboard is
			// hidden first, so it is gone before the handler runs.
			if(null != header && null != header.doneButtonClickHandler) {
				header.dismissKeyboard(view);
				
				header.doneButtonClickHandler.handleClick(header.getBookTitle());
			}
		}
	}
}

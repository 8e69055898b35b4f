/*
 * Edits first and last name for a pending profile update without sending anything. Fields are
 * prefilled from non-empty update values, otherwise from the profile. Done hides the keyboard and
 * requires both fields to be non-empty. It then writes into args.update only the names that differ
 * from the profile, setting the others to null, and pops the enclosing StackScreen with a null
 * result, so changes reach the caller only through the update object mutated in place. An empty
 * field shows an error label, which is hidden again on the next edit of that field.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.fetchers.api.skapi.UserUpdateRequest;

public class ChangeNameScreen extends BaseScreen implements TextWatcher {

	public static class ScreenArgs {
		public com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response profile;
		public UserUpdateRequest update;
	}
	
	RelativeLayout mainView;
	
	/**
	 * profile supplies the original names to compare against; update receives the edited ones and
	 * is changed in place.
	 */
	ScreenArgs args;
	
	Activity activity;

	boolean buttonTapped = false;
	
	TextView firstNameError;
	/**
	 * These flags mirror the labels' visibility, so afterTextChanged only touches a label that is
	 * showing.
	 */
	boolean firstNameErrorVisible = false;
	TextView lastNameError;
	boolean lastNameErrorVisible = false;
	
	Button doneButton;
	
	EditText firstName;
	EditText lastName;

	@Override
	public View getView() {
		return mainView;
	}
	
	public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup vContainer, Object screenArgs) {

		args = (ScreenArgs)screenArgs;
		this.activity = activity;
		// vContainer supplies layout parameters, but the view is not attached; the host takes it
		// through getView.
		mainView = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.change_name_screen, vContainer, false);
	
		this.firstName = (EditText)mainView.findViewById(R.id.change_first_name_text);
		// The watcher is added before setText, so prefilling triggers afterTextChanged, which does
		// nothing while no error flag is set.
		this.firstName.addTextChangedListener(this);
		// A non-empty pending value wins: with update "Ann" and profile "Anne" the field shows
		// "Ann"; a null or empty update value falls back to the profile name.
		if (args.update.firstName != null && args.update.firstName.length() > 0) {
			this.firstName.setText(args.update.firstName);
		} else {
			this.firstName.setText(args.profile.firstName);
		}

		this.lastName = (EditText)mainView.findViewById(R.id.change_last_name_text);
		this.lastName.addTextChangedListener(this);
		if (args.update.lastName != null && args.update.lastName.length() > 0) {
			this.lastName.setText(args.update.lastName);
		} else {
			this.lastName.setText(args.profile.lastName);
		}
		
		SKApp application = (SKApp)activity.getApplication();
		ButtonDrawableFactory buttonFactory = application.buttonDrawableFactory;

		this.firstNameError = (TextView)mainView.findViewById(R.id.change_first_name_error_text);
		this.lastNameError = (TextView)mainView.findViewById(R.id.change_last_name_error_text);
		
		this.doneButton = (Button)mainView.findViewById(R.id.change_name_done_button);
		doneButton.setOnClickListener(clickListener);

		// The button background is made from a bitmap resource by the application's
		// ButtonDrawableFactory.
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_small_default);
		Drawable buttonDrawable = buttonFactory.createButtonDrawable(bitmap);
		this.doneButton.setBackgroundDrawable(buttonDrawable);
		
	}

	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == doneButton) doneAction();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void doneAction() {
		InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(this.firstName.getWindowToken(), 0);
		
		// An invalid form leaves args.update untouched and keeps the screen open with its error
		// labels showing.
		if (!this.formIsValid()) return;
		
		String newFirstName = firstName.getText().toString();
		// An unchanged name is stored as null: with profile "Lee", typing "Lee" stores null and
		// "Leigh" stores "Leigh".
		if (newFirstName != null && !newFirstName.equals(args.profile.firstName)) {
			args.update.firstName = this.firstName.getText().toString();
		} else {
			args.update.firstName = null;
		}

		String newLastName = lastName.getText().toString();
		if (newLastName != null && !newLastName.equals(args.profile.lastName)) {
			args.update.lastName = this.lastName.getText().toString();
		} else {
			args.update.lastName = null;
		}

		StackScreen stackScreen = (StackScreen)this.findAncestorScreenOfClass(StackScreen.class);
		if (stackScreen != null) stackScreen.popScreen(null);
	}

	private boolean formIsValid() {
		// Both fields are checked with no early return, so both error labels can appear at once.
		boolean success = true;

		if (this.firstName.getText().length() == 0) {
			this.firstNameError.setVisibility(View.VISIBLE);
			firstNameErrorVisible = true;
			success = false;
		}

		if (this.lastName.getText().length() == 0) {
			this.lastNameError.setVisibility(View.VISIBLE);
			lastNameErrorVisible = true;
			success = false;
		}
		
		return success;
	}

	public void afterTextChanged(Editable s) {
		// The Editable is compared by identity with each field's text to find which field changed;
		// a matching field whose label is hidden changes nothing.
		if (s == this.firstName.getText() && firstNameErrorVisible) {
			firstNameError.setVisibility(View.GONE);
			firstNameErrorVisible = false;
		} else if (s == this.lastName.getText() && lastNameErrorVisible) {
			lastNameError.setVisibility(View.GONE);
			lastNameErrorVisible = false;
		}
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void refreshImageData() {
		//No-op.
	}

	public void releaseImageData() {
		//No-op.
	}
}

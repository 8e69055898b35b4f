/*
 * Edit-profile screen that lives inside a stack of screens. It builds its views from a layout and
 * keeps the controls disabled until the shared profile data is available. That data is filled in
 * at once, or later when a "ProfileInfoUpdatedEvent" notification follows a refresh. Edits from
 * the name sub-screen, the date picker and the gender spinner all collect in one
 * UserUpdateRequest, and after each edit foundDiff decides whether the save button shows. Saving
 * sends that request through the API manager behind a progress dialog, and completedResponse
 * either finishes the activity or shows an error alert. The buttonTapped flag blocks repeated taps
 * until a pushed screen returns, the date dialog closes or the save response arrives.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.UserUpdateRequest;

/**
 * EditProfileScreen class definition
 * Displays the edit profile screen views
 *
 */
public class EditProfileScreen extends BaseScreen implements IAPICallback, IImageCallback, INotificationObserver {
    /**
     * These constants serve both as gender codes and as spinner positions, because fillView maps
     * code 0, 1 and 2 to positions 0, 1 and 2 and selectionListener maps them back, so the entries
     * of gender_array are expected in that order.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int RATHER_NOT_SAY = 0;
    /**
     * Network date pattern shared by createNetworkDateFromDate and getDateFromNetworkDate; for
     * example 7 March 1990 becomes "1990-03-07".
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    
    Activity activity;
    StackScreen parentScreen;
    
    ScrollView mainView;
    
    RelativeLayout profilePhotoFrame;
    ImageView profilePhoto;
    ImageView profilePhotoHighlight;
    TextView profilePhotoLabel;
    
    Button nameButton;
    
    Button birthdateButton;
    
    Spinner genderSpinner;
    
    Button saveButton;
    
    DatePickerDialog datePickerDialog;
    /**
     * One Calendar shared by onDateSet and formatDateForDisplay; both overwrite its year, month
     * and day before reading it.
     */
    Calendar c;
    
    /**
     * Set after a click is handled, and cleared in onResume, in the date dialog's dismiss listener
     * and in completedResponse; while it is true, clickListener ignores every tap.
     */
    boolean buttonTapped;
    /**
     * True from the moment ChangeNameScreen is pushed until onResume, which then rebuilds the name
     * label from the update request.
     */
    boolean editingName;
    
    ProgressDialog savingProfileDialog;
    
    // services
    APIManager apiManager;
    ImageManager imageManager;
    ProfileInfo profileInfo;
    NotificationCenter notificationCenter;
    AlertViewFactory alertFactory;
    UserAccount userAcct;
    
    // async requests and related data
    UserUpdateRequest updateRequest;
    /**
     * Holds the last photo delivered by the image manager, which receivedResponse also places into
     * profilePhoto.
     */
    Bitmap profilePhotoBitmap;
    
    public EditProfileScreen() {
    	super();
    }
    
    public View getView() {
        return mainView;
    }
    
    @Override
    public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parentView, Object screenArgs) {
        this.activity = activity;
        // The result may be null when no StackScreen ancestor exists, and the click handlers then
        // push nothing.
        this.parentScreen = (StackScreen)this.findAncestorScreenOfClass(StackScreen.class);
        
        SKApp app = (SKApp)activity.getApplication();
        
        // Any service field that is already set keeps its value, and only null fields are taken
        // from the application.
        if (apiManager == null) {
            apiManager = app.apiManager;
        }
        if (imageManager == null) {
            imageManager = app.imageManager;
        }
        if (profileInfo == null) {
        	profileInfo = app.profileInfo;
        }
        if (alertFactory == null) {
        	alertFactory = app.alertFactory;
        }
        if (userAcct == null) {
        	userAcct = app.userAcct;
        }
        
        ButtonDrawableFactory buttonFactory = app.buttonDrawableFactory;
        
        this.notificationCenter = app.notificationCenter;
        // Three notifications are observed; onNotification handles them and onDestroy removes the
        // observer.
        notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");
		notificationCenter.addObserver(this, "UserAccountDidChangeEvent");
		notificationCenter.addObserver(this, "UserAccountDidUpdateEvent");
        
        // create the main ScrollView container and populate it
        mainView = (ScrollView)LayoutInflater.from(activity).inflate(R.layout.edit_profile_screen, parentView, false);
        
        profilePhotoFrame = (RelativeLayout)mainView.findViewById(R.id.edit_profile_photo_frame);
        profilePhotoFrame.setOnClickListener(clickListener);
        
        profilePhoto = (ImageView)mainView.findViewById(R.id.edit_profile_photo);
        
        profilePhotoHighlight = (ImageView)mainView.findViewById(R.id.edit_profile_photo_highlight);
        
        profilePhotoLabel = (TextView)mainView.findViewById(R.id.edit_profile_personalize_label);
        
        // Every input starts disabled and unfocusable, and only fillView turns them on once
        // profile data is present.
        profilePhotoFrame.setEnabled(false);
        profilePhotoFrame.setFocusable(false);
        
        nameButton = (Button)mainView.findViewById(R.id.edit_profile_name_button);
        nameButton.setOnClickListener(clickListener);
        nameButton.setEnabled(false);
        nameButton.setFocusable(false);
        // Each control decodes its own bitmap and receives a separate drawable from the factory
        // rather than sharing one instance.
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), com.melmetro.app.R.drawable.blue_button_long_default);
        Drawable d = buttonFactory.createButtonDrawable(b);
        nameButton.setBackgroundDrawable(d);
        
        birthdateButton = (Button)mainView.findViewById(R.id.edit_profile_birthdate_button);
        birthdateButton.setOnClickListener(clickListener);
        birthdateButton.setEnabled(false);
        birthdateButton.setFocusable(false);
        b = BitmapFactory.decodeResource(activity.getResources(), com.melmetro.app.R.drawable.blue_button_long_default);
        d = buttonFactory.createButtonDrawable(b);
        birthdateButton.setBackgroundDrawable(d);
        
        genderSpinner = (Spinner)mainView.findViewById(R.id.edit_profile_gender_button);
        genderSpinner.setOnItemSelectedListener(selectionListener);
        genderSpinner.setEnabled(false);
        genderSpinner.setFocusable(false);
        b = BitmapFactory.decodeResource(activity.getResources(), com.melmetro.app.R.drawable.blue_button_long_default);
        d = buttonFactory.createButtonDrawable(b);
        genderSpinner.setBackgroundDrawable(d);
        ArrayAdapter<CharSequence> genderArray = ArrayAdapter.createFromResource(activity, R.array.gender_array, 
        		com.melmetro.app.R.layout.edit_profile_gender_spinner_selected);
        genderArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderArray);
        
        saveButton = (Button)mainView.findViewById(R.id.edit_profile_save_button);
        saveButton.setOnClickListener(clickListener);
        // Hidden until updateSaveButton finds a pending change.
        saveButton.setVisibility(View.GONE);
        b = BitmapFactory.decodeResource(activity.getResources(), com.melmetro.app.R.drawable.blue_button_small_default);
        d = buttonFactory.createButtonDrawable(b);
        saveButton.setBackgroundDrawable(d);
        
        // Create a new DatePickerDialog. We will show this if user clicks on Birthdate button
	    // Use current date as the default date in the picker
	    c = Calendar.getInstance();
        // The picker opens on today's date, and onDateSet later moves the shared calendar to the
        // chosen day.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
	
	    datePickerDialog = new DatePickerDialog(activity, dateSetListener, year, month, day);
	    datePickerDialog.setOwnerActivity(activity);
	    // Closing the date dialog clears buttonTapped, so the other controls answer again.
	    datePickerDialog.setOnDismissListener(dismissListener);
        
        // All request fields start null, and foundDiff treats a null field as unchanged.
        updateRequest = new UserUpdateRequest();
        
        // fill view with data from profileInfo if available else fetch it
        if (profileInfo.profile == null) {
        	profileInfo.refresh();
        }
        else {
        	fillView();
        }
    }
    
    /**
     * Joins the non-empty first and last names with one space; for example firstName "Ann" with an
     * empty lastName gives "Ann", while a null profile or two empty names shows the no_name
     * string.
     */
    private void setNameButtonFromProfileResponse() {
    	if (profileInfo.profile != null) {
    		StringBuilder sb = new StringBuilder();
    		if (profileInfo.profile.firstName != null && profileInfo.profile.firstName.length() > 0) {
    			sb.append(profileInfo.profile.firstName);
    		}
    		if (profileInfo.profile.lastName != null && profileInfo.profile.lastName.length() > 0) {
    			if (sb.length() > 0) {
    				sb.append(" ");
    			}
    			sb.append(profileInfo.profile.lastName);
    		}
    		if (sb.length() > 0) {
    			nameButton.setText(sb.toString());
    		}
    		else {
    			nameButton.setText(activity.getString(R.string.no_name));
    		}
    	}
    	else {
    		nameButton.setText(activity.getString(R.string.no_name));
    	}
    }
    
    /**
     * Enables the controls and copies the current profile into them. The photo arrives
     * asynchronously, while the name, gender and birthdate are set directly.
     */
    private void fillView() {
    	profilePhotoFrame.setEnabled(true);
        nameButton.setEnabled(true);
        birthdateButton.setEnabled(true);
        genderSpinner.setEnabled(true);
        
        profilePhotoFrame.setFocusable(true);
        nameButton.setFocusable(true);
        birthdateButton.setFocusable(true);
        genderSpinner.setFocusable(true);
        
        // With a Facebook connection only the label is hidden, and the highlight keeps whatever
        // visibility it already has.
        if (userAcct.isFacebookConnected()) {
        	profilePhotoLabel.setVisibility(View.GONE);
        }
        else {
        	profilePhotoLabel.setVisibility(View.VISIBLE);
        	profilePhotoHighlight.setVisibility(View.VISIBLE);
        }
        
        if (profileInfo.profile != null && profileInfo.profile.profilePhotoUrl != null && profileInfo.profile.profilePhotoUrl.length() > 0) {
            // fetch the profile photo from the image manager
            imageManager.fetch(profileInfo.profile.profilePhotoUrl, this);
        }
        
        setNameButtonFromProfileResponse();
        
        // A gender code outside 0 to 2, or a missing profile, leaves the spinner at position 0.
        int idx = 0;
        if (profileInfo.profile != null) {
	        switch (profileInfo.profile.gender) {
	        case RATHER_NOT_SAY:
	        	idx = 0;
	        	break;
	        case MALE:
	        	idx = 1;
	        	break;
	        case FEMALE:
	        	idx = 2;
	        	break;
	        }
        }
        genderSpinner.setSelection(idx);
        
        // For example "1990-03-07" is parsed and shown in the device's locale date format. If
        // parsing returns null, the button keeps its previous text.
        if (profileInfo.profile != null && profileInfo.profile.birthdate != null && profileInfo.profile.birthdate.length() > 0) {
        	Date birthday = getDateFromNetworkDate(profileInfo.profile.birthdate);
        	if (birthday != null) {
        		java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(activity);
        		String date = formatter.format(birthday);
	    		birthdateButton.setText(date);
	        }
        }
        else {
        	birthdateButton.setText(activity.getString(R.string.no_birthday));
        }
    }
    
    /**
     * Called after every edit, so the button disappears again when an edit returns a field to its
     * stored value.
     */
    private void updateSaveButton() {
    	if (foundDiff()) {
    		saveButton.setVisibility(View.VISIBLE);
    	}
    	else {
    		saveButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Compares each non-null request field with the profile; for example a stored gender of 1 and
     * a requested gender of 2 returns true, while a request whose fields are all null returns
     * false.
     */
    private boolean foundDiff() {
    	if (profileInfo.profile == null) {
    		// without the current profile info there is nothing to compare against
    		return false;
    	}
    	if (updateRequest.firstName != null && !updateRequest.firstName.equals(profileInfo.profile.firstName)) {
    		return true;
    	}
    	if (updateRequest.lastName != null && !updateRequest.lastName.equals(profileInfo.profile.lastName)) {
    		return true;
    	}
    	// The profile's gender is unboxed with intValue here, while the request's gender is also
    	// an Integer, so a null request value is skipped by the first check.
    	if (updateRequest.gender != null && updateRequest.gender.intValue() != profileInfo.profile.gender.intValue()) {
    		return true;
    	}
    	if (updateRequest.birthdate != null && !updateRequest.birthdate.equals(profileInfo.profile.birthdate)) {
    		return true;
    	}
    	return false;
    }
    	
    /**
     * Turns a picked date into both the display text and the network string. The request's
     * birthdate stays set only when that string differs from the stored one, so picking the
     * original date again clears it.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String date = formatDateForDisplay(year, monthOfYear, dayOfMonth);
			birthdateButton.setText(date);
			// The shared calendar is set again because the network string below is built from
			// c.getTime().
			c.set(year, monthOfYear, dayOfMonth);
			// setup update request if date we picked is different than current birthdate
			String networkDate = createNetworkDateFromDate(c.getTime());
			if (networkDate != null && (profileInfo.profile == null || !networkDate.equals(profileInfo.profile.birthdate))) {
				updateRequest.birthdate = networkDate;
			}
			else {
				updateRequest.birthdate = null;
			}
			
			updateSaveButton();
		}
    };
    
    /**
     * Also moves the shared calendar to the given date as a side effect of formatting it.
     */
    private String formatDateForDisplay(int year, int monthOfYear, int dayOfMonth) {
    	java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(activity);
        c.set(year, monthOfYear, dayOfMonth);
        return formatter.format(c.getTime());
    }
    
    private String createNetworkDateFromDate(Date date) {
    	// A new formatter is created on every call, and the default locale and time zone apply.
    	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
    	return sdf.format(date);
    }
    
    /**
     * Returns null when the text does not match yyyy-MM-dd, and the parse error is only logged.
     */
    private Date getDateFromNetworkDate(String date) {
    	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
    	Date d = null;
    	try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			Log.e(EditProfileScreen.class.getName(), e.getMessage());
		}
    	return d;
    }
    
    /**
     * Cancels the pending update request, the notification observers and the image fetches that
     * were registered with this screen as their callback.
     */
    public void onDestroy() {
        super.onDestroy();
        
        if (updateRequest != null) {
            apiManager.cancel(updateRequest, this);
        }
        updateRequest = null;
        
        notificationCenter.removeObserver(this);
        
        imageManager.cancel(this);
    }
    
    /**
     * Runs when a pushed screen is popped, which re-enables taps and, after a name edit, refreshes
     * the label.
     */
    public void onResume(Object resultData) {
    	// until we have something pushed/popped on top of it, the user wont have pressed a button on this screen
    	if (buttonTapped) {
    		buttonTapped = false;
    	}
    	
    	// user might have returned from editing their name
    	if (editingName) {
    		editingName = false;
    		// For each name part, the non-empty value from the update request wins over the
    		// profile value. For example request firstName "Bo", a null request lastName and
    		// profile lastName "Lee" give "Bo Lee", while an empty result leaves the button text
    		// unchanged. This relies on updateRequest being the same object that was handed to
    		// ChangeNameScreen as args.update.
    		if (updateRequest != null && profileInfo.profile != null) {
    			StringBuilder sb = new StringBuilder();
    			if (updateRequest.firstName != null && updateRequest.firstName.length() > 0) {
        			sb.append(updateRequest.firstName);
        		}
    			else {
    				if (profileInfo.profile.firstName != null) {
    					sb.append(profileInfo.profile.firstName);
    				}
    			}
        		if (updateRequest.lastName != null && updateRequest.lastName.length() > 0) {
        			if (sb.length() > 0) {
        				sb.append(" ");
        			}
        			sb.append(updateRequest.lastName);
        		}
        		else {
        			if (profileInfo.profile.lastName != null) {
        				if (sb.length() > 0) {
    	    				sb.append(" ");
    	    			}
        				sb.append(profileInfo.profile.lastName);
        			}
        		}
        		if (sb.length() > 0) {
        			nameButton.setText(sb.toString());
        		}
    			updateSaveButton();
    		}
    	}
    }
    
    /**
     * @see com.melmetro.app.activity.BaseScreen#onEvent(java.lang.String, java.util.HashMap)
     */
	@Override
	public void onNotification(String event, HashMap<String, Object> arguments) {
		super.onNotification(event, arguments);
		
		// Events are matched by reference, so this branch runs only for the same String instance
		// that was registered.
		if (event == "ProfileInfoUpdatedEvent") {
            // Profile info has been updated, fill view with data
            datePickerDialog.dismiss();
            
            fillView();
		}
        // The same label rule as in fillView, applied again whenever the account changes.
        if (event == "UserAccountDidChangeEvent" || event == "UserAccountDidUpdateEvent") {
            if (userAcct != null && userAcct.isFacebookConnected()) {
            	profilePhotoLabel.setVisibility(View.GONE);
            }
            else {
            	profilePhotoLabel.setVisibility(View.VISIBLE);
            	profilePhotoHighlight.setVisibility(View.VISIBLE);
            }
        }
	}

	/**
	 * Intermediate responses are ignored; only completedResponse acts on the update request.
	 */
	public void receivedResponse(IAPIObject request, DataResponse response) {
    }
 
    
    /**
     * Responds only to this screen's own update request, compared by identity. On success it asks
     * for a profile refresh and finishes the activity with RESULT_OK. On failure it shows an alert
     * and stays open with taps re-enabled, so the user can save again.
     */
    public void completedResponse(IAPIObject request, DataResponse response) {
        if (request == updateRequest) {
        	if (buttonTapped) {
        		buttonTapped = false;
        	}
        	
            // savingProfileDialog is created by the save-button branch of clickListener just
            // before the request is sent.
            savingProfileDialog.dismiss();
            
            if (response.success) {
            	profileInfo.refresh();
            	activity.setResult(Activity.RESULT_OK);
            	activity.finish();
            }
            else { 
            	alertFactory.showResponseErrorAlert(response);
            }
        }
    }
    
    /**
     * A failed or empty response leaves the placeholder and its highlight as they are.
     */
    public void receivedResponse(String imageUrl, DataResponse response) {
    	if (response.success && response.responseData != null) {
    		profilePhotoBitmap = (Bitmap)response.responseData;
            profilePhoto.setImageBitmap(profilePhotoBitmap);
            profilePhotoHighlight.setVisibility(View.GONE);
        }
    }
    
    public void refreshImageData() {
        
    }
    
    public void releaseImageData() {
        
    }
    
    /**
     * Routes taps by comparing the view with each control. The early returns for missing profile
     * data or an active name edit skip the assignment of buttonTapped, so those taps do not lock
     * the screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if (!buttonTapped) {
	        	if (v == profilePhotoFrame) {
	        		if (profileInfo.profile == null) {
	        			// ignore click until we have profileinfo
	        			return;
	        		}
	        		// we will use profileInfo and whatever image profile url it has to pass to edit photo screen
	        		if (parentScreen != null) {
	        			// The stored photo URL is passed as the screen argument, and it may be
	        			// null or empty when no photo is set.
	        			parentScreen.pushScreen(EditProfilePhotoScreen.class, profileInfo.profile.profilePhotoUrl);
	        		}
	        	}
	        	else if (v == nameButton) {
	        		if (editingName) {
	        			// if we are editing, ignore button press until we're back and set
	        			return;
	        		}
	        		if (profileInfo.profile == null) {
	        			// ignore click until we have profileinfo
	        			return;
	        		}
	        		// Set before the push, so a second tap on the name is ignored until onResume
	        		// clears it.
	        		editingName = true;
	        		// take the current profile info first/lastname and push it along with active update request
	        		// the ChangeNameScreen passes back the first/last name we should use for our api request fields
	        		ChangeNameScreen.ScreenArgs args = new ChangeNameScreen.ScreenArgs();
	        		args.profile = profileInfo.profile;
	        		args.update = updateRequest;
	        		if (parentScreen != null) {
	        			parentScreen.pushScreen(ChangeNameScreen.class, args);
	        		}
	        	}
	        	else if (v == birthdateButton) {
	        		datePickerDialog.setTitle(activity.getString(R.string.birthdate_prompt));
	        		datePickerDialog.show();
	        	}
	        	else if (v == saveButton) {
                    // kick off API call for user update
	        		savingProfileDialog = ProgressDialog.show(activity, "", activity.getString(R.string.updating), true, false);
                    apiManager.fetch(updateRequest, EditProfileScreen.this);
                }
	        	// Reached only by taps that were acted on, which blocks further taps until a
	        	// return, a dismiss or a response clears the flag.
	        	buttonTapped = true;
        	}
        }
    };
    
    /**
     * Clears buttonTapped whenever the date dialog closes, whether or not a date was set.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		public void onDismiss(DialogInterface dialog) {
			// until we have something pushed/popped on top of it, the user wont have pressed a button on this screen
        	if (buttonTapped) {
        		buttonTapped = false;
        	}
		}
	};
    
    AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {

		/**
		 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
		 */
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 1 maps to MALE and position 2 to FEMALE, and any other position maps to
			// RATHER_NOT_SAY. The gender is recorded even when it equals the stored value, and
			// foundDiff then reports no change.
			if (position == MALE) {
				updateRequest.gender = MALE;
			}
			else if (position == FEMALE) {
				updateRequest.gender = FEMALE;
			}
			else {
				updateRequest.gender = RATHER_NOT_SAY;
			}
			
			updateSaveButton();
		}

		/**
		 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
		 */
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
    	
    };
}

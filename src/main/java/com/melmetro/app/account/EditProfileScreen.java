/*
 * Lets the user edit first name, last name, gender and birthdate and save them through one update
 * request. Fields stay disabled until profile data is present; fillView then loads them, and the
 * text watcher, spinner listener and date callback copy each edit into updateRequest and call
 * updateSaveButton. hasValidChanges compares that request with the cached profile and checks the
 * minimum age, and only a real, valid change enables saving. Saving shows a progress dialog and
 * sends the request. A successful status refreshes the profile and pops the screen. The
 * buttonTapped flag blocks further taps until a dialog is dismissed, a response arrives or the
 * screen is shown again.
 */
package com.melmetro.app.account;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.DateUtils;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.UserUpdateRequest;
import com.melmetro.app.fetchers.api.skapi.UserUpdateResponse;

/**
 * This screen shows profile information for the user that can be edited and/or saved.
 * 
 * Most notably:
 * - There is a first name and last name edit text item under the thumbnail pic.
 * - Under the name are gender and birthdate fields which show the user's current setting
 *   and allow for modification and saving if necessary.
 * 
 */
public class EditProfileScreen extends AppScreen implements IAPICallback, IImageCallback, INotificationObserver {
    /**
     * Gender codes stored in updateRequest and the profile. They match the spinner positions, so
     * position 1 is MALE and position 2 is FEMALE.
     */
    public static final int RATHER_NOT_SAY = 0; 
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    
    /**
     * Radius passed to getRoundBitmap for both the default photo and the fetched thumbnail.
     */
    private static final int PHOTO_RADIUS = 30;
    private String[] genderStringArray;

    APIManager apiManager;
    ImageManager imageManager;
    ProfileInfo profileInfo;
    AlertViewFactory alertFactory;
    UserAccount userAcct;
    NotificationCenter notificationCenter;
    private BitmapHelpers bitmapHelpers;
    
    // Photo
    ImageView profilePhoto;
    Bitmap profilePhotoBitmap;
    
    // Name
    EditText firstNameText;
    EditText lastNameText;
    
    // Savings/calendar stuff.
    EditText birthdateText;
    Spinner genderSpinner;
    SKButton saveButton;
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    boolean birthdateChanged = false;

    // Progress dialog shown while saving.
    ProgressDialog savingProfileDialog;
    
    // Fetcher.
    UserUpdateRequest updateRequest;
    
    // Tracker for whether we've gone into editing name.
    boolean editingName;
    
    // Guards against handling more than one tap at a time.
    boolean buttonTapped;
    
    /**
     * One watcher serves both name fields. afterTextChanged tells them apart by comparing the
     * Editable instance, copies the text into updateRequest and re-evaluates the save button.
     * updateRequest must already exist before any text is set.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if (s == firstNameText.getEditableText()) {
                updateRequest.firstName = firstNameText.getText().toString();
                // Restores the placeholder hint whenever a name field is cleared.
                if (s.length() == 0) {
                    firstNameText.setHint(R.string.common_form_first_name_placeholder);
                }
            } else if (s == lastNameText.getEditableText()) {
                updateRequest.lastName = lastNameText.getText().toString();
                if (s.length() == 0) {
                    lastNameText.setHint(R.string.common_form_last_name_placeholder);
                }
            }
            updateSaveButton();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While a tap is still being handled, further taps do nothing. The flag is cleared by
            // the date picker's dismiss listener, completedResponse or onScreenDidShow.
            if (buttonTapped) {
                // skip.
            } else if (v == birthdateText) {
                calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // Opens the picker at the stored birthdate if it parses, otherwise at today. This
                // reassigns the shared calendar field that onDateSet later writes into.
                if (profileInfo.profile != null && profileInfo.profile.birthdate != null && profileInfo.profile.birthdate.length() > 0) {
                    Date birthday = DateUtils.parseDate(profileInfo.profile.birthdate);
                    if (birthday != null) {
                        long birthdayInMillis = birthday.getTime();
                        calendar.setTimeInMillis(birthdayInMillis);
                        year = calendar.get(Calendar.YEAR);
                        monthOfYear = calendar.get(Calendar.MONTH);
                        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                }
                datePickerDialog.updateDate(year, monthOfYear, dayOfMonth);

                datePickerDialog.show();
            } else if (v == saveButton) {
                // user wants to save changes.
            	Log.v("test", "clicked");
                // Shows an indeterminate progress dialog that the user cannot cancel.
                // completedResponse dismisses it when the request finishes.
                savingProfileDialog = ProgressDialog.show(getBaseActivity(), "", getContext().getString(R.string.common_updating), true, false);
                apiManager.fetch(updateRequest, EditProfileScreen.this);
                // The save button's logging was set up to hold back its action until it is
                // triggered manually, so the event is logged only when the last hasValidChanges
                // call marked the birthdate as changed.
                if (birthdateChanged) {
                    saveButton.triggerEvent();
                }
            }
             
            // Reached after any tap that was not skipped, including the save tap, so later taps
            // are ignored until the flag is reset.
            buttonTapped = true;
        }
    };

    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (buttonTapped) {
                buttonTapped = false;
            }
        }
    };
        
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The visible text uses Android's long date format, while updateRequest gets the
            // string produced by DateUtils.formatDate.
            String dateString = formatDateForDisplay(year, monthOfYear, dayOfMonth);
            birthdateText.setText(dateString);

            calendar.set(year, monthOfYear, dayOfMonth);
            dateString = DateUtils.formatDate(calendar.getTime());
            // Leaves the request birthdate null when the picked date equals the stored one, so
            // hasValidChanges sees no birthdate change.
            if (dateString == null || (profileInfo.profile != null && dateString.equals(profileInfo.profile.birthdate))) {
                updateRequest.birthdate = null;
            } else {
                updateRequest.birthdate = dateString;
            }
            // Builds a fresh calendar from the picked date for the age check. The underage alert
            // appears at once, and hasValidChanges separately refuses to enable saving for the
            // same date.
            Calendar calendarTemp = Calendar.getInstance();
            calendarTemp.set(Calendar.YEAR, year);
            calendarTemp.set(Calendar.MONTH, monthOfYear);
            calendarTemp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            maybeShowUnderageMessage(calendarTemp.getTime());
            updateSaveButton();
        }
    };
        
    AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Maps spinner positions to gender codes. Any other position falls back to
            // RATHER_NOT_SAY.
            if (position == 1) {
                updateRequest.gender = MALE;
            } else if (position == 2) {
                updateRequest.gender = FEMALE;
            } else {
                updateRequest.gender = RATHER_NOT_SAY;
            }
            updateSaveButton();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        // Copies shared services from screenGlobals. Of the three events registered here,
        // onNotification acts only on ProfileInfoUpdatedEvent.
        apiManager = screenGlobals.apiManager;
        imageManager = screenGlobals.imageManager;
        profileInfo = screenGlobals.profileInfo;
        alertFactory = screenGlobals.alertFactory;
        userAcct = screenGlobals.userAccount;
        bitmapHelpers = screenGlobals.bitmapHelpers;
        notificationCenter = screenGlobals.notificationCenter;
        notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "UserAccountInfoUpdatedEvent");
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflates the layout and wires the listeners. Every editable widget starts disabled and
        // unfocusable until fillView runs.
        RelativeLayout mainView = (RelativeLayout)inflater.inflate(R.layout.edit_profile_screen, container, false);
        setAppScreenTitle(R.string.edit_profile_screen_title);
        
        mainView.getContext().setTheme(android.R.style.Theme_DeviceDefault_Light);

        profilePhoto = (ImageView) mainView.findViewById(R.id.edit_profile_photo);
        
        //Setup the existing photo
        profilePhoto.setImageBitmap(bitmapHelpers.getRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photo_default), PHOTO_RADIUS));
        
        //Setup the firstName
        firstNameText = (EditText) mainView.findViewById(R.id.edit_profile_first_name);
        firstNameText.addTextChangedListener(textWatcher);
        firstNameText.setEnabled(false);

        //Setup the lastName
        lastNameText = (EditText) mainView.findViewById(R.id.edit_profile_last_name);
        lastNameText.addTextChangedListener(textWatcher);
        lastNameText.setEnabled(false);

        // Setup birthday
        birthdateText = (EditText) mainView.findViewById(R.id.edit_profile_birthdate);
        birthdateText.setOnClickListener(clickListener);
        birthdateText.setEnabled(false);
        birthdateText.setFocusable(false);
        
        // Setup Gender
        //Create the spinner
        genderSpinner = (Spinner) mainView.findViewById(R.id.edit_profile_gender);
        genderSpinner.setOnItemSelectedListener(selectionListener);
        genderSpinner.setEnabled(false);
        genderSpinner.setFocusable(false);
        //Get the gender array strings
        genderStringArray = new String[3];
        genderStringArray[0] = getString(R.string.edit_profile_screen_gender_unspecified);
        genderStringArray[1] = getString(R.string.edit_profile_screen_gender_male);
        genderStringArray[2] = getString(R.string.edit_profile_screen_gender_female);
        //And add the array to the array adapater
        ArrayAdapter<CharSequence> genderArray = new ArrayAdapter<CharSequence>(getBaseActivity(), R.layout.edit_profile_gender_spinner_selected, genderStringArray);
        genderArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderArray);
        
        //Setup the save button
        saveButton = (SKButton) mainView.findViewById(R.id.edit_profile_save_button);
        saveButton.setOnClickListener(clickListener);
        // Sets up the save button's event logging with impressions suppressed and the action
        // withheld until triggerEvent is called in the click listener.
        SKAPI.ClientLogRecord editProfileClientLogRecord = new SKAPI.ClientLogRecord();
        editProfileClientLogRecord.element = 169;
        editProfileClientLogRecord.action = 4;
        IUserEventView.OptionalSetupParams saveParams = new IUserEventView.OptionalSetupParams();
        saveParams.suppressImpressions = true;
        saveParams.suppressActionUntilManuallyTriggered = true;
        saveButton.setupEventLog(editProfileClientLogRecord, eventLogger, saveParams);

        //Set the data picker up
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Seeds the date picker with the stored birthdate when it parses, otherwise with today's
        // date.
        if (profileInfo.profile != null && profileInfo.profile.birthdate != null && profileInfo.profile.birthdate.length() > 0) {
            Date birthday = DateUtils.parseDate(profileInfo.profile.birthdate);
            if (birthday != null) {
                long birthdayInMillis = birthday.getTime();
                calendar.setTimeInMillis(birthdayInMillis);
                year = calendar.get(Calendar.YEAR);
                monthOfYear = calendar.get(Calendar.MONTH);
                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        datePickerDialog = new DatePickerDialog(getBaseActivity(), dateSetListener, year, monthOfYear, dayOfMonth);
        datePickerDialog.setOwnerActivity(getBaseActivity());
        datePickerDialog.setOnDismissListener(dismissListener);
        
        //Set the fetcher up
        updateRequest = new UserUpdateRequest();
        
        //Depending on whether we need to fetch or not, do an async fetch or fill with local values
        if (profileInfo.profile == null) {
            profileInfo.refresh();
        } else {
            // fillView runs after updateRequest is created because setting the name fields fires
            // the text watcher, which writes into the request. When there is no profile yet,
            // refresh is requested and the ProfileInfoUpdatedEvent notification calls fillView
            // later.
            fillView();
        }
        
        return mainView;
    }

    /**
     * Computes the age in whole years by subtracting years and removing one if this year's
     * birthday has not yet come. For example, if the birthday is one day later in the current
     * month, sixteen calendar years back, the year difference of 16 becomes 15, which fails the
     * default minimum of 16.
     */
    private boolean validateBirthday(Date birthday) {
        boolean valid = true;
        int minimumAge = 16;
        Calendar birthdayCalendar = Calendar.getInstance();
        Calendar todaysCalendar = Calendar.getInstance();
        birthdayCalendar.setTime(birthday);

        // Age in full years.
        int difference = todaysCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
        if ((birthdayCalendar.get(Calendar.MONTH) > todaysCalendar.get(Calendar.MONTH)) ||
           ((birthdayCalendar.get(Calendar.MONTH) == todaysCalendar.get(Calendar.MONTH)) &&
           (birthdayCalendar.get(Calendar.DAY_OF_MONTH) > todaysCalendar.get(Calendar.DAY_OF_MONTH)))) {
            difference -= 1;
        }

        // An account country value of 1 lowers the minimum age to 13. Every other value keeps 16.
        if (userAcct.getCountry().intValue() == 1) {
            minimumAge = 13;
        }
        if (difference < minimumAge) {
           valid = false;
        }
        return valid;
    }

    /**
     * Shows an alert only when validateBirthday fails. Country 1 gets the us warning resource and
     * every other country gets the de warning.
     */
    private void maybeShowUnderageMessage(Date birthday) {
        boolean valid = validateBirthday(birthday);
        if (!valid) {
            int errorMsg = R.string.edit_profile_screen_under_age_us_warning;
        	if (userAcct.getCountry().intValue() != 1) {
        	    errorMsg = R.string.edit_profile_screen_under_age_de_warning;
        	}
            alertFactory.showCustomAlert(R.string.common_oh_no, errorMsg);
        }

    }

    //  Sets the hint or text depending on error state
    private void setNameButtonFromProfileResponse() {
        // Fills each name field from the profile, or shows its placeholder when the value is null
        // or empty. Filled text goes through the text watcher and so also seeds updateRequest with
        // the current names.
        if (profileInfo.profile != null) {
            if (profileInfo.profile.firstName != null && profileInfo.profile.firstName.length() > 0) {
                firstNameText.setText(profileInfo.profile.firstName);
            } else {
            	firstNameText.setHint(R.string.common_form_first_name_placeholder);
            }
            if (profileInfo.profile.lastName != null && profileInfo.profile.lastName.length() > 0) {
                lastNameText.setText(profileInfo.profile.lastName);
            } else {
            	lastNameText.setHint(R.string.common_form_last_name_placeholder);
            }
        } else {
        	firstNameText.setHint(R.string.common_form_first_name_placeholder);
        	lastNameText.setHint(R.string.common_form_last_name_placeholder);
        }
    }
    
    // Fill out the view based on what we know from the profile info.
    private void fillView() {

        // Enable the fields now that the profile data is available.
        firstNameText.setEnabled(true);
        lastNameText.setEnabled(true);
        birthdateText.setEnabled(true);
        genderSpinner.setEnabled(true);
        firstNameText.setFocusable(true);
        lastNameText.setFocusable(true);
        birthdateText.setFocusable(true);
        genderSpinner.setFocusable(true);
        
        // Fetch the profile photo.
        if (profileInfo.profile != null && profileInfo.profile.thumbnailPhotoUrl != null && profileInfo.profile.thumbnailPhotoUrl.length() > 0) {
            imageManager.fetch(profileInfo.profile.thumbnailPhotoUrl, this);
        }
        
        setNameButtonFromProfileResponse();
        
        // Any gender code other than the three constants leaves the spinner on position 0. Setting
        // the selection lets selectionListener write the gender into updateRequest.
        int selectedIndex = 0;
        if (profileInfo.profile != null) {
            switch(profileInfo.profile.gender) {
            	case EditProfileScreen.RATHER_NOT_SAY:
            	    selectedIndex = 0;
            	    break;
            	case EditProfileScreen.MALE:
            	    selectedIndex = 1;
            	    break;
            	case EditProfileScreen.FEMALE:
            	    selectedIndex = 2;
            	    break;
            }
        }
        genderSpinner.setSelection(selectedIndex);
        if (profileInfo.profile != null && profileInfo.profile.birthdate != null && profileInfo.profile.birthdate.length() > 0) {
            Date birthday = DateUtils.parseDate(profileInfo.profile.birthdate);
            if (birthday != null) {
                // The stored birthdate is displayed in the default locale's date style, which can
                // differ from the long format onDateSet uses.
                java.text.DateFormat dateFormat = SimpleDateFormat.getDateInstance();
                String formattedDate = dateFormat.format(birthday);
                birthdateText.setText(formattedDate);           
            }
        }else {
        	// With no stored birthdate, the field shows a hint instead of text.
        	birthdateText.setHint(getContext().getString(R.string.edit_profile_screen_no_birthday));
        }
    }
    
    /**
     * Enables the save button and gives it the full drawable only when hasValidChanges returns
     * true; otherwise it disables the button and uses the _60 drawable.
     */
    private void updateSaveButton() {
        if (hasValidChanges()) {
            saveButton.setEnabled(true);
            saveButton.setButtonImage(this.getResources().getDrawable(R.drawable.blue_button_flat));
        } else {
            saveButton.setEnabled(false);
            saveButton.setButtonImage(this.getResources().getDrawable(R.drawable.blue_button_flat_60));
        }
    }
    
    /**
     * Returns true only when the profile is loaded, both request names are non-empty, and at least
     * one of name, gender or birthdate differs from the profile. As a side effect it resets
     * birthdateChanged and sets it when a valid new birthdate is present.
     */
    private boolean hasValidChanges() {
        boolean ret = false;
        birthdateChanged = false;
        if (profileInfo.profile == null) {
            return false;
        }
        // Empty or missing names block saving outright, even if gender or birthdate changed.
        if (updateRequest.firstName != null && !updateRequest.firstName.isEmpty() &&  
            updateRequest.lastName != null && !updateRequest.lastName.isEmpty()) {
            if (!updateRequest.firstName.equals(profileInfo.profile.firstName) ||
                !updateRequest.lastName.equals(profileInfo.profile.lastName)) {
                // update this as well to see if name changed.
                ret = true;
            }
            // The request gender stays null until the spinner reports a selection, and a null
            // gender counts as unchanged.
            if (updateRequest.gender != null &&
                (updateRequest.gender.intValue() != profileInfo.profile.gender.intValue())) {
                ret = true;
            }
            // A differing birthdate that fails the age check forces the result to false, even if
            // the name or gender also changed. For example, a new last name plus an underage
            // birthdate keeps the save button disabled.
            if (updateRequest.birthdate != null && !updateRequest.birthdate.equals(profileInfo.profile.birthdate)) {
                Date birthday = DateUtils.parseDate(updateRequest.birthdate);
                if (validateBirthday(birthday)) {
                    ret = true;
                    birthdateChanged = true;
                } else {
                    ret = false;
                    birthdateChanged = false;
                }
            }
            return ret;
        }
        return false;
    }

    //Format the date for display
    private String formatDateForDisplay(int year, int month, int day) {
        // Formats through the shared calendar field, so that field ends up holding the picked
        // date, which onDateSet then sets again.
        String dateString = "";
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(getBaseActivity());
        calendar.set(year, month, day);
        dateString = dateFormat.format(calendar.getTime());
        return dateString;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending update, drops the request, stops notifications and cancels image
        // fetches so no callback reaches this screen after it is destroyed.
        super.onDestroy();
        
        if (updateRequest != null)
            apiManager.cancel(updateRequest, this);
        updateRequest = null;
        notificationCenter.removeObserver(this);
        imageManager.cancel(this);
    }

    @Override
    public void receivedResponse(IAPIObject fetcher, DataResponse data) {
    }
    
    /**
     * Responds only to the update request. It clears the tap guard and the progress dialog first,
     * so both are reset whether the request succeeded or failed.
     */
    @Override
    public void completedResponse(IAPIObject fetcher, DataResponse data) {
        
        //On completion, check the response and handle appropiately
        if (fetcher == updateRequest) {
            if (buttonTapped) {
                buttonTapped = false;
            }

            savingProfileDialog.dismiss();
            
            // Status 0 is handled as success: it refreshes the cached profile and leaves the
            // screen. Any other status shows the server's error message, and a transport failure
            // shows the generic response alert.
            if (data.success) {
                UserUpdateResponse hand = (UserUpdateResponse)data.responseData;
                
                //Check for API errors
                if (hand.status.intValue() == 0) {

                    //Fetch new data
                    profileInfo.refresh();
                    
                    //Go back
                    popScreen();
                    
                } else {
                    alertFactory.showCustomAlert(hand.errorMsg);
                }
            } else {
                alertFactory.showResponseErrorAlert(data);
            }
        }
    }
    
    /**
     * Clears the tap guard. If editingName is set, it reloads each name field from the edited
     * request value when non-empty, otherwise from the profile, and then re-checks the save
     * button.
     */
    @Override
    public void onScreenDidShow() {
        if (buttonTapped) {
            buttonTapped = false;
        }
        
        if (editingName) {
            editingName = false;
            //Set the fields to the newly cached data
            if (updateRequest != null && profileInfo.profile != null) {
                //First Name
                if (updateRequest.firstName != null && updateRequest.firstName.length() > 0) {
                    firstNameText.setText(updateRequest.firstName);
                } else if (profileInfo.profile.firstName != null) {
                    firstNameText.setText(profileInfo.profile.firstName);  
                }
                //Last Name
                if (updateRequest.lastName != null && updateRequest.lastName.length() > 0) {
                    lastNameText.setText(updateRequest.lastName);
                } else if (profileInfo.profile.lastName != null) {
                    lastNameText.setText(profileInfo.profile.lastName);
                }
                updateSaveButton();
            }
        }
    }
    /**
     * Image callback for the thumbnail. It replaces the photo with a rounded copy only when the
     * fetch succeeded and returned data.
     */
    @Override
    public void receivedResponse(String objectId, DataResponse data) {
        //On completion, check the response and handle appropiately
        if (data.success && data.responseData != null ) {
            //Use the data to create a new image and set it up
            profilePhotoBitmap = (Bitmap)data.responseData;
            profilePhoto.setImageBitmap(bitmapHelpers.getRoundBitmap(profilePhotoBitmap, PHOTO_RADIUS));
        }
    }
    
    /**
     * On a profile update it closes the date picker, which may hold a stale date, and reloads
     * every field from the refreshed profile.
     */
    @Override
    public void onNotification(String eventId, HashMap<String, Object> extraneousHash) {
        
        //If we updated the profile....
        if (eventId == "ProfileInfoUpdatedEvent") {
            //Hide the dialog
            datePickerDialog.dismiss();
            
            //Fill view with new, updated data.
            fillView();
        } 
    }
}

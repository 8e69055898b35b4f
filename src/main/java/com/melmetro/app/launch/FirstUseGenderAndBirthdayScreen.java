/*
 * Runs a first-use screen that collects the user's gender and birthday and saves them through the
 * account info API. init reads the route parameters and shared controllers, and createScreen
 * inflates the layout, wires every tap to onClick and presets the date picker to today. The date
 * picker itself is the only store of the chosen date. Gender taps animate an icon and then call
 * setDatePickerVisible, and finishing or submitting the date goes through validateAndSubmit. That
 * method either routes underage users to GenderBirthdayUnderAgeScreen or sends updateRequest.
 * onResponse then updates the cached profile and opens the configured button URL.
 */
package com.melmetro.app.launch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;


import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.application.dialog.SKDialogFragment;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoRequestV2;
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.DateUtils;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventLinearLayout;
import com.melmetro.app.widget.UserEventTextView;

import analytics.EventData;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import app.api.FetchResultListener;

import network.ApiResponse2;

/**
 * Registered as the click listener for every tappable view and as the fetch listener for its own
 * update request.
 */
public class FirstUseGenderAndBirthdayScreen extends AppScreen implements View.OnClickListener, FetchResultListener {

    private static final float ANIM_SCALE = 1.1707f;
    private static final long ANIM_DURATION = 100;
    /**
     * With REVERSE mode and 2 repeats, a selection animation makes three 100 ms passes: it grows
     * to 1.1707, shrinks back to 1.0, then grows again, so after about 300 ms the icon stays
     * enlarged.
     */
    private static final int REPEAT_COUNT_ANIM = 2;
    /**
     * Delay in milliseconds before scrolling, posted after visibility changes so the scroll runs
     * after the new layout.
     */
    private static final int SCROLL_DELAY = 200;

    /**
     * The gender field starts as null, and onClick only ever assigns FEMALE or MALE to it.
     */
    public enum SelectedGender{FEMALE, MALE, NOT_SPECIFY, NOT_SELECTED}

    /**
     * Attached to each gender-selection animation, so the date picker step follows the end of the
     * icon pulse.
     */
    public class GenderAnimationListener implements Animator.AnimatorListener {
        public boolean mustShowDatepicker;
        public GenderAnimationListener(boolean mustCheckBirthday){
            this.mustShowDatepicker = mustCheckBirthday;
        }

        @Override
        public void onAnimationStart(Animator arg0) {
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            // Both uses pass false. If the picker has never been opened,
            // setDatePickerVisible(false) still falls into its showing branch, so the first gender
            // pick opens the date picker after the animation.
            finishDatePickerAnimation(FirstUseGenderAndBirthdayScreen.this, this.mustShowDatepicker);
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
        }
    }

    /**
     * Taken from ScreenGlobals.accountController in init; its country value selects the minimum
     * age.
     */
    public UserAccount accountConfig;
    public String buttonUrl;
    /**
     * Taken from ScreenGlobals.homeController; its cached profile info is patched after a
     * successful save.
     */
    public ProfileInfoManager userData;
    /**
     * Set by validateAndSubmit; while true, background taps no longer close the picker.
     */
    public boolean underage;
    public DialogsManager dialogManager;
    public SelectedGender gender;
    public NestedScrollView scrollView;
    public SKButton submitButton;
    public View birthdayContainer;
    public View datePickerContainer;
    public UserEventTextView datePickerDone;
    public SKTextView birthdayText;
    public DatePicker datePicker;
    /**
     * Shared calendar that formatDate overwrites with each formatted date, so after the first call
     * it no longer holds the current date.
     */
    public Calendar today;
    /**
     * Becomes true the first time the picker is shown, and nothing here sets it back; it decides
     * whether scrolling back up shows the submit button again.
     */
    public boolean datePickerShown;
    public ImageView femaleIcon;
    public ImageView maleIcon;
    public UserEventLinearLayout femaleView;
    public UserEventLinearLayout maleView;
    public ProgressBar loadingSpinner;
    public UpdateUserAccountInfoRequestV2 updateRequest;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String,String> params) {
        // Route parameter holding the URL that onSaveComplete opens after a successful save.
        this.buttonUrl = params.get("button_url");
        this.dialogManager = screenGlobals.dialogsManager;
        this.accountConfig = screenGlobals.accountController;
        this.userData = screenGlobals.homeController;
        // One request object is reused for every submit; onResponse tells its replies apart by
        // object identity.
        this.updateRequest = new UpdateUserAccountInfoRequestV2();
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.first_use_gender_and_birthday_screen, container, false);
        femaleView = rootView.findViewById(R.id.female_view);
        femaleView.setOnClickListener(this);
        maleView = rootView.findViewById(R.id.male_view);
        maleView.setOnClickListener(this);
        rootView.findViewById(R.id.birthday).setOnClickListener(this);
        datePickerDone = rootView.findViewById(R.id.date_picker_done);
        datePickerDone.setOnClickListener(this);
        birthdayContainer = rootView.findViewById(R.id.birthday_container);
        birthdayContainer.setOnClickListener(this);
        birthdayText = rootView.findViewById(R.id.birthday);
        birthdayText.setOnClickListener(this);
        rootView.findViewById(R.id.constraint_layout).setOnClickListener(this);
        submitButton = rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        scrollView = rootView.findViewById(R.id.nested_scroll_view);
        femaleIcon = rootView.findViewById(R.id.femal_icon);
        maleIcon = rootView.findViewById(R.id.male_icon);
        datePicker = rootView.findViewById(R.id.date_picker);
        datePickerContainer = rootView.findViewById(R.id.date_picker_container);
        loadingSpinner = rootView.findViewById(R.id.loadingSpinner);
        // These are reset whenever the view is recreated, so a rebuilt screen starts with the
        // picker closed and no age verdict.
        datePickerShown = false;
        underage = false;

        today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        // The picker's upper bound is the current instant, and it opens on today's date; the label
        // shows the same date in the locale's long format.
        datePicker.setMaxDate(today.getTimeInMillis());//future dates of birth not allowed
        datePicker.updateDate(year, month, day);
        String date = formatDate(year, month, day);
        birthdayText.setText(date);

        attachUserEvents();

        return rootView;
    }

    /**
     * Adds an UserEvent to each element.
     */
    public void attachUserEvents() {
        // The date-picker Done control and the submit button are bound with the same EventData
        // instance.
        EventData nonLoginViewEventData = new EventData(327, 4);

        maleView.bindElement(nonLoginViewEventData,
                getEventLogger(), null);

        nonLoginViewEventData = new EventData(326, 4);

        femaleView.bindElement(nonLoginViewEventData,
                getEventLogger(), null);

        nonLoginViewEventData = new EventData(29, 4);

        datePickerDone.bindElement(nonLoginViewEventData, getEventLogger(), null);

        submitButton.bindElement(nonLoginViewEventData, getEventLogger(), null);
    }

    public boolean isUserEventsEnabled() {
        return true;
    }

    @Override
    public void addLogFields(EventData clientLogRecordToUpdate) {
        super.addLogFields(clientLogRecordToUpdate);
        String flowId = getParams().get("flow_id");
        // flow_id is added only when the route supplied a non-empty value.
        if (!StringUtils.isEmpty(flowId)) {
            clientLogRecordToUpdate.setFlowId(flowId);
        }
    }

    @Override
    public void onFailure(IAPIObject arg0, ApiResponse2 arg1) {
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Replies to any other request are ignored.
        if (request == updateRequest) {
            loadingSpinner.setVisibility(View.INVISIBLE);
            // Transport success is checked first. A status of 1 in the body means the server
            // rejected a field, and the birthdate message takes precedence over the gender
            // message.
            if(response.success){  // success
                UpdateUserAccountInfoResponse updateInfoResponse = (UpdateUserAccountInfoResponse)response.data;
                if(updateInfoResponse.status==1){//inform error
                    setSubmitEnabled(true);
                    String errorMessage = null;
                    if (!TextUtils.isEmpty(updateInfoResponse.birthdateMessage)) {
                        errorMessage = updateInfoResponse.birthdateMessage;
                    } else if (!TextUtils.isEmpty(updateInfoResponse.genderMessage)) {
                        errorMessage = updateInfoResponse.genderMessage;
                    } else {
                        SKAssertion.check(false, "Error message for saving birth date and gender.");
                    }
                    dialogManager.createDialog(false, null, errorMessage, getString(R.string.common_alert_ok), SKDialogFragment::dismissDialog, null);
                    setSubmitEnabled(true);
                }else{//success
                    // The cached profile is patched locally, using the same codes as the request
                    // (MALE 1, FEMALE 2), and then a fresh profile fetch is requested; if no
                    // profile is cached, this step is skipped but navigation still happens.
                    if(userData.getProfileInfo()!=null){
                        //has to keep the app user info updated
                        if (gender != null) {
                            switch (gender) {
                                case FEMALE:
                                    userData.getProfileInfo().gender = 2;
                                    break;

                                case MALE:
                                    userData.getProfileInfo().gender = 1;
                                    break;
                            }
                        }
                        
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // Calendar.getInstance starts from the current time, so only the year,
                        // month and day come from the picker and the time of day stays at now.
                        Calendar cal =  Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        Date selected = cal.getTime();

                        String birthdate = DateUtils.formatDate(selected);
                        userData.getProfileInfo().birthdate = birthdate;
                        userData.requestProfileInfo();
                    }
                    onSaveComplete();
                }
            }else{//fail
                // On failure an error is shown and submit is enabled again, so the user can retry
                // with the same request object.
                dialogManager.showError(response);
                setSubmitEnabled(true);
            }
        }
    }

    public final void validateAndSubmit() {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        Calendar cal =  Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        Date selected = cal.getTime();

        // If the user is underage, the birthday can no longer be reopened and no request is sent;
        // the flow moves to GenderBirthdayUnderAgeScreen without parameters.
        this.underage = !isAtLeastMinimumAge(selected);
        if (this.underage) {
            submitButton.setVisibility(View.GONE);
            birthdayContainer.setClickable(false);
            birthdayContainer.setOnClickListener(null);
            birthdayText.setOnClickListener(null);

            goToScreen(GenderBirthdayUnderAgeScreen.class, null);
        } else {
            submitBirthdayAndGender();
        }
    }

    /**
     * Enables or disables the SKButton for submission of the age and gender
     * @param enabled boolean for enabling or disabling the button.
     */
    public final void setSubmitEnabled(boolean enabled){
        submitButton.setEnabled(enabled);
        Drawable submitButtonBackground = submitButton.getBackground();
        // A disabled button is drawn at 76 out of 255 alpha, about 30% opacity, and an enabled one
        // is fully opaque.
        int alpha = enabled?255:76;
        submitButtonBackground.setAlpha(alpha);
    }

    /**
     * Formats a date from a andoid.widget.DatePicker to an string for
     * display on the popup
     * @param year The year to be formatted
     * @param month The month to be formatted
     * @param day The day to be formatted
     * @return the formated date
     */
    public final String formatDate(int year, int month, int day) {
        DateFormat df = android.text.format.DateFormat.getLongDateFormat(getContext());
        // Side effect: the shared today calendar is overwritten with the formatted date.
        // isAtLeastMinimumAge uses its own local calendar, so the age check is unaffected.
        today.set(year, month, day);//update today
        return df.format(today.getTime());
    }

    /**
     * Logic when the app receives the result of the fetch so that we can navigate to the app
     */
    public final void onSaveComplete(){
        // Clears the loading state set by submitBirthdayAndGender before routing to buttonUrl
        // through the shared URL router.
        loadingSpinner.setVisibility(View.INVISIBLE);
        setSubmitEnabled(true);
        // opens the configured button url
        getScreenGlobals().urlHandler.createRouter().handleUrl(buttonUrl);
    }

    @Override
    public void onClick(View view) {
        // The scale holders are built on every click but are used only by the two gender branches.
        PropertyValuesHolder pVH1 = PropertyValuesHolder.ofFloat(View.SCALE_X, ANIM_SCALE);
        PropertyValuesHolder pVH2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, ANIM_SCALE);

        int id = view.getId();
        // Done closes the picker, writes the chosen date into the label and then submits at once.
        if (id == R.id.date_picker_done) {
            onDatePickerDone();
            validateAndSubmit();
        } else if (id == R.id.constraint_layout) {
            // A tap on the background closes an open picker and updates the label, but does not
            // submit; the submit button comes back after the 200 ms scroll.
            if (!underage && datePickerContainer.getVisibility() == View.VISIBLE) {
                datePickerContainer.setVisibility(View.GONE);
                new Handler().postDelayed(() -> scrollAndShowSubmit(), SCROLL_DELAY);
                onDatePickerDone();
            }
        } else if (id == R.id.submit_button) {
            validateAndSubmit();
        } else if (id == R.id.female_view) {
            // Tapping the gender that is already selected does nothing. Switching clears the other
            // icon's ring and scales it back to 1.0 before the new icon pulses.
            if (gender != SelectedGender.FEMALE) {
                if (gender == SelectedGender.MALE) {
                    maleIcon.setBackground(null);
                    maleIcon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(ANIM_DURATION).start();
                }
                femaleIcon.setBackgroundResource(R.drawable.white_circle_gender_selected_stroke);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(femaleIcon, pVH1, pVH2);
                animation.addListener(new GenderAnimationListener(false));
                animation.setRepeatCount(REPEAT_COUNT_ANIM);
                animation.setRepeatMode(ValueAnimator.REVERSE);
                animation.setDuration(ANIM_DURATION);
                animation.start();
                gender = SelectedGender.FEMALE;
            }
        } else if (id == R.id.male_view) {
            if (gender != SelectedGender.MALE) {
                if (gender == SelectedGender.FEMALE) {
                    femaleIcon.setBackground(null);
                    femaleIcon.animate().scaleX(1).scaleY(1).setDuration(ANIM_DURATION).start();
                }
                maleIcon.setBackgroundResource(R.drawable.white_circle_gender_selected_stroke);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(maleIcon, pVH1, pVH2);
                animation.addListener(new GenderAnimationListener(false));
                animation.setRepeatCount(REPEAT_COUNT_ANIM);
                animation.setRepeatMode(ValueAnimator.REVERSE);
                animation.setDuration(ANIM_DURATION);
                animation.start();
                gender = SelectedGender.MALE;
            }
        } else if (id == R.id.birthday || id == R.id.birthday_container) {
            // Both the birthday label and its container open the picker.
            setDatePickerVisible(true);
        }
    }

    public final void submitBirthdayAndGender(){
        Calendar selectedDate = new GregorianCalendar();
        // Only the date fields are set, so the time of day stays at the moment of submit;
        // DateUtils.formatDate decides how the date is encoded.
        selectedDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

        Date selected = selectedDate.getTime();

        String birthdateStr = DateUtils.formatDate(selected);
        updateRequest.birthdate = birthdateStr;
        // Gender is sent as 1 for MALE and 2 for FEMALE; if no gender was chosen, the request's
        // gender field is left unchanged.
        if(gender == SelectedGender.MALE){
            updateRequest.gender = 1;
        }else if (gender == SelectedGender.FEMALE){
            updateRequest.gender = 2;
        }
        // Submit stays visible but disabled, with the spinner showing, until onResponse or
        // onSaveComplete enables it again.
        submitButton.setVisibility(View.VISIBLE);
        setSubmitEnabled(false);
        loadingSpinner.setVisibility(View.VISIBLE);
        SKAPIRetrofit.updateUserAccountInfoV2(updateRequest, this);
    }

    public final void setDatePickerVisible(boolean visible){
        // Hiding happens only when the picker has been shown before and false is passed; every
        // other combination shows it, including false before the first showing.
        if (datePickerShown && !visible) {
            if (datePickerContainer.getVisibility() == View.VISIBLE) {
                datePickerContainer.setVisibility(View.GONE);
                new Handler().postDelayed(() -> scrollAndShowSubmitAfterHide(), SCROLL_DELAY);
            }
        }else{
            birthdayContainer.setVisibility(View.VISIBLE);
            datePickerContainer.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            datePickerShown = true;
            // After the picker is shown, the view scrolls to the bottom so the picker is in view
            // while submit is hidden.
            new Handler().postDelayed(this::scrollToDatePicker, SCROLL_DELAY);
        }
    }

    private void scrollToDatePicker(){
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    /**
     * Scrolls back to the top and shows submit again only once the picker has been opened at least
     * once.
     */
    private void scrollAndShowSubmitAfterHide() {
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
        if (datePickerShown) {
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does the same as scrollAndShowSubmitAfterHide; this one is posted by the background-tap
     * branch of onClick.
     */
    private void scrollAndShowSubmit() {
        scrollView.fullScroll(NestedScrollView.FOCUS_UP);
        if (datePickerShown) {
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Helper for when the date picker popup is closed so we can update the info
     * in the view.
     */
    public final void onDatePickerDone(){
        // Closes the picker without changing datePickerShown, so later calls to
        // setDatePickerVisible(false) still take the hiding path.
        datePickerContainer.setVisibility(View.GONE);
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        String date = formatDate(year, month, day);
        birthdayText.setText(date);
    }

    /**
     * Tells whether the {@link java.util.Date} is above the minuimum age or not
     *
     * @param birthDate {@link Date} with the birthday
     * @return <code>true</code> if the date is beyond the minimum and <code>false</code> otherwise
     */
    public final boolean isAtLeastMinimumAge(Date birthDate) {

        final Calendar today = Calendar.getInstance();
        final Calendar userDateOfBirth = Calendar.getInstance();
        userDateOfBirth.setTime(birthDate);

        // The age starts as the difference in years and drops by one if this year's birthday has
        // not yet been reached. For example, a birth year 13 years ago but a later month than now
        // gives 13 - 1 = 12.
        int age = today.get(Calendar.YEAR) - userDateOfBirth.get(Calendar.YEAR);

        if ((userDateOfBirth.get(Calendar.MONTH) > today.get(Calendar.MONTH)) ||
                (userDateOfBirth.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && userDateOfBirth.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        // The minimum age is 13 when accountConfig.getCountry() returns 1 and 16 for any other
        // value; an age exactly equal to the minimum passes.
        boolean atLeastMinimumAge = age >= ((accountConfig.getCountry() == 1) ? 13 : 16);

        return atLeastMinimumAge;
    }

    /**
     * Static entry point for GenderAnimationListener, so the listener can call back into the
     * screen that created it.
     */
    public static void finishDatePickerAnimation(FirstUseGenderAndBirthdayScreen screen, boolean mustShowDatepicker) {
        screen.setDatePickerVisible(mustShowDatepicker);
    }

    /**
     * Always returns false for this screen.
     */
    public Boolean isLoadingDialogSuppressed() {
        return false;
    }
}

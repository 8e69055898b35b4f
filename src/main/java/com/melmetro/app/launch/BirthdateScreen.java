/*
 * Runs a first-use step that asks for the user's birthdate. Tapping the birthday text shows a date
 * picker, and closing the picker copies its date into selectedCalendar and the label. Submit then
 * either sends the date to the account API or, when the user is under the age limit, opens
 * GenderBirthdayUnderAgeScreen. init must run before onCreateView, since it supplies the dialog,
 * account and profile helpers and the single request object reused for every submit. Replies
 * arrive in onResponse, which re-enables submit on failure and, on success, updates the cached
 * profile and routes to the button URL.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.Group;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.ProfileInfoManager;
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
import com.melmetro.app.widget.UserEventTextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import app.api.FetchResultListener;
import network.ApiResponse2;

public class BirthdateScreen extends AppScreen
  implements 
    FetchResultListener
  {
  public DialogsManager dialogManager;
  public UserAccount accountInfoProvider;
  public ProfileInfoManager userProfile;

  /**
   * Created once in init and reused on every submit; onResponse matches replies to it by
   * reference, so replies for any other request object are ignored.
   */
  public UpdateUserAccountInfoRequestV2 birthdateRequest;

  public DatePicker datePicker;
  public SKButton submitButton;
  public SKTextView birthdayText;
  public Group datePickerGroup;
  public ProgressBar loadingSpinner;

  /**
   * Date last confirmed from the picker; it starts as today in onCreateView and is the value
   * onSubmit checks against the age limit.
   */
  public Calendar selectedCalendar;

  public String buttonUrl;
  /**
   * Filled only in addLogFields from the flow_id param; the event builders in this class read this
   * field.
   */
  public String flowId;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.first_use_birthday_screen, container, false);

    datePicker = (DatePicker) v.findViewById(R.id.date_picker);

    UserEventTextView doneButton = (UserEventTextView) v.findViewById(
                                                             R.id.date_picker_done);
    doneButton.setOnClickListener(view -> this.onDoneClicked(view));

    View backgroundView = v.findViewById(R.id.background_area);
    backgroundView.setOnClickListener(view -> this.onBackgroundClicked(view));

    datePickerGroup = (Group) v.findViewById(R.id.date_picker_group);
    datePickerGroup.setVisibility(View.GONE);

    birthdayText = (SKTextView) v.findViewById(R.id.birthday);
    birthdayText.setOnClickListener(view -> this.onBirthdayClicked(view));

    submitButton = (SKButton) v.findViewById(R.id.submit_button);
    // Submit stays disabled until the picker has been closed once, so a date has been chosen or
    // confirmed before it can be sent.
    setSubmitEnabled(false);
    submitButton.setOnClickListener(view -> this.onSubmitClicked(view));

    loadingSpinner = (ProgressBar) v.findViewById(R.id.loadingSpinner);

    // The picker starts at today and setMaxDate forbids any later day, so a future birthdate
    // cannot be picked.
    selectedCalendar = Calendar.getInstance();
    datePicker.updateDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(
                                                                        Calendar.MONTH), selectedCalendar.get(
                                                                                                              Calendar.DAY_OF_MONTH));
    datePicker.setMaxDate(selectedCalendar.getTimeInMillis());

    logScreenView();

    return v;
  }

  private void onDoneClicked(View view) {
    skipBirthdate();
  }

  private void onBackgroundClicked(View view) {
    // Background taps close the picker only while it is shown; otherwise they do nothing.
    if (datePicker.getVisibility() == View.VISIBLE) {
      skipBirthdate();
    }
  }

  private void onBirthdayClicked(View view) {
    showDatePicker();
  }

  private void onSubmitClicked(View view) {
    onSubmit();
  }

  @Override
  public boolean isBackButtonEnabled() {
    return false;
  }

  public boolean isRetainedOnBack() {
    return true;
  }

  @Override
  public void addLogFields(EventData clientLogRecordToUpdate) {
    super.addLogFields(clientLogRecordToUpdate);
    flowId = getParams().get("flow_id");
    if (!StringUtils.isNullOrEmpty(flowId)) {
      clientLogRecordToUpdate.setFlowId(flowId);
    }
  }

  @Override
  public void onResponse(IAPIObject request, ApiResponse2 response) {
      if (request == birthdateRequest) {
          // The spinner is hidden for every reply to the birthdate request, whether it succeeded
          // or failed.
          loadingSpinner.setVisibility(View.INVISIBLE);
          if (response.success) {
              UpdateUserAccountInfoResponse updateResponse = (UpdateUserAccountInfoResponse)response.data;
              // Failure
              if (updateResponse.status == 1) {
                  setSubmitEnabled(true);
                  String message = null;
                  if (!TextUtils.isEmpty(updateResponse.birthdateMessage)) {
                      message = updateResponse.birthdateMessage;
                  } else {
                    // With no message from the server this assertion fires and the dialog is still
                    // built, with a null message.
                    SKAssertion.assertTrue(false, "Error message for saving birthdate.");
                  }
                  dialogManager.createDialog(false, null, message, getString(R.string.common_alert_ok), SKDialogFragment::dismissDialog, null);
                  setSubmitEnabled(true);
              // Success
              } else {
                  // Update the profile with the new birthdate.
                  if (userProfile.getProfileInfo() != null) {
                      // The date is rebuilt from the picker, which matches selectedCalendar
                      // because submit is only enabled after closing the picker has run
                      // saveSelectedDate.
                      int year = datePicker.getYear();
                      int month = datePicker.getMonth();
                      int day = datePicker.getDayOfMonth();
                      
                      Calendar calendar = Calendar.getInstance();
                      calendar.set(Calendar.YEAR, year);
                      calendar.set(Calendar.MONTH, month);
                      calendar.set(Calendar.DAY_OF_MONTH, day);

                      Date date = calendar.getTime();
                      // The cached profile copy is changed in place, then requestProfileInfo asks
                      // the manager to load the profile again.
                      String isoBirthdate = DateUtils.formatDate(date);
                      userProfile.getProfileInfo().birthdate = isoBirthdate;
                      userProfile.requestProfileInfo();
                  }
                  onBirthdateSaved();
              }
          } else /* Failure */ {
              // The request itself failed, so the manager shows the error from the response and
              // submit is enabled again so the user can retry.
              dialogManager.showError(response);
              setSubmitEnabled(true);
          }
      }
  }

  @Override
  public void onFailure(IAPIObject request, ApiResponse2 response) {}

  @Override
  public void init(ScreenGlobals screenGlobals, Map<String, String> screenParams) {
    buttonUrl = screenParams.get("button_url");
    dialogManager = screenGlobals.dialogsManager;
    accountInfoProvider = screenGlobals.accountController;
    userProfile = screenGlobals.homeController;
    birthdateRequest = new UpdateUserAccountInfoRequestV2();
  }

  public final void updateBirthdayText() {
    // Uses the device's long date format; setting full alpha undoes any dimming applied to the
    // label.
    DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(getContext());
    birthdayText.setText(dateFormat.format(selectedCalendar.getTime()));
    birthdayText.setAlpha(1.0f);
  }

  public final void setSubmitEnabled(boolean enabled) {
    submitButton.setEnabled(enabled);
    // A disabled button is drawn at half opacity, 128 of 255.
    submitButton.getBackground().setAlpha(enabled ? 255 : 128);
  }

  public final void onBirthdateSaved() {
    loadingSpinner.setVisibility(View.INVISIBLE);
    setSubmitEnabled(true);
    screenGlobals.urlHandler.createRouter().handleUrl(buttonUrl);
  }

  public final void skipBirthdate() {
    // Logged every time the picker is closed, so closing without changing the date still logs and
    // saves the date shown.
    EventData eventData = new EventData(204, 5);
    eventData.setFlowId(flowId);
    getEventLogger().logEvent(eventData);

    saveSelectedDate();
    datePickerGroup.setVisibility(View.GONE);
    setSubmitEnabled(true);
  }

  public final void saveSelectedDate() {
    // A fresh Calendar keeps the current time of day and takes only year, month and day from the
    // picker; DatePicker and Calendar both count months from zero, so the month passes straight
    // through.
    selectedCalendar = Calendar.getInstance();
    selectedCalendar.set(Calendar.YEAR, datePicker.getYear());
    selectedCalendar.set(Calendar.MONTH, datePicker.getMonth());
    selectedCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
    updateBirthdayText();
  }

  public void logScreenView() {
    EventData eventData = new EventData(29, 7);
    eventData.setFlowId(flowId);
    // The event is attached to the submit button through bindElement rather than logged directly
    // here.
    submitButton.bindElement(eventData, getEventLogger(), null);
  }

  public final void showDatePicker() {
    EventData eventData = new EventData(204, 4);
    eventData.setFlowId(flowId);
    getEventLogger().logEvent(eventData);

    // Submit is disabled while the picker is open, so the date must be confirmed by closing the
    // picker before it can be sent.
    setSubmitEnabled(false);
    datePickerGroup.setVisibility(View.VISIBLE);
  }

  public final void onSubmit() {
    // A null selectedCalendar counts as too young and takes the under-age path.
    boolean isOldEnough = selectedCalendar != null && isOldEnough(selectedCalendar.getTime());
    if (isOldEnough) {
    submitBirthdate();
    } else {
      // Submit is hidden before leaving; submitBirthdate makes it visible again.
      submitButton.setVisibility(View.GONE);
      goToScreen(GenderBirthdayUnderAgeScreen.class, null);
    }
  }

  public final void submitBirthdate() {
    int year = datePicker.getYear();
    int month = datePicker.getMonth();
    int day = datePicker.getDayOfMonth();

    // set(year, month, day) leaves the time of day at the current time; DateUtils.formatDate turns
    // the date into the string sent in the request.
    Calendar calendar = new GregorianCalendar();
    calendar.set(year, month, day);
    Date date = calendar.getTime();

    String birthdate = DateUtils.formatDate(date);
    birthdateRequest.birthdate = birthdate;

    submitButton.setVisibility(View.VISIBLE);
    setSubmitEnabled(false);
    loadingSpinner.setVisibility(View.VISIBLE);

    // The reply comes back through this screen's onResponse.
    SKAPIRetrofit.updateUserAccountInfoV2(birthdateRequest, this);
  }

  public final boolean isOldEnough(Date birthdate) {
    Calendar today = Calendar.getInstance();
    Calendar birthday = Calendar.getInstance();
    birthday.setTime(birthdate);

    // Age is the year difference, minus one if this year's birthday has not come yet. Example: a
    // year difference of 13 with a birthday month later than today's month gives 12.
    int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

    if (birthday.get(Calendar.MONTH) > today.get(Calendar.MONTH) ||
        ((birthday.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && 
         (birthday.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)))) {
      age--;
    }

    // Country code 1 needs age 13 and any other value needs 16; a birthday falling on today counts
    // as reached, since only a later month or a later day in the same month lowers the age.
    int ageLimit = accountInfoProvider.getCountry().intValue() == 1 ? 13 : 16;
    return age >= ageLimit;
  }
}

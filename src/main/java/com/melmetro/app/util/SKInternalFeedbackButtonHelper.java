/*
 * Builds a prefilled bug-report deep link and hands it to the deep-link router. The template's six
 * %s slots are filled in order with app version, device description, SDK level, current time, and
 * the user's id and email, read from the account when sendFeedback runs.
 */
package com.melmetro.app.util;

import android.os.Build;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.url.DeepLinkRouter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SKInternalFeedbackButtonHelper {

    public final static String FEEDBACK_URL_TEMPLATE = "sk://email?to=product-feedback@mail.example&subject=[Android] Found a bug&" +
            "text_body=App version: %s \nDevice info: %s running Android SDK Version %s\nDate: %s\nUser ID: %s - %s\n\nSteps to reproduce:\n1.\n2.\n3.\n\n" +
            "Expected Result:\n\nActual Result:\n\nAdditional Notes:\n";

    public DeepLinkRouter deepLinkRouter;
    public String appVersion;
    public String deviceDescription;
    public UserAccount userAccount;

    public SKInternalFeedbackButtonHelper(DeepLinkRouter deepLinkRouter, DeviceInfo deviceInfo, String appVersion, UserAccount userAccount) {
        this.deepLinkRouter = deepLinkRouter;
        this.appVersion = appVersion;
        // Captured once at construction, so later device changes are not reflected in reports.
        this.deviceDescription = deviceInfo.getDeviceString();
        this.userAccount = userAccount;
    }

    public void sendFeedback() {
        // Set and populate Calendar object then uses the .getTime function to extract our current time
        Calendar currentDate = Calendar.getInstance();
        // Uses the default locale and time zone, so month names and AM/PM markers follow the
        // device settings.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy, h:mm:ss a");
        String dateNow = formatter.format(currentDate.getTime());
        String feedbackUrl = String.format(FEEDBACK_URL_TEMPLATE, appVersion, deviceDescription, Build.VERSION.SDK_INT, dateNow,
                userAccount.getUserId(), userAccount.getEmail());
        deepLinkRouter.handleUrl(feedbackUrl);
    }
}

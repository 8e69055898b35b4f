package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melmetro.app.R;
import com.melmetro.app.activities.ActivityResultListener;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.UrlHandler;

import java.util.Locale;

/**
 * A {@link UrlHandler} that opens up the SMS client for the user to send a message to one or more
 * of their contacts. The callback is invoked with the string value {@code "sent"} when the result
 * of the SMS client activity comes back. No callback is invoked if the {@code body} parameter is missing.
 * <p/>
 * Parameters:
 * <ul>
 * <li>{@code to} containing the user contacts to send the text to (optional)
 * <li>{@code body} containing the message body (required)
 * <li>{@code callback} containing the callback to execute
 * </ul>
 */
public class SmsShareHandler extends UrlHandler implements ActivityResultListener {

    public final static String SMS_PATH = "sms";
    public final static String TO_PARAM = "to";
    public final static String BODY_PARAM = "body";
    public final static String CALLBACK_PARAM = "callback";

    private Activity activity;
    private AppActivityManager activityManager;

    public SmsShareHandler(AppActivityManager activityManager) {
        this.activityManager = activityManager;
        this.isAsync = true;
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only a result for our request code and the activity that launched the SMS client counts
        if ((requestCode == 18) && (this.activity == activity)) {
            ((BaseActivity) this.activity).removeActivityResultListener(this);
            this.activity = null;
            invokeCallback(CALLBACK_PARAM, "sent");
        }
    }

    @Override
    public void detachWebView() {
        super.detachWebView();
        if (this.activity != null) {
            ((BaseActivity) this.activity).removeActivityResultListener(this);
            this.activity = null;
        }
    }

    @Override
    public UrlHandler clone() {
        SmsShareHandler handler = new SmsShareHandler(activityManager);
        return handler;
    }

    @Override
    public void execute() {
        final BaseActivity activity = activityManager.getForegroundActivity();
        if (activity == null) {
            unregisterFromRouter();
            return;
        }

        // Body is checked before registering as listener, so an early exit leaves nothing
        // registered.
        String body = params.get(BODY_PARAM);
        if (body == null) {
            unregisterFromRouter();
            return;
        }

        this.activity = activity;
        activity.addActivityResultListener(this);

        // HTC devices separate recipients with ';', all others with ','
        String recipients = "";
        String recipientsFromParams = params.get(TO_PARAM);
        // Recipients arrive separated by ';'. For example "a;b;c" becomes "a,b,c", or stays
        // "a;b;c" on HTC devices.
        if (recipientsFromParams != null && recipientsFromParams.split(";").length != 0) {
            String[] splitRecipients = recipientsFromParams.split(";");
            recipients = splitRecipients[0];

            Locale current = Locale.getDefault();
            // The device's default locale is used for lowercasing the manufacturer name.
            String manufacturer = Build.MANUFACTURER.toLowerCase(current);
            boolean isHTC = manufacturer.contains("htc");

            for (int i = 1; i < splitRecipients.length; i++) {
                recipients = isHTC ? (recipients + ";" + splitRecipients[i]) : (recipients + "," + splitRecipients[i]);
            }
        }

        activityManager.setPendingSession();

        // With no recipients the URI is just "sms:", leaving the choice to the user.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + recipients));
        sendIntent.putExtra("sms_body", body);

        // A chooser lets the user pick the SMS client. The result still returns under request code
        // 18.
        sendIntent = Intent.createChooser(sendIntent, activity.getString(R.string.sms_chooser_screen_title));

        activity.startActivityForResult(sendIntent, 18);
    }
}

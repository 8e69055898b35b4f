package app.deeplink;

import android.app.Activity;
import android.content.Intent;

import com.melmetro.app.R;
import com.melmetro.app.activities.ActivityResultListener;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.UrlHandler;

/**
 * EmailAction
 *
 * This is the sk://email action
 *
 * to start an email with the following parameters prefilled (all optional):
 *      to: semicolon-separated list of email addresses specifying the to users
 *      cc: semicolon-separated list of email addresses specifying the cc users
 *      bcc: semicolon-separated list of email addresses specifying the bcc users
 *      subject: subject line
 *      text_body: body of the email
 *
 * An optional url-encoded callback may also be specified:
 *      callback: invoked with "sent" when the email chooser returns
 */
public class EmailAction extends UrlHandler implements ActivityResultListener {

    public static final String EMAIL_NAME = "email";

    public static final String TO_KEY = "to";
    public static final String CC_KEY = "cc";
    public static final String BCC_KEY = "bcc";
    public static final String SUBJECT_KEY = "subject";
    public static final String TEXT_BODY_KEY = "text_body";

    public static final String CALLBACK_KEY = "callback";

    // non-null, immutable
    public AppActivityManager activityManager;

    // Edit state
    public Activity pendingActivity;


    /**
     * Constructor
     *
     * @param activityManager the object we'll use to find the current activity
     */
    public EmailAction(AppActivityManager activityManager) {
        this.activityManager = activityManager;
        this.isAsync = true;
    }


    //--------------------------------------------------------------------------
    // ActivityResultListener
    //--------------------------------------------------------------------------

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 17) {
            if (this.pendingActivity == activity) {
                ((BaseActivity)this.pendingActivity).removeActivityResultListener(this);
                this.pendingActivity = null;

                this.invokeCallback(CALLBACK_KEY, "sent");
            }
        }
    }


    //--------------------------------------------------------------------------
    // UrlHandler
    //--------------------------------------------------------------------------

    @Override
    public void detachWebView() {
        super.detachWebView();

        if (this.pendingActivity != null) {
            ((BaseActivity)this.pendingActivity).removeActivityResultListener(this);
            this.pendingActivity = null;
        }
    }


    @Override
    public UrlHandler clone() {
        return new EmailAction(this.activityManager);
    }


    @Override
    public void execute() {
        BaseActivity activity = this.activityManager.getForegroundActivity();
        if (activity == null) {
            unregisterFromRouter();
            return;
        }

        this.pendingActivity = activity;
        activity.addActivityResultListener(this);

        String toStr = this.params.get(TO_KEY);
        String ccStr = this.params.get(CC_KEY);
        String bccStr = this.params.get(BCC_KEY);
        String subjectStr = this.params.get(SUBJECT_KEY);
        String bodyStr = this.params.get(TEXT_BODY_KEY);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        if (toStr != null) {
            String[] addresses = toStr.split(";");
            if (addresses.length > 0) {
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
            }
        }

        if (ccStr != null) {
            String[] addresses = ccStr.split(";");
            if (addresses.length > 0) {
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, addresses);
            }
        }

        if (bccStr != null) {
            String[] addresses = bccStr.split(";");
            if (addresses.length > 0) {
                emailIntent.putExtra(android.content.Intent.EXTRA_BCC, addresses);
            }
        }

        if (subjectStr != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectStr);
        }

        if (bodyStr != null) {
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyStr);
        }

        emailIntent.setType("message/rfc822");

        String chooserText = activity.getString(R.string.email_chooser_screen_title);

        this.activityManager.setPendingSession();
        activity.startActivityForResult(Intent.createChooser(emailIntent, chooserText), 17);
    }
}

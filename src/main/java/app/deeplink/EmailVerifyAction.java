package app.deeplink;

import com.melmetro.app.account.EmailVerificationController;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.UrlHandler;

/**
 * EmailVerifyAction
 *
 * This is the sk://email_verify?email_verification_id=2342&code=ABCD that is sent as result of a verification
 *
 */
public class EmailVerifyAction extends UrlHandler {
    public static final String EMAIL_VERIFY_NAME = "email_verify";

    public static final String EMAIL_VERIFICATION_ID_KEY = "email_verification_id";
    public static final String CODE_KEY = "code";

    // non-null, immutable
    public AppActivityManager activityManager;

    // The controller of the last link: the request holds its listener weakly, so the action keeps it until the answer.
    public EmailVerificationController emailVerificationController;

    /**
     * Constructor
     *
     * @param activityManager the object we'll use to find the current activity
     */
    public EmailVerifyAction(AppActivityManager activityManager) {
        super();
        this.activityManager = activityManager;
        this.isAsync = false;
    }

    @Override
    public void execute() {
        Long emailVerificationId = null;
        try {
            emailVerificationId = Long.parseLong(this.params.get(EMAIL_VERIFICATION_ID_KEY));
        }
        catch (NumberFormatException e) {
        }
        String code = this.params.get(CODE_KEY);
        emailVerificationController = new EmailVerificationController(activityManager);
        emailVerificationController.validateVerificationCode(emailVerificationId, code);
    }

}

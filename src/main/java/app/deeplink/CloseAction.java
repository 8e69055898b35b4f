package app.deeplink;

import android.app.Activity;

import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.UrlHandler;

public class CloseAction extends UrlHandler {

    public static final String CLOSE_NAME = "close";

    // non-null, immutable
    public AppActivityManager activityManager;

    /**
     * Constructor
     *
     * @param activityManager the object we'll use to find the current activity
     */
    public CloseAction(AppActivityManager activityManager) {
        super();
        this.activityManager = activityManager;
    }

    @Override
    public void execute() {
        // Get the current activity
        Activity activity = activityManager.getForegroundActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof HomeActivity)) {
            activity.finish();
        }
    }
}

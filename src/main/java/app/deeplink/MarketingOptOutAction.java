package app.deeplink;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.DataOptOutManager;
import com.melmetro.app.url.UrlHandler;

public class MarketingOptOutAction extends UrlHandler {

    public static final String MARKETING_OPT_OUT_NAME = "marketing_data_opt_out";

    // non-null, immutable
    public AppActivityManager activityManager;


    /**
     * Constructor
     *
     * @param activityManager the object we'll use to find the current activity
     */
    public MarketingOptOutAction(AppActivityManager activityManager) {
        super();
        this.activityManager = activityManager;
    }

    @Override
    public void execute() {
        // Get the current activity
        BaseActivity activity = activityManager.getForegroundActivity();
        if (activity == null) {
            return;
        }
        // if DataOptOutManager is not initialized, then initialize it
        if (!DataOptOutManager.isInitialized()) {
            DataOptOutManager.initialize();
        }

        DataOptOutManager.getInstance().showOptOutDescription(activity);
    }
}

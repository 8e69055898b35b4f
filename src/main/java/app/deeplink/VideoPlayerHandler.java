/*
 * Launches an external viewer for the url param and waits for its activity result. When the result
 * returns to the launching activity, the handler optionally navigates to the browse screen in
 * HomeActivity, then drops its listener and unregisters. The first path component, if present,
 * picks that post-play target; only "browse" has an effect. A missing url undoes the listener
 * registration and ends the handler before anything is launched.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melmetro.app.activities.ActivityResultListener;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.url.UrlHandler;

/**
 * A {@link UrlHandler} that opens the given video url in a video player.
 * <p/>
 * Parameters:
 * <ul>
 * <li>{@code url} containing the video url (required)
 * </ul>
 */
public class VideoPlayerHandler extends UrlHandler implements ActivityResultListener {

    public final static String VIDEO_PATH = "video";
    public final static String URL_PARAM = "url";

    private Activity activity;
    private AppActivityManager activityManager;

    /**
     * First path component; for example, /browse gives "browse". It stays null when the path is
     * empty.
     */
    private String targetPath;

    public VideoPlayerHandler(AppActivityManager activityManager) {
        this.activityManager = activityManager;
        this.isAsync = true;
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Request code 21 matches the startActivityForResult call below; results for other codes
        // or other activities are ignored.
        if (requestCode == 21 && this.activity == activity) {
            // Navigation runs before the listener is removed and the field cleared, because it
            // uses this activity.
            if (targetPath != null && targetPath.equals("browse")) {
                BaseActivity baseActivity = (BaseActivity) this.activity;
                ScreenLink screenLink = new ScreenLink(HomeActivity.class, BrowseScreen.class, null);
                baseActivity.navigateTo(screenLink);
            }
            ((BaseActivity) this.activity).removeActivityResultListener(this);
            this.activity = null;
            unregisterFromRouter();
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
        VideoPlayerHandler handler = new VideoPlayerHandler(activityManager);
        return handler;
    }

    @Override
    public void execute() {
        final BaseActivity activity = activityManager.getForegroundActivity();
        if (activity == null) {
            unregisterFromRouter();
            return;
        }

        this.activity = activity;
        activity.addActivityResultListener(this);

        // Read before the url check, so it is set even when the handler then stops for a missing
        // url.
        if (!pathComponents.isEmpty()) {
            this.targetPath = pathComponents.get(0);
        }

        String url = params.get(URL_PARAM);
        // A missing url ends the handler and removes the result listener added above.
        if (url == null) {
            activity.removeActivityResultListener(this);
            this.activity = null;
            unregisterFromRouter();
            return;
        }

        // Called only once a url is known, just before the external activity is started.
        activityManager.setPendingSession();

        Uri uri = Uri.parse(url);

        Intent videoPlayerIntent;
        if (url.endsWith(".mp4")) {
            videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
            videoPlayerIntent.setDataAndType(uri, "video/*");
        } else {
            videoPlayerIntent = new Intent(Intent.ACTION_VIEW, uri);
        }
        activity.startActivityForResult(videoPlayerIntent, 21);
    }
}

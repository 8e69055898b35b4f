package location;

import com.google.android.gms.location.DetectedActivity;

/**
 * Hears the activities that ActivityDetectionManager detects.
 */
public interface ActivityCallback {
    void onActivity(DetectedActivity activity);
}

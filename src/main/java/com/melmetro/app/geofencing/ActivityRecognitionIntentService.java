package com.melmetro.app.geofencing;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.melmetro.app.application.SKApp;

/**
 * Receives the activity recognition updates that SKActivityRecognitionManager requests and hands
 * the most probable activity to the geofence manager.
 */
public class ActivityRecognitionIntentService extends IntentService {

    public ActivityRecognitionIntentService() {
        super("ActivityRecognitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ActivityRecognitionResult.hasResult(intent)) {
            return;
        }
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        DetectedActivity activity = result != null ? result.getMostProbableActivity() : null;
        SKApp app = SKApp.instance;
        if (activity != null && app != null && app.geofenceManager != null) {
            app.geofenceManager.updateActivity(activity.getType(), activity.getConfidence());
        }
    }
}

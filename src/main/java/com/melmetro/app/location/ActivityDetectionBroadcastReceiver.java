/*
 * Turns an activity-recognition broadcast into a readable log line and a local broadcast.
 * onReceive ignores intents without a result and takes the most probable detected activity. It
 * logs the activity's type name and confidence to the app's debug log. It then resends the
 * DetectedActivity under ACTION_ACTIVITY_DETECTION so receivers in the same process can react.
 */
package com.melmetro.app.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.melmetro.app.application.SKApp;

/**
 * Receives activity recognition results, logs the most probable activity and
 * rebroadcasts it through the local broadcast manager.
 */
public class ActivityDetectionBroadcastReceiver extends BroadcastReceiver {
        /**
         * Action and extra key that local receivers must use to get the rebroadcast activity.
         */
        public static final String ACTION_ACTIVITY_DETECTION = "melmetro.ActivityDetection";
        public static final String EXTRA_ACTIVITY = "melmetro.ActivityDetection.Extra";

        /**
         * Names only five detected-activity codes; any other code, walking and running included,
         * is logged as unknown.
         */
        public final String describeActivityType(int type) {
                switch (type) {
                        case DetectedActivity.IN_VEHICLE:
                                return "in_vehicle";
                        case DetectedActivity.ON_BICYCLE:
                                return "on_bicycle";
                        case DetectedActivity.ON_FOOT:
                                return "on_foot";
                        case DetectedActivity.STILL:
                                return "still";
                        case DetectedActivity.TILTING:
                                return "tilting";
                        default:
                                return "unknown";
                }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents carrying no recognition result are dropped without logging or
            // rebroadcasting.
            if (! ActivityRecognitionResult.hasResult(intent)) {
                return;
            }

            // Get the extracted detected activity from the intent
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            DetectedActivity activity = result.getMostProbableActivity();
            int confidence = activity.getConfidence();

            // Log activity for debug
            StringBuilder sb = new StringBuilder();
            // Produces entries such as on_foot:75, the type name followed by the confidence
            // percentage.
            sb.append(describeActivityType(activity.getType()))
                    .append(":")
                    .append(confidence);
            String logEntry = sb.toString();

            // The debug log is reached through the application object, so logging is skipped when
            // the application context is not an SKApp.
            if (context.getApplicationContext() instanceof SKApp) {
                ((SKApp) context.getApplicationContext()).screenGlobals.debugLogManager.log("activity", logEntry);
            }

            // Rebroadcast the activity locally
            Intent localIntent = new Intent(ACTION_ACTIVITY_DETECTION);
            // The whole DetectedActivity goes in as a parcelable extra, so receivers get both type
            // and confidence.
            localIntent.putExtra(EXTRA_ACTIVITY, activity);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(localIntent);
        }
}

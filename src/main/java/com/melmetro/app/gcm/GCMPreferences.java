/*
 * Stores the push-notification settings and the last received push message in a private
 * SharedPreferences file, with a getter and setter pair for each key. Vibration is off and sound
 * is on until a value has been saved. Each setter writes its key through a fresh editor and calls
 * commit, which writes to disk synchronously before the setter returns.
 */
package com.melmetro.app.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GCMPreferences {
    private static final String PREFERENES_NAME = "com.melmetro.gcm.preferences";

    private static final String GCM_VIBRATE_ENABLED = "gcm.vibrate";
    private static final String GCM_SOUND_ENABLED = "gcm.sound";
    private static final String GCM_LAST_PUSH_MESSAGE = "gcm.last_message";

    private SharedPreferences sharedPreferences;

    public GCMPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENES_NAME,
                Context.MODE_PRIVATE);
    }

    public boolean isVibrateEnabled() {
        return sharedPreferences.getBoolean(GCM_VIBRATE_ENABLED, false);
    }

    public void setVibrateEnabled(boolean isEnabled) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(GCM_VIBRATE_ENABLED, isEnabled);
        editor.commit();
    }

    public boolean isSoundEnabled() {
        return sharedPreferences.getBoolean(GCM_SOUND_ENABLED, true);
    }

    public void setSoundEnabled(boolean isEnabled) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(GCM_SOUND_ENABLED, isEnabled);
        editor.commit();
    }

    public void setLastPushMessageJSON(String lastPushMessageJSON) {
        Editor editor = sharedPreferences.edit();
        editor.putString(GCM_LAST_PUSH_MESSAGE, lastPushMessageJSON);
        editor.commit();
    }

    public String getLastPushMessageJSON() {
        // Returns null when no message has been saved yet, so callers must handle a missing value.
        String lastMsg = sharedPreferences.getString(GCM_LAST_PUSH_MESSAGE, null);
        return lastMsg;
    }
}

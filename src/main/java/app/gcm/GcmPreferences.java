/*
 * Keeps notification settings and the last push payload. The vibration flag and last message live
 * in a private SharedPreferences file, while the sound setting is read synchronously from
 * MelmetroDataStore instead.
 */
package app.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.datastore.stores.SettingsDataStoreKt;

/**
 * Handles notification specific preferences including sound, vibration and last push message.
 */
public class GcmPreferences {
	public static final String PREFS_NAME = "com.melmetro.gcm.preferences";
	public static final String KEY_VIBRATE = "gcm.vibrate"; // enable/disable vibrating on new notification
	public static final String KEY_SOUND = "gcm.sound"; // enable/disable sound on new notification
	public static final String KEY_LAST_MESSAGE = "gcm.last_message"; // last push message
	public SharedPreferences prefs;
	public MelmetroDataStore dataStore;

	public GcmPreferences(Context context, MelmetroDataStore dataStore) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.dataStore = dataStore;
	}

	public String getLastMessage() {
		// Returns null when no message has been saved yet.
		return prefs.getString(KEY_LAST_MESSAGE, null);
	}

	public boolean isSoundEnabled() {
		return SettingsDataStoreKt.getSoundsEnabledSync(dataStore);
	}

	public boolean isVibrateEnabled() {
		// Defaults to false when the flag was never written.
		return prefs.getBoolean(KEY_VIBRATE, false);
	}

	public void saveLastMessage(String pushMessageJSON) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_LAST_MESSAGE, pushMessageJSON);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so getLastMessage sees the new value immediately.
		editor.apply();
	}

	public void setVibrateEnabled(boolean vibrate) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_VIBRATE, vibrate);
		editor.apply();
	}
}

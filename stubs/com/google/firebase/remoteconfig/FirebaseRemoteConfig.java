package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served by
 * Maven Central). There is no remote service here: the config holds no values, so every caller
 * falls back to its own default, and fetchAndActivate completes at once with false (nothing new
 * was activated).
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return Collections.unmodifiableMap(values);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }
}

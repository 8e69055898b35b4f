package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served by
 * Maven Central). There is no remote service here: the config holds only the in-app defaults set
 * with setDefaultsAsync (none unless someone sets them), so callers fall back to their own default
 * for every other key, and fetchAndActivate completes at once with false (nothing new was activated).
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

    /** Replaces the in-app defaults: each value as its string form, with source VALUE_SOURCE_DEFAULT. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            values.put(e.getKey(), new DefaultValue(String.valueOf(e.getValue())));
        }
        return Tasks.forResult(null);
    }

    public static final int VALUE_SOURCE_DEFAULT = 1;

    /** One default value, converted as Firebase converts config strings. */
    private static final class DefaultValue implements FirebaseRemoteConfigValue {
        private final String value;

        DefaultValue(String value) {
            this.value = value;
        }

        /** A value that is no number throws NumberFormatException, an IllegalArgumentException, as Firebase does. */
        @Override
        public long asLong() {
            return Long.parseLong(value.trim());
        }

        @Override
        public double asDouble() {
            return Double.parseDouble(value.trim());
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public boolean asBoolean() {
            String v = value.trim().toLowerCase(java.util.Locale.ROOT);
            if (v.matches("1|true|t|yes|y|on")) {
                return true;
            }
            if (v.matches("0|false|f|no|n|off|")) {
                return false;
            }
            throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
        }

        @Override
        public byte[] asByteArray() {
            return value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }

        @Override
        public int getSource() {
            return VALUE_SOURCE_DEFAULT;
        }
    }
}

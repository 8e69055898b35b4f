package com.microblink.core.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.microblink.core.AESCrypt;
import com.microblink.core.Storage;
import com.microblink.core.Timberland;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Preferences whose keys and values are stored AES-encrypted with a password; values carry their
 * {@link DataType} postfix (written by {@link EncryptedEditor}) so they read back in their type.
 */
@Keep
public final class EncryptedSharedPreferences implements SharedPreferences {

    private final SharedPreferences preferences;
    private final String password;

    private EncryptedSharedPreferences(@NonNull SharedPreferences preferences, @NonNull String password) {
        this.preferences = preferences;
        this.password = password;
    }

    @NonNull
    public static SharedPreferences create(@NonNull Context context, @NonNull String name, @NonNull String password) {
        return new EncryptedSharedPreferences(Storage.get(context, name), password);
    }

    @Nullable
    private Pair<DataType, String> value(String key) {
        try {
            final String encrypted = preferences.getString(AESCrypt.encrypt(password, key), null);
            if (StringUtils.isNullOrEmpty(encrypted)) {
                return null;
            }
            return DataType.parseType(AESCrypt.decrypt(password, encrypted));
        } catch (Throwable e) {
            Timberland.e(e);
            return null;
        }
    }

    @Override
    public Map<String, ?> getAll() {
        final Map<String, Object> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                final String key = AESCrypt.decrypt(password, entry.getKey());
                final Pair<DataType, String> typed = entry.getValue() instanceof String
                        ? DataType.parseType(AESCrypt.decrypt(password, (String) entry.getValue())) : null;
                all.put(key, typed != null ? convert(typed) : null);
            } catch (Throwable e) {
                Timberland.e(e);
            }
        }
        return all;
    }

    @Nullable
    private static Object convert(@NonNull Pair<DataType, String> typed) {
        if (typed.first == null || typed.second == null) return null;
        switch (typed.first) {
            case INT: return Integer.parseInt(typed.second);
            case LONG: return Long.parseLong(typed.second);
            case FLOAT: return Float.parseFloat(typed.second);
            case BOOLEAN: return Boolean.parseBoolean(typed.second);
            default: return typed.second;
        }
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        final Pair<DataType, String> typed = value(key);
        return typed != null && typed.first == DataType.STRING ? typed.second : defValue;
    }

    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        throw new RuntimeException("getStringSet is not supported for encryption");
    }

    @Override
    public int getInt(String key, int defValue) {
        final Pair<DataType, String> typed = value(key);
        return typed != null && typed.first == DataType.INT ? Integer.parseInt(typed.second) : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        final Pair<DataType, String> typed = value(key);
        return typed != null && typed.first == DataType.LONG ? Long.parseLong(typed.second) : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        final Pair<DataType, String> typed = value(key);
        return typed != null && typed.first == DataType.FLOAT ? Float.parseFloat(typed.second) : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        final Pair<DataType, String> typed = value(key);
        return typed != null && typed.first == DataType.BOOLEAN ? Boolean.parseBoolean(typed.second) : defValue;
    }

    @Override
    public boolean contains(String key) {
        try {
            return preferences.contains(AESCrypt.encrypt(password, key));
        } catch (Throwable e) {
            Timberland.e(e);
            return false;
        }
    }

    @Override
    public Editor edit() {
        return new EncryptedEditor(preferences.edit(), password);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}

package com.melmetro.app.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's SharedPreferences (the file the data store migrates from), with helpers for entries
 * that are kept encrypted: such an entry is stored under the hash of its name, its value
 * encrypted with AES-GCM under a key the app generates once and keeps in its own private file.
 */
public class EncryptedPreferences {
    public static final String PREFS_NAME = "com.melmetro.app.prefs";
    private static final String KEY_PREFS_NAME = "com.melmetro.app.prefs.key";
    private static final String KEY_ENTRY = "k";
    private static final String API_MANAGER_TOKEN = "api_manager_token";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    protected final Context context;
    protected final SharedPreferences preferences;
    private SecretKey secretKey;

    public EncryptedPreferences(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** The stored name of an encrypted entry: the SHA-256 of its name, or null if that fails. */
    public String hashKey(String key) {
        if (key == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value encrypted and Base64 encoded (IV first), or null if it can't be encrypted. */
    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The plain value of what encrypt returned, or null if it is null or can't be decrypted. */
    public String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** False when the entry is not set. */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /** 0 when the entry is not set. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /** Null when the entry is not set. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /** The session token of the API manager, kept encrypted. */
    public String getApiManagerToken() {
        String hashKey = hashKey(API_MANAGER_TOKEN);
        return hashKey == null ? null : decrypt(preferences.getString(hashKey, null));
    }

    public void setApiManagerToken(String token) {
        String hashKey = hashKey(API_MANAGER_TOKEN);
        if (hashKey == null) {
            return;
        }
        if (token == null) {
            preferences.edit().remove(hashKey).apply();
            return;
        }
        String encrypted = encrypt(token);
        if (encrypted != null) {
            preferences.edit().putString(hashKey, encrypted).apply();
        }
    }

    private synchronized SecretKey secretKey() throws Exception {
        if (secretKey == null) {
            SharedPreferences keyStore = context.getSharedPreferences(KEY_PREFS_NAME, Context.MODE_PRIVATE);
            String stored = keyStore.getString(KEY_ENTRY, null);
            if (stored != null) {
                secretKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                secretKey = generator.generateKey();
                keyStore.edit().putString(KEY_ENTRY, Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP)).apply();
            }
        }
        return secretKey;
    }
}

package com.microblink.core.internal;

import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.AESCrypt;

import timber.log.Timber;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * Encrypted implementation of {@link SharedPreferences.Editor}
 */
@Keep
public final class EncryptedEditor implements SharedPreferences.Editor {

    /**
     * Shared secret for AESCrypt; the same value must be used for every key and value so that
     * stored entries can be found and decrypted again.
     */
    private final String password;

    private final SharedPreferences.Editor editor;

    public EncryptedEditor(@NonNull final SharedPreferences.Editor editor,
                    @NonNull final String password) {
        this.editor = editor;
        this.password = password;
    }

    /**
     * Empty or null strings are stored as a null value, not encrypted, so a stored empty string
     * cannot be told apart from a removal.
     */
    @Override
    public SharedPreferences.Editor putString(final String key,
                                              @Nullable final String value) {
        // append data type to the value
        final String valueWithDataType = !StringUtils.isNullOrEmpty(value)
                ? DataType.STRING.appendTypePostfix(value) : null;
        putEncryptedKeyValue(key, valueWithDataType);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(final String key, @Nullable final Set<String> values) {
        // Sets cannot be given a type postfix and encrypted as one string, so this always throws
        // instead of storing them.
        throw new RuntimeException("putStringSet is not supported for encryption");
    }

    @Override
    public SharedPreferences.Editor putInt(final String key, final int value) {
        // append data type to the value
        final String valueWithDataType = DataType.INT.appendTypePostfix(Integer.toString(value));
        putEncryptedKeyValue(key, valueWithDataType);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(final String key, final long value) {
        // append data type to the value
        final String valueWithDataType = DataType.LONG.appendTypePostfix(Long.toString(value));
        putEncryptedKeyValue(key, valueWithDataType);
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(final String key, final float value) {
        // append data type to the value
        final String valueWithDataType = DataType.FLOAT.appendTypePostfix(Float.toString(value));
        putEncryptedKeyValue(key, valueWithDataType);
        return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(final String key, final boolean value) {
        // append data type to the value
        final String valueWithDataType = DataType.BOOLEAN.appendTypePostfix(Boolean.toString(value));
        putEncryptedKeyValue(key, valueWithDataType);
        return this;
    }

    /**
     * Removes both the plain key and its encrypted form, so entries written under either naming
     * are cleared.
     */
    @Override
    public SharedPreferences.Editor remove(final String key) {
        try {
            editor
                    .remove(key)
                    .remove(
                            AESCrypt.encrypt(password, key));
        } catch (final Throwable e) {
            // Failures are only logged and the chain continues, so a failed encryption leaves the
            // key untouched without telling the caller.
            Timber.i(e);
        }
        return this;
    }

    /**
     * Encrypts both key and value and puts them into the encrypted shared preferences editor
     *
     * @param key
     *      key to put to preferences (as it is in {@link android.content.SharedPreferences} interface)
     * @param value
     *      value to put to preferences (as it is in {@link android.content.SharedPreferences} interface)
     */
    private void putEncryptedKeyValue(@NonNull final String key, @Nullable final String value) {
        // Every write ends up as an encrypted string under an encrypted key; the type postfix
        // added by the callers is what records the original type.
        try {
            String encryptedValue = null;

            if (!StringUtils.isNullOrEmpty(value)) {
                encryptedValue = AESCrypt.encrypt(password, value);
            }

            final String encryptedKey = AESCrypt.encrypt(password, key);

            // A null value passed to putString removes the key on the underlying editor.
            editor.putString(encryptedKey, encryptedValue);
        } catch (final Throwable e) {
            // Any error, including one from encryption, is swallowed, so nothing is written for
            // this key.
            Timber.i(e);
        }
    }

    @Override
    public SharedPreferences.Editor clear() {
        editor.clear();
        return this;
    }

    @Override
    public boolean commit() {
        return editor.commit();
    }

    @Override
    public void apply() {
        editor.apply();
    }
}

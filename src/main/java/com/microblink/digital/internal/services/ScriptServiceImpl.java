/*
 * Supplies a provider's script text by preferring a freshly downloaded copy, then a cached file,
 * then an encrypted asset bundled with the app. javaScript first reads the server's Last-Modified
 * header through lastModified and compares it with the timestamp saved in SharedPreferences. When
 * the server date is newer or either date is unknown, it downloads and decrypts the script with
 * fetchScript, writes it to the cache file and saves the server timestamp. The preference file
 * name includes the provider type, so each provider keeps its own timestamp.
 */
package com.microblink.digital.internal.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import com.microblink.core.AESCrypt;
import com.microblink.core.Storage;
import com.microblink.core.Timberland;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.IOUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ScriptRemoteService;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.digital.Provider;
import com.microblink.digital.mail2.ProviderScripts;
import com.microblink.digital.internal.Sdk;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Response;

public final class ScriptServiceImpl implements ScriptService {

    @NonNull
    public final Context context;

    @NonNull
    public final Provider provider;

    @NonNull
    public final Sdk sdk;

    /**
     * In this class it holds only the LAST_MODIFIED key, stored as epoch milliseconds.
     */
    @Nullable
    public final SharedPreferences preferences;

    public ScriptServiceImpl(@NonNull Context context, @NonNull Sdk sdk, @NonNull Provider provider) {
        this.sdk = Objects.requireNonNull(sdk);
        this.provider = Objects.requireNonNull(provider);
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.preferences = Storage.get(this.context, "com.microblink.digital." + provider.type().toLowerCase(Locale.US).concat(".JavaScript"));
    }

    @androidx.annotation.WorkerThread
    @Override
    public @Nullable String javaScript() {
        try {
            Date serviceLastModified = lastModified();
            Date storedLastModified = storedLastModified();

            // A download is tried when either date is unknown or the server date is later; a
            // stored 10:00 and a server 11:00 trigger a refetch, while equal dates do not.
            boolean newScript = serviceLastModified == null || storedLastModified == null || serviceLastModified.after(storedLastModified);
            File script = new File(context.getFilesDir(), "imap.alp");
            if (newScript) {
                String javaScript = fetchScript();
                if (!StringUtils.isNullOrEmpty(javaScript)) {
                    // The old cache is deleted only after a non-empty script has been fetched, so
                    // a failed download leaves the previous copy in place.
                    script.delete();

                    BufferedSink buffer = Okio.buffer(Okio.sink(script));
                    try {
                        buffer.writeUtf8(javaScript);
                        buffer.flush();
                    } finally {
                        buffer.close();
                    }

                    // A missing server date clears the stored one, so the next call again sees an
                    // unknown date and refetches.
                    if (serviceLastModified != null) {
                        storeLastModified(serviceLastModified.getTime());
                    } else {
                        clearLastModified();
                    }

                    return javaScript;
                }
            }

            // Reached when no newer script exists or the download returned nothing; the cached
            // file is read if it exists.
            String scriptText = script.exists()
                    ? IOUtils.tryReadStream(new FileInputStream(script))
                    : null;

            // A missing or empty cache falls back to the bundled encrypted asset, decrypted with
            // the SDK's scripts token.
            if (StringUtils.isNullOrEmpty(scriptText)) {
                AssetManager assets = context.getAssets();
                String encrypted = IOUtils.tryReadStream(assets.open("microblink/imap.alp"));
                scriptText = AESCrypt.decrypt(sdk.scriptsToken(), Objects.requireNonNull(encrypted));
            }
            return scriptText;
        } catch (Exception e) {
            Timberland.e(e);
            // Clearing the timestamp forces a download on the next call; the bundled asset is then
            // tried as a last resort, and if that fails too the method returns null.
            clearLastModified();
            try {
                AssetManager assets = context.getAssets();
                String encrypted = IOUtils.tryReadStream(assets.open("microblink/imap.alp"));
                return AESCrypt.decrypt(sdk.scriptsToken(), Objects.requireNonNull(encrypted));
            } catch (Exception e2) {
                Timberland.e(e2);
            }
        }
        return null;
    }

    @androidx.annotation.WorkerThread
    @Override
    public @Nullable Date lastModified() {
        try {
            Response<Void> response = ServiceGenerator.getInstance()
                    .createService(ScriptRemoteService.class)
                    .lastModified(ProviderScripts.getScriptUrl(provider)).execute();
            if (response.isSuccessful()) {
                String lastModified = response.headers().get("Last-Modified");
                if (!StringUtils.isNullOrEmpty(lastModified)) {
                    // The header is parsed with the standard HTTP date layout; a missing header,
                    // an error status or an exception all give null.
                    return DateUtils.parseDateTime(lastModified, "EEE, dd MMM yyyy HH:mm:ss zzz");
                }
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    /**
     * commit writes synchronously, so the change is stored before the caller continues; a null
     * preferences object is caught and logged.
     */
    @SuppressLint("ApplySharedPref")
    public final void clearLastModified() {
        try {
            Objects.requireNonNull(preferences).edit().remove("LAST_MODIFIED").commit();
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    @SuppressLint("ApplySharedPref")
    public final void storeLastModified(long timestamp) {
        try {
            Objects.requireNonNull(preferences).edit().putLong("LAST_MODIFIED", timestamp).commit();
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    @androidx.annotation.WorkerThread
    public final @Nullable String fetchScript() {
        try {
            Response<ResponseBody> response = ServiceGenerator.getInstance()
                    .createService(ScriptRemoteService.class)
                    .script(ProviderScripts.getResourceUrl(provider)).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // The downloaded body is encrypted and is decrypted with the same scripts
                    // token as the bundled asset; any failure is logged and yields null.
                    return AESCrypt.decrypt(sdk.scriptsToken(), body.string());
                }
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @Nullable
    public final Date storedLastModified() {
        try {
            // -1 means nothing was stored and maps to null, which javaScript treats as a reason to
            // refetch.
            long timestamp = Objects.requireNonNull(preferences).getLong("LAST_MODIFIED", -1L);
            if (timestamp != -1L) {
                return new Date(timestamp);
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

}

/*
 * Keeps a retailer login, the scraped order pages and a scraping script, backed by
 * SharedPreferences plus one file in the app's files directory. The constructor loads the
 * preferences from a SecureStore on the IO executor and then signals the callback. Until that
 * finishes, preferences is null, and each method that uses it catches the resulting exception and
 * returns false, null or an empty map. Orders are saved as one JSON object keyed by email, each
 * value a map of strings. getScriptContents chooses between a fresh download, the saved file and a
 * bundled asset by comparing the server's Last-Modified header with a stored timestamp.
 */
package com.microblink.linking.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Tasks;
import com.google.gson.reflect.TypeToken;
import com.microblink.core.AESCrypt;
import com.microblink.core.InitializeCallback;
import com.microblink.core.Timberland;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.IOUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ScriptRemoteService;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.linking.AmazonCredentials;
import com.microblink.linking.internal.NativeLibraryLoader;
import com.microblink.linking.internal.Sdk;
import com.microblink.linking.internal.SecureStore;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Response;

@Deprecated
public final class AmazonDataStore implements AmazonDataSource {

    static {
        // Runs once when the class is initialized, before any constructor or method of this class
        // can run.
        NativeLibraryLoader.loadNativeLibrary();
    }

    @NonNull
    public final Context context;
    @NonNull
    public final Sdk sdk;
    /**
     * Stays null until onPreferencesLoaded runs. If loading fails it stays null for good, and the
     * callback receives onException instead of onComplete.
     */
    @Nullable
    public SharedPreferences preferences;

    public AmazonDataStore(@NonNull Context context, @NonNull Sdk sdk, @NonNull InitializeCallback callback) {
        this.sdk = Objects.requireNonNull(sdk);
        this.context = Objects.requireNonNull(context).getApplicationContext();
        try {
            // The listeners are added without an executor, so onPreferencesLoaded and the callback
            // run on the main thread once the load finishes.
            Tasks.call(ExecutorSupplier.getInstance().io(), () -> new SecureStore(sdk).storage(context, "com.microblink.digital.Amzn", true))
                    .addOnSuccessListener(preferences -> onPreferencesLoaded(callback, preferences))
                    .addOnFailureListener(e -> {
                        Timberland.e(e);
                        callback.onException(e);
                    });
        } catch (Exception e) {
            // Errors thrown while scheduling the load reach the callback through the same
            // onException path as a failed load.
            Timberland.e(e);
            callback.onException(e);
        }
    }

    @androidx.annotation.WorkerThread
    @SuppressLint("ApplySharedPref")
    @Override
    public boolean clearCredentials() {
        try {
            // commit writes synchronously and returns whether the write reached storage, which is
            // why this must run on a worker thread.
            return Objects.requireNonNull(preferences).edit()
                    .remove("EMAIL")
                    .remove("PASSWORD")
                    .commit();
        } catch (Exception e) {
            Timberland.e(e);
            return false;
        }
    }

    public static Type orderMapType() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can read and write
        // the nested map of email to page map.
        return new TypeToken<Map<String, Map<String, String>>>() {
        }.getType();
    }

    private void onPreferencesLoaded(InitializeCallback callback, SharedPreferences sharedPreferences) {
        // The field is assigned before onComplete, so code reacting to the callback already sees
        // the loaded preferences.
        preferences = sharedPreferences;
        callback.onComplete();
    }

    @Nullable
    public final String downloadScript() {
        try {
            Timberland.d("downloading encrypted java script contents");
            final Response<ResponseBody> response = ServiceGenerator.getInstance().createService(ScriptRemoteService.class)
                    .script("https://resources.example/amazon-scrape.alp").execute();
            if (response.isSuccessful()) {
                final ResponseBody body = response.body();
                if (body != null) {
                    Timberland.d("decrypting java script contents");
                    return AESCrypt.decrypt(sdk.scriptsToken(), body.string());
                }
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        Timberland.d("failed to download remote java script. returning no contents");
        return null;
    }

    @androidx.annotation.WorkerThread
    @SuppressLint("ApplySharedPref")
    @Override
    public boolean applyCredentials(@NonNull AmazonCredentials credentials) {
        try {
            // When credentials.has() is false, nothing is written and any login already stored
            // stays in place.
            if (credentials.has()) {
                return Objects.requireNonNull(preferences).edit()
                        .putString("EMAIL", credentials.email())
                        .putString("PASSWORD", credentials.password())
                        .commit();
            } else {
                Timberland.e("unable to apply credentials due to missing username and or password");
                return false;
            }
        } catch (Exception e) {
            Timberland.e(e);
            return false;
        }
    }

    @Nullable
    @androidx.annotation.WorkerThread
    @Override
    public AmazonCredentials getCredentials() {
        try {
            final String email = Objects.requireNonNull(preferences).getString("EMAIL", null);
            final String password = Objects.requireNonNull(preferences).getString("PASSWORD", null);
            // A half-stored login counts as none. If either value is null or empty, both keys are
            // removed so the next read starts clean, and null is returned.
            if (StringUtils.isNullOrEmpty(email) || StringUtils.isNullOrEmpty(password)) {
                clearCredentials();
                return null;
            } else {
                return new AmazonCredentials(email, password);
            }
        } catch (Exception e) {
            Timberland.e(e);
            // The same cleanup runs when reading fails, for example while preferences is still
            // null. clearCredentials catches its own failure, so this cannot throw.
            clearCredentials();
        }
        return null;
    }

    @Nullable
    public final Date fetchLastModified() {
        try {
            final Response<Void> response = ServiceGenerator.getInstance().createService(ScriptRemoteService.class)
                    .lastModified("https://resources.example/amazon-scrape.alp").execute();
            if (response.isSuccessful()) {
                final String lastModified = response.headers().get("Last-Modified");
                if (!StringUtils.isNullOrEmpty(lastModified)) {
                    // The header is parsed with the HTTP date pattern (weekday, day, month name,
                    // year, time, zone). An error status or a missing header gives null.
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

    @NonNull
    @Override
    public Map<String, String> fetchOrders(@NonNull AmazonCredentials credentials) {
        try {
            // Orders are looked up by email, so credentials that fail has() get an empty map
            // before storage is read.
            if (!credentials.has()) {
                Timberland.e("credentials not found when trying to fetch orders!");
                return new HashMap<>();
            }
            // An empty default means nothing is stored. A null preferences throws here instead and
            // also ends in an empty map, through the catch.
            final String json = Objects.requireNonNull(preferences).getString("STORED_ORDERS", "");
            if (StringUtils.isNullOrEmpty(json)) {
                Timberland.d("no stored orders found in shared preferences!");
                return new HashMap<>();
            }
            // Malformed JSON makes Gson throw, and the catch returns an empty map.
            Map<String, Map<String, String>> map = SerializationUtils.gson.fromJson(json, orderMapType());
            if (map != null && !map.isEmpty()) {
                final String email = credentials.email();
                if (StringUtils.isNullOrEmpty(email)) {
                    return new HashMap<>();
                } else {
                    // An email that is not stored, or one mapped to JSON null, gives a new empty
                    // map. Otherwise the map Gson just built is returned, so changing it does not
                    // touch storage.
                    Map<String, String> emailMap = null;
                    if (map.containsKey(email)) {
                        emailMap = map.get(email);
                    }
                    if (emailMap == null) {
                        return new HashMap<>();
                    }
                    return emailMap;
                }
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return new HashMap<>();
    }

    @androidx.annotation.WorkerThread
    @SuppressLint("ApplySharedPref")
    @Override
    public boolean clearOrders() {
        try {
            return Objects.requireNonNull(preferences)
                    .edit()
                    .remove("STORED_ORDERS")
                    .commit();
        } catch (Exception e) {
            Timberland.e(e);
            return false;
        }
    }

    @Override
    public boolean storeOrders(@NonNull AmazonCredentials credentials, @NonNull Map<String, String> rawHtmls) {
        try {
            // Stored orders are removed first, and the method goes on even if that removal returns
            // false.
            clearOrders();
            if (!credentials.has()) {
                Timberland.e("credentials weren't provided while fetching orders");
                return false;
            }

            final String email = credentials.email();
            if (StringUtils.isNullOrEmpty(email)) {
                Timberland.e("email encryption failed!");
                return false;
            }
            final String json = Objects.requireNonNull(preferences).getString("STORED_ORDERS", "");

            // outerMap only ever gets this email as its key, so the saved JSON holds exactly one
            // login's orders.
            final Map<String, Map<String, String>> outerMap = new HashMap<>();
            final Type type = orderMapType();

            // always store latest map
            outerMap.put(email, rawHtmls);

            // attempt to append previously cached values
            if (!StringUtils.isNullOrEmpty(json)) {
                try {
                    Map<String, Map<String, String>> storedMap = SerializationUtils.gson.fromJson(json, type);
                    if (storedMap != null && !storedMap.isEmpty()) {
                        Map<String, String> storedInnerMap = storedMap.get(email);
                        if (storedInnerMap != null && !storedInnerMap.isEmpty()) {
                            // When a non-empty stored map for this email is read, the new pages
                            // are added into it and replace stored values on duplicate keys. For
                            // example, stored {a:1, b:2} plus new {b:3} gives {a:1, b:3}.
                            storedInnerMap.putAll(rawHtmls);
                            outerMap.put(email, storedInnerMap);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure only loses the stored entries. The new map is still saved
                    // below.
                    Timberland.e(e);
                }
            }
            // Saving happens only when Gson produces a non-empty string, and the commit result
            // becomes the return value. Every other path returns false.
            final String saveJson = SerializationUtils.gson.toJson(outerMap, type);
            if (!StringUtils.isNullOrEmpty(saveJson)) {
                return Objects.requireNonNull(preferences)
                        .edit()
                        .putString("STORED_ORDERS", saveJson)
                        .commit();
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return false;
    }

    @androidx.annotation.WorkerThread
    @Nullable
    @Override
    public String getScriptContents() {
        try {
            // Either date can be null: the first on a network failure or missing header, the
            // second when no timestamp has been saved.
            final Date remoteDate = fetchLastModified();
            final Date lastModified = getLastModified();
            final File encryptedScript = new File(context.getFilesDir(), "amazon-scrape.alp");

            Timberland.d("checking java script");
            // Downloads unless the remote copy is known not to be newer. For example, remote 10:00
            // and saved 09:00 download; equal times or an older remote fall through to the saved
            // file; any null date forces a download.
            if (remoteDate == null || lastModified == null || remoteDate.after(lastModified)) {
                Timberland.d("loading remote java script");
                final String downloaded = downloadScript();
                if (!StringUtils.isNullOrEmpty(downloaded)) {
                    Timberland.d("loaded remote java script");
                    // The old file is removed before the new text is written. close runs in
                    // finally, so the stream is released even if a write fails.
                    encryptedScript.delete();
                    final BufferedSink sink = Okio.buffer(Okio.sink(encryptedScript));
                    try {
                        sink.writeUtf8(downloaded);
                        sink.flush();
                    } finally {
                        sink.close();
                    }
                    // Saving the remote time lets later calls skip the download while the server
                    // copy is unchanged. With no remote time, the saved time is removed so the
                    // next call tries again.
                    if (remoteDate != null) {
                        saveLastModified(remoteDate.getTime());
                    } else {
                        clearLastModified();
                    }
                    return downloaded;
                }
            }
            // fall back to the stored copy, then to the bundled asset
            String contents = null;
            // The file holds the same decrypted text that downloadScript returned, so it is read
            // back without a decrypt step.
            if (encryptedScript.exists()) {
                contents = IOUtils.tryReadStream(new FileInputStream(encryptedScript));
            }
            if (StringUtils.isNullOrEmpty(contents)) {
                Timberland.d("java script not found in encrypted storage. loading from assets");
                // If the saved file is missing or empty, the app's bundled asset is used. It is
                // stored encrypted and decrypted with the same script token.
                contents = AESCrypt.decrypt(sdk.scriptsToken(), Objects.requireNonNull(IOUtils.tryReadStream(context.getAssets().open("microblink/amazon-scrape.alp"))));
            }
            return contents;
        } catch (Exception e) {
            Timberland.e(e);
            // After any failure the saved time is dropped so the next call downloads again, and
            // the bundled asset is tried as a last resort. If that fails too, null is returned.
            clearLastModified();
            try {
                return AESCrypt.decrypt(sdk.scriptsToken(), Objects.requireNonNull(IOUtils.tryReadStream(context.getAssets().open("microblink/amazon-scrape.alp"))));
            } catch (Exception e1) {
                Timberland.e(e1);
            }
        }
        return null;
    }

    @Nullable
    public final Date getLastModified() {
        try {
            // -1 marks a missing value, so a stored timestamp of exactly -1 ms would read as no
            // timestamp.
            final long lastModified = Objects.requireNonNull(preferences).getLong("LAST_MODIFIED", -1L);
            if (lastModified != -1L) {
                return new Date(lastModified);
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @SuppressLint("ApplySharedPref")
    public final void clearLastModified() {
        try {
            Objects.requireNonNull(preferences).edit().remove("LAST_MODIFIED").commit();
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    @SuppressLint("ApplySharedPref")
    public final void saveLastModified(long lastModified) {
        try {
            // commit writes synchronously. A failure, including a null preferences, is only
            // logged, so the caller cannot tell whether the time was saved.
            Objects.requireNonNull(preferences).edit().putLong("LAST_MODIFIED", lastModified).commit();
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

}

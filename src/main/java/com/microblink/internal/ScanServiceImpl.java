/*
 * Persists scan results on the device and prunes old ones, keeping one directory per receipt under
 * the app's internal files directory. store serializes the results to JSON, writes a creation
 * timestamp beside it and copies any image files into an images subdirectory.
 * deletePastDaysToStore later reads each of those timestamps back and deletes receipt directories
 * older than the day count it is given; it takes that count as a parameter rather than reading the
 * stored value. The retention value lives in a separate shared-preferences file, read through
 * daysToStore() and set through daysToStore(int). Both file-handling methods catch any exception
 * and log it, so failures never propagate.
 */
package com.microblink.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.microblink.core.ScanResults;
import com.microblink.core.Storage;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.DateUtils;
import com.microblink.core.internal.IOUtils;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@Instrumented
public final class ScanServiceImpl implements ScanService {

    /**
     * Each receipt directory holds these two files, giving the layout <files
     * dir>/microblink/internal/scans/<receipt id>/results.json and .../creation-time.txt, plus an
     * optional images folder.
     */
    private static final String SCAN_RESULTS_FILE_NAME = "results.json";
    private static final String CREATION_TIME_FILE_NAME = "creation-time.txt";
    private static final String DIRECTORY = "/microblink/internal/scans";

    private static final String DAYS_TO_STORE = "DAYS_TO_STORE";

    @NonNull
    private final SharedPreferences preferences;
    @NonNull
    private final Context context;

    public ScanServiceImpl(@NonNull final Context context) {
        Objects.requireNonNull(context);
        // Only the application context is kept, so a passed-in Activity is not retained by this
        // object.
        this.context = context.getApplicationContext();
        this.preferences = Storage.get(context, "com.microblink.SCANS");
    }

    @NonNull
    private File directory() {
        return new File(context.getFilesDir(), DIRECTORY);
    }

    @Nullable
    @Override
    public Integer daysToStore() {
        // The contains check lets an unset value come back as null; the -1 default is never
        // returned because the key is known to exist.
        if (preferences.contains(DAYS_TO_STORE)) {
            return preferences.getInt(DAYS_TO_STORE, -1);
        }
        return null;
    }

    @Override
    public void deletePastDaysToStore(final int days) {

        try {

            File scansDirectory = directory();

            // A missing scans directory means nothing has been stored yet, so there is nothing to
            // prune.
            if (!scansDirectory.exists()) {
                return;
            }

            File[] files = scansDirectory.listFiles();

            if (files == null || files.length <= 0) {
                return;
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    File[] filesToCheck = file.listFiles();
                    if (filesToCheck == null || filesToCheck.length <= 0) {
                        continue;
                    }
                    for (File f : filesToCheck) {
                        // Only subdirectories containing a creation-time file are candidates for
                        // deletion; loose files and directories without that file are left
                        // untouched.
                        if (CREATION_TIME_FILE_NAME.equalsIgnoreCase(f.getName())) {
                            try {
                                String creationTime = IOUtils.tryReadFile(f);
                                Date date = new Date(Long.parseLong(creationTime));
                                long nowInMilliSeconds = DateUtils.nowInMilliseconds();
                                long diff = nowInMilliSeconds - date.getTime();
                                // Whole days are truncated: 24*60*60*1000 = 86,400,000 ms fits in
                                // an int, and a directory created 3.9 days ago gives daysDiff 3,
                                // so with days = 3 it is kept until a full fourth day has passed;
                                // a timestamp in the future gives a negative difference and is
                                // kept.
                                long daysDiff = diff / (24 * 60 * 60 * 1000);
                                if (daysDiff > days) {
                                    IOUtils.deleteContentsWithDirectory(file);
                                }
                            } catch (final Exception e) {
                                // An unreadable or non-numeric timestamp is logged and that
                                // directory is kept.
                                Timberland.e(e);
                            }
                            // Stops scanning this directory after its first creation-time file,
                            // whether or not the directory was deleted.
                            break;
                        }
                    }
                }
            }

        } catch (final Exception e) {
            Timberland.e(e);
        }
    }

    @Override
    @Nullable
    public File store(@NonNull ScanResults results, @Nullable List<File> images) {

        try {

            File scansDirectory = directory();

            // The mkdirs result is ignored; if the directory cannot be created, the later writes
            // throw and the method returns null through the outer catch.
            scansDirectory.mkdirs();

            // convert the results to string
            String json = null;

            if (SerializationUtils.gson instanceof Gson) {
                json = GsonInstrumentation.toJson(SerializationUtils.gson, results);
            } else {
                json = SerializationUtils.gson.toJson(results);
            }

            // Nothing is written to disk when serialization yields nothing.
            if (StringUtils.isNullOrEmpty(json)) {
                return null;
            }

            // create receipt directory
            File receiptDirectory = new File(scansDirectory.getAbsolutePath(), File.separator + results.blinkReceiptId());

            // delete if exists
            if (receiptDirectory.exists()) {
                // Removing an existing directory for the same receipt id first means a rescan
                // replaces everything, so images from an earlier store cannot linger next to the
                // new results.
                IOUtils.deleteContentsWithDirectory(receiptDirectory);
            }

            // create if not exists
            receiptDirectory.mkdirs();
            File creationTimeFile = new File(receiptDirectory.getAbsolutePath(), CREATION_TIME_FILE_NAME);
            // The milliseconds value written here is what deletePastDaysToStore parses back with
            // Long.parseLong.
            IOUtils.atomicWrite(creationTimeFile, String.valueOf(DateUtils.nowInMilliseconds()).getBytes(StandardCharsets.UTF_8));
            // write json file
            File jsonFile = new File(receiptDirectory.getAbsolutePath(), SCAN_RESULTS_FILE_NAME);
            IOUtils.atomicWrite(jsonFile, json.getBytes(StandardCharsets.UTF_8));

            if (images != null && !CollectionUtils.isNullOrEmpty(images)) {

                // create images directory
                File imagesDirectory = new File(receiptDirectory.getAbsolutePath(), File.separator + "images");

                // create if not exist
                imagesDirectory.mkdirs();

                // copy the images into the receipt's images directory
                for (int i = 0; i < images.size(); i++) {
                    File imageFile = images.get(i);
                    if (imageFile == null) {
                        continue;
                    }
                    if (!imageFile.exists()) {
                        continue;
                    }
                    // The target name is built from the source file and its list index i; null or
                    // missing entries are skipped but still use up an index.
                    IOUtils.copy(imageFile, new File(imagesDirectory.getAbsolutePath(), IOUtils.appendIndexToFileName(imageFile, i)));
                }
            }

            // The receipt directory lets the caller locate the stored files; any exception on the
            // way yields null instead.
            return receiptDirectory;

        } catch (final Exception e) {
            Timberland.e(e);
        }

        return null;
    }

    @Override
    public boolean daysToStore(int days) {
        // commit writes synchronously and reports whether the value was saved, which becomes this
        // method's result.
        return preferences.edit().putInt(DAYS_TO_STORE, days).commit();
    }
}

/*
 * Writes one OfflineDataEntity on a background thread to the file
 * offlineDirPath/category/entityKey/entityVersion; the directory must already exist.
 * DataOutputStream.writeUTF stores the entity's toString with a two-byte length prefix, so text
 * whose encoding exceeds 65535 bytes throws an IOException and counts as a failure. Afterwards,
 * onPostExecute tells each callback still reachable, on the main thread, whether the write
 * succeeded.
 */
package com.melmetro.app.offline;

import android.os.AsyncTask;

import com.melmetro.app.fetchers.api.SKAPI;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;

public class WriteOfflineDataEntityToDiskTask extends AsyncTask<Object, Void, Boolean> {
    private String offlineDirPath;
    private OfflineDataEntity offlineDataEntity;
    /**
     * Weak references keep a pending write from holding its listeners; those already collected are
     * skipped.
     */
    private ArrayList<WeakReference<IWriteOfflineDataEntityCallback>> callbackRefs;

    public WriteOfflineDataEntityToDiskTask(String offlineDirPath, OfflineDataEntity offlineDataEntity,
                                            ArrayList<IWriteOfflineDataEntityCallback> callbacks) {
        this.offlineDirPath = offlineDirPath;
        this.offlineDataEntity = offlineDataEntity;
        this.callbackRefs = new ArrayList<WeakReference<IWriteOfflineDataEntityCallback>>();
        for (IWriteOfflineDataEntityCallback callback : callbacks) {
            callbackRefs.add(new WeakReference<IWriteOfflineDataEntityCallback>(callback));
        }
    }

    @Override
    protected Boolean doInBackground(Object... arg0) {
        String offlineFilePath = offlineDirPath + File.separator + offlineDataEntity.dataCategory + File.separator
                + offlineDataEntity.entityKey + File.separator + offlineDataEntity.entityVersion;
        File offlineFile = new File(offlineFilePath);
        DataOutputStream out = null;
        // Stays false unless both the write and the flush completed; a missing directory or any
        // IOException leaves it false.
        boolean writeFinished = false;
        try {
            out = new DataOutputStream(new FileOutputStream(offlineFile));
            out.writeUTF(offlineDataEntity.toString());
            out.flush();
            writeFinished = true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // The stream is closed in every case. Errors from close are ignored and do not change
            // the result.
            if (out != null) {
                try { out.close(); } catch (IOException e2) {}
            }
        }

        return writeFinished;
    }

    @Override
    protected void onPostExecute(Boolean writeSucceeded) {
        for (WeakReference<IWriteOfflineDataEntityCallback> callbackRef : callbackRefs) {
            IWriteOfflineDataEntityCallback callback = callbackRef.get();
            // Listeners already collected are skipped.
            if (callback == null) {
                continue;
            }
            // Every remaining listener gets the same outcome, in the order it was added.
            if (writeSucceeded) {
                callback.onOfflineDataEntityWriteSucceeded(offlineDataEntity);
            } else {
                callback.onOfflineDataEntityWriteFailed();
            }
        }
    }
}

/*
 * Loads one cached offline data entity from a file on a background thread and reports the outcome
 * to a set of listeners on the UI thread. doInBackground reads a single length-prefixed UTF
 * string, parses it as JSON and fills a new OfflineDataEntity. Any read or parse failure leaves
 * the result null. onPostExecute then calls each listener that is still reachable, passing either
 * the entity or the entity key and category taken from the file's directory path.
 */
package com.melmetro.app.offline;

import android.os.AsyncTask;

import com.melmetro.app.fetchers.api.SKAPI;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;

public class ReadOfflineDataEntityFromDiskTask extends AsyncTask<Object, Void, OfflineDataEntity> {
    private File file;
    /**
     * Weak references let a pending read finish without keeping its listeners reachable; listeners
     * already collected are skipped in onPostExecute.
     */
    private ArrayList<WeakReference<IReadOfflineDataEntityFromDiskCallback>> callbackRefs;
    
    public ReadOfflineDataEntityFromDiskTask(File file,
                                             ArrayList<IReadOfflineDataEntityFromDiskCallback> callbacks) {
        this.file = file;
        this.callbackRefs = new ArrayList<WeakReference<IReadOfflineDataEntityFromDiskCallback>>();
        for (IReadOfflineDataEntityFromDiskCallback callback : callbacks) {
            callbackRefs.add(new WeakReference<IReadOfflineDataEntityFromDiskCallback>(callback));
        }
    }

    @Override
    protected OfflineDataEntity doInBackground(Object... params) {
        DataInputStream in = null;
        // Stays null unless reading, parsing and populating all succeed, so a null result always
        // means failure.
        OfflineDataEntity entity = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // readUTF expects the DataOutputStream.writeUTF format: a two-byte length followed by
            // modified UTF-8, so the whole JSON text is limited to 65535 encoded bytes.
            JSONObject offlineDataEntityJSON = new JSONObject(in.readUTF());
            entity = new OfflineDataEntity();
            entity.populateUsingJSONObject(offlineDataEntityJSON);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
        }
        return entity;
    }
    
    @Override
    protected void onPostExecute(OfflineDataEntity offlineDataEntity) {
        // Runs on the UI thread, so listeners may touch views directly.
        for (WeakReference<IReadOfflineDataEntityFromDiskCallback> callbackRef : callbackRefs) {
            IReadOfflineDataEntityFromDiskCallback callback = callbackRef.get();
            if (callback != null) {
                if (offlineDataEntity != null) {
                    callback.onOfflineDataEntityReadFromDisk(offlineDataEntity);
                } else {
                    // The file is expected to sit at category/entityKey/file; for example, a file
                    // at .../A/B/x reports key B and category A.
                    String entityKey = file.getParentFile().getName();
                    String category = file.getParentFile().getParentFile().getName();
                    callback.onOfflineDataEntityReadFailed(entityKey, category);                    
                }
            }
        }
   
    }

}

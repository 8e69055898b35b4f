package com.melmetro.app.offline;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;

/**
 * This interface is the callback used by a {@link WriteOfflineDataEntityToDiskTask} (or classes that use {@link WriteOfflineDataEntityToDiskTask})
 * to provide an asynchronous callback when writing offline data.
 */
public interface IWriteOfflineDataEntityCallback {
    /**
     * Called on the main thread from onPostExecute with the entity that was written.
     */
    public void onOfflineDataEntityWriteSucceeded(OfflineDataEntity entity);
    /**
     * Called when the file could not be opened or written; no cause is given.
     */
    public void onOfflineDataEntityWriteFailed();
}

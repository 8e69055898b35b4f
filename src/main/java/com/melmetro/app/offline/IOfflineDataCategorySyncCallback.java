package com.melmetro.app.offline;

/*
 * Callback interface to be notified when the offline data category is synced.
 */
public interface IOfflineDataCategorySyncCallback {

    /**
     * syncResult reports the outcome of a completed sync. onSyncFailed covers a sync that did not
     * finish.
     */
    public void onSyncFinished(int offlineDataCategory, boolean syncResult);
    public void onSyncFailed(int offlineDataCategory);
}

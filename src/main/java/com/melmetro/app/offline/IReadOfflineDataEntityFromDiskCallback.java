package com.melmetro.app.offline;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;

/*
 * Interface to be implemented by the clients interested in reading an offline data entity from disk store based on its key and version
 */
public interface IReadOfflineDataEntityFromDiskCallback {

    /**
     * Success returns the entity. Failure gives back only the key and version that were asked for.
     */
    public void onOfflineDataEntityReadFromDisk(OfflineDataEntity offlineEntity);
    public void onOfflineDataEntityReadFailed(String entityKey, String entityVersion);
}

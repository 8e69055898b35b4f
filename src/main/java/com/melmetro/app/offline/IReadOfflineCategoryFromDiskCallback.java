package com.melmetro.app.offline;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;

/*
 * Interface to be implemented by clients interested in getting a list of offline data entities of a specific offline data category from disk.
 */
public interface IReadOfflineCategoryFromDiskCallback {

    /**
     * Delivers every stored entity of the given category, read from disk.
     */
    public void onCategoryReadFromDisk(int offlineDataCategory, ArrayList<OfflineDataEntity> offlineEntityList);
}

package app.offline;

import com.melmetro.app.fetchers.api.skapi.OfflineDataEntity;
import com.melmetro.app.offline.IReadOfflineCategoryFromDiskCallback;

import java.util.ArrayList;

/**
 * Told about the offline data of a category (OfflineDataStore's categories): when its entities
 * have been loaded, when it was updated, and when it was reset. Each callback does nothing unless
 * the listener overrides it.
 */
public interface OfflineDataListener extends IReadOfflineCategoryFromDiskCallback {
    /** OfflineDataStore's read of a whole category arrives as onOfflineDataLoaded. */
    @Override
    default void onCategoryReadFromDisk(int offlineDataCategory, ArrayList<OfflineDataEntity> offlineEntityList) {
        onOfflineDataLoaded(offlineDataCategory, offlineEntityList);
    }

    default void onOfflineDataLoaded(int category, ArrayList<OfflineDataEntity> entities) {
    }

    default void onDataUpdated(int category, boolean dataUpdated) {
    }

    default void onDataCategoryReset(int category) {
    }
}

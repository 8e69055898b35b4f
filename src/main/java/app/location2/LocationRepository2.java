package app.location2;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.GetLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetLocationsResponse;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.api.FetchResultListener;
import network.ApiResponse2;

/**
 * Process-wide cache of location info keyed by location id. Results arrive as NotificationCenter
 * events.
 */
@Singleton
public class LocationRepository2 implements FetchResultListener {
    public static final String EVENT_LOCATIONS_UPDATED = "EventLocationsUpdated";
    public static final String EVENT_LOCATIONS_FAILED = "EventLocationsFailed";

    public void cacheLocations(List<BasicLocationInfoV2> locations) {
        if (locations == null || locations.isEmpty()) {
            return;
        }
        for (BasicLocationInfoV2 location : locations) {
            // A later entry with the same id replaces the cached one.
            locationCache.put(location.locationId, location);
        }
    }

    public BasicLocationInfoV2 getLocation(String locationId) {

        if (locationCache.containsKey(locationId)) {
            return locationCache.get(locationId);
        } else {
            fetchLocations(new ArrayList<>(Collections.singletonList(locationId)));
            // Callers must wait for EVENT_LOCATIONS_UPDATED and then query again.
            return null;       //will notify once info available from server
        }
    }

    /**
     * Returns a list of locations corresponding to the ids provided
     * Returned list order may be different from the order of ids provided
     *
     * If location names are available locally, the cached values are returned. For names that
     * aren't available locally, it will fetch from server and return null until fetching is complete.
     * Names will be available in the next list update event. see #EVENT_LOCATIONS_UPDATED.
     * Ids the server has answered without are left out of the list and not fetched again.
     */
    @SuppressWarnings("WeakerAccess")
    public List<BasicLocationInfoV2> getLocations(List<String> locationIds)
    {
        List<String> missingLocations = new ArrayList<>();
        List<BasicLocationInfoV2> cachedLocations = new ArrayList<>();

        for (String locationId: locationIds) {
            if (locationCache.containsKey(locationId)) {
                cachedLocations.add(locationCache.get(locationId));
            } else if (!unknownLocationIds.contains(locationId)) {
                missingLocations.add(locationId);
            }
        }

        // When any id is missing, only the missing ids are fetched and null is returned, even if
        // some were cached. An empty id list returns an empty list.
        if (missingLocations.size() > 0) {
            fetchLocations(missingLocations);
            return null;
        }
        return cachedLocations;
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 apiResponse) {
        // The pending request is cleared first, so later calls can fetch again whatever the
        // outcome.
        pendingRequest = null;
        if (apiResponse.success && apiResponse.data != null) {
            final GetLocationsResponse response = (GetLocationsResponse)apiResponse.data;
            cacheLocations(response.locations);
            for (String locationId : ((GetLocationsRequest) request).locationIds) {
                if (!locationCache.containsKey(locationId)) {
                    unknownLocationIds.add(locationId);
                }
            }
            notificationCenter.postNotification(EVENT_LOCATIONS_UPDATED);
        } else {
            notificationCenter.postNotification(EVENT_LOCATIONS_FAILED);
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 apiResponse) {
    }

    @SuppressWarnings("WeakerAccess")
    @Inject
    public LocationRepository2(NotificationCenter notificationCenter)
    {
        this.notificationCenter = notificationCenter;
    }

    public final void fetchLocations(List<String> locationIds) {
        // Only one request runs at a time. Ids asked for while a fetch is pending are dropped here
        // and have to be asked for again after the update event.
        if (pendingRequest != null) {
            return;
        }

        GetLocationsRequest request = new GetLocationsRequest();
        pendingRequest = request;
        request.locationIds = locationIds;

        SKAPIRetrofit.getLocations(request, this);
    }

    public GetLocationsRequest pendingRequest;
    public HashMap<String, BasicLocationInfoV2> locationCache = new HashMap<>();
    // Ids a successful response came back without; they are neither fetched again nor listed.
    public HashSet<String> unknownLocationIds = new HashSet<>();
    public NotificationCenter notificationCenter;
}

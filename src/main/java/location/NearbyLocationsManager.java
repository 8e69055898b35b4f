/*
 * Keeps a list of nearby chain store locations, sorted with LocationComparator, and answers chain
 * lookups from it. The list comes either from locations supplied by the caller or from a
 * GetNearbyChainLocationsRequest for the centre of the grid bucket that holds the user's position.
 * Every lookup that finds no list yet starts a load and returns null, so answers only come on a
 * later call. Fetch results are announced through the notification center as an updated or failed
 * event. The answered bucket centre is kept so that no new request is sent while the user stays in
 * that bucket.
 */
package location;

import android.location.Location;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.GetNearbyChainLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyChainLocationsResponse;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.utilities.GeoUtilities;

import app.api.FetchResultListener;
import network.ApiResponse2;
import app.sdk.SdkHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearbyLocationsManager implements FetchResultListener {
    /**
     * Event names posted after a fetch succeeds or fails.
     */
    public static final String nearbyUpdatedEvent = "NearbyLocationsUpdated";
    public static final String nearbyFailedEvent = "NearbyLocationsFailed";
    public List<BasicLocationInfoV2> nearbyLocations;
    public NotificationCenter notificationCenter;
    /**
     * Passed to LocationComparator when sorting, and used to measure distances for labels.
     */
    public DistanceCalculator locationNotifier;
    public GetNearbyChainLocationsRequest pendingRequest;
    /**
     * Bucket centre of the last answered request. It is null before any answer and after a
     * failure, which makes isCurrentLocationNearby false.
     */
    public Double lastLatitude;
    public Double lastLongitude;
    /**
     * Bucket edge length in meters; a negative value selects the built-in default.
     */
    public int bucketSizeMeters;

    public NearbyLocationsManager(DistanceCalculator locationNotifier, NotificationCenter notificationCenter) {
        this.locationNotifier = locationNotifier;
        this.notificationCenter = notificationCenter;
        if(AppConfig.getInstance() != null && AppConfig.getInstance().taxonomyKeywordRelatedOffersBucketSizeMeters != null) {
            this.bucketSizeMeters = AppConfig.getInstance().taxonomyKeywordRelatedOffersBucketSizeMeters.intValue();
        } else {
            // Integer.MIN_VALUE is negative, so the later >= 0 checks fall back to the default
            // bucket size.
            this.bucketSizeMeters = -2147483648;
        }

    }

    @Override
    public void onResponse(IAPIObject iapiObject, ApiResponse2 dataResponse) {
        GetNearbyChainLocationsRequest request = (GetNearbyChainLocationsRequest)iapiObject;
        // Replies are matched by bucket centre rather than by object, so any reply whose centre
        // equals the pending request's is accepted.
        if (this.pendingRequest.latitude.equals(request.latitude) && this.pendingRequest.longitude.equals(request.longitude)) {
            this.pendingRequest = null;
            if (dataResponse.success) {
                GetNearbyChainLocationsResponse response = (GetNearbyChainLocationsResponse)dataResponse.data;
                if (response != null) {
                    this.lastLatitude = request.latitude;
                    this.lastLongitude = request.longitude;
                    // The response's own list is stored and then sorted in place.
                    this.nearbyLocations = response.locations;
                    Collections.sort(this.nearbyLocations, new LocationComparator(this.locationNotifier));
                    this.notificationCenter.postNotification(nearbyUpdatedEvent);
                    return;
                }
            }

            // A failed or empty reply clears the last centre, so the next load sends a new
            // request.
            this.lastLatitude = null;
            this.lastLongitude = null;
            this.notificationCenter.postNotification(nearbyFailedEvent);
        }

    }

    @Override
    public void onFailure(IAPIObject iapiObject, ApiResponse2 dataResponse) {
    }

    /**
     * A non-empty list is copied and sorted with no request, and the last centre is left as it
     * was. For a null or empty list, it fetches only if the user has moved out of the last
     * answered bucket.
     */
    public void loadNearbyLocations(ArrayList<BasicLocationInfoV2> locations) {
        if (locations != null && locations.size() > 0) {
            this.nearbyLocations = new ArrayList(locations);
            Collections.sort(this.nearbyLocations, new LocationComparator(this.locationNotifier));
        } else if (!this.isCurrentLocationNearby()) {

            Location location = null;
            if (SdkHolder.getClient() != null) {
                location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
            }
            if (location == null) {
                this.notificationCenter.postNotification(nearbyFailedEvent);
            } else {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double bucketSize;
                if (this.bucketSizeMeters >= 0) {
                    bucketSize = (double)this.bucketSizeMeters;
                } else {
                    bucketSize = 8046.72D;
                }

                // Snaps the position to its bucket's centre so that nearby positions share one
                // request; index 0 is used as latitude and index 1 as longitude.
                double[] bucketCenter = GeoUtilities.getBucketCenter(latitude, longitude, bucketSize);
                if (this.pendingRequest != null) {
                    // The same bucket is already being requested
                    if (this.pendingRequest.latitude.doubleValue() == bucketCenter[0] && this.pendingRequest.longitude.doubleValue() == bucketCenter[1]) {
                        return;
                    }

                    // A request for a different bucket replaces the old one, whose calls are
                    // cancelled first.
                    RetrofitUtils.cancelCallsFor(this.pendingRequest);
                    this.pendingRequest = null;
                }

                this.pendingRequest = new GetNearbyChainLocationsRequest();
                this.pendingRequest.latitude = bucketCenter[0];
                this.pendingRequest.longitude = bucketCenter[1];
                SKAPIRetrofit.getNearbyChainLocations(pendingRequest, this);
            }
        }

    }

    /**
     * Scans the list in sorted order and returns the first match; with no list yet, it starts a
     * load and returns null.
     */
    public BasicLocationInfoV2 findLocation(String chainId, String locationId) {
        if (this.nearbyLocations == null) {
            this.loadNearbyLocations(null);
            return null;
        } else {
            for(int i = 0; i < this.nearbyLocations.size(); i++) {
                String chain = this.nearbyLocations.get(i).chainId;
                String location = this.nearbyLocations.get(i).locationId;
                // Matches on the chain, and on the location id when one is given, so a null location
                // id returns the chain's nearest location and a given one only that exact location.
                if (chain.equals(chainId) && (locationId == null || location.equals(locationId))) {
                    return this.nearbyLocations.get(i);
                }
            }

            return null;
        }
    }

    /**
     * Uses the chain's first listed location. With no current position, distanceToStore yields
     * Float.MAX_VALUE, which is what gets formatted for the account.
     */
    public String getDistanceLabel(String chainId, UserAccount userAccount) {
        if (this.nearbyLocations == null) {
            this.loadNearbyLocations(null);
            return null;
        } else {
            for(int i = 0; i < this.nearbyLocations.size(); i++) {
                if (this.nearbyLocations.get(i).chainId.equals(chainId)) {
                    float distance = this.locationNotifier.distanceToStore(this.nearbyLocations.get(i).latitude,
                            this.nearbyLocations.get(i).longitude);
                    return NumberFormatter.formatDistance(distance, userAccount);
                }
            }

            return null;
        }
    }

    public String findFirstMatchingChain(ArrayList<String> chainIds) {
        // A single id is returned without consulting the list. Otherwise the result is the first
        // id, in list order, that has a nearby location.
        if (chainIds.size() == 1) {
            return chainIds.get(0);
        } else if (this.nearbyLocations == null) {
            this.loadNearbyLocations(null);
            return null;
        } else {
            for (BasicLocationInfoV2 location : nearbyLocations) {
                if (chainIds.contains(location.chainId)) {
                    return location.chainId;
                }
            }

            return null;
        }
    }

    /**
     * Returns the location id of the chain's first listed location, or null when no location
     * matches.
     */
    public String getLocationIdForChain(String chainId) {
        if (this.nearbyLocations == null) {
            this.loadNearbyLocations(null);
            return null;
        } else {
            for(int i = 0; i < this.nearbyLocations.size(); i++) {
                if (this.nearbyLocations.get(i).chainId.equals(chainId)) {
                    return this.nearbyLocations.get(i).locationId;
                }
            }

            return null;
        }
    }

    /**
     * True only when a list and a last answered centre exist and the current position snaps to
     * exactly that centre. The equality check is exact, so it relies on getBucketCenter returning
     * identical values for the same bucket.
     */
    public boolean isCurrentLocationNearby() {
        boolean retVal = false;
        if (this.nearbyLocations != null && this.lastLatitude != null && this.lastLongitude != null) {
            Location location = null;
            if(SdkHolder.getClient() != null) {
                location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
            }
            if (location == null) {
                return retVal;
            } else {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                double bucketSize;
                if (this.bucketSizeMeters >= 0) {
                    bucketSize = (double)this.bucketSizeMeters;
                } else {
                    bucketSize = 8046.72D;
                }

                double[] bucketCenter = GeoUtilities.getBucketCenter(latitude, longitude, bucketSize);
                if (bucketCenter[0] == this.lastLatitude && bucketCenter[1] == this.lastLongitude) {
                    retVal = true;
                }

                return retVal;
            }
        } else {
            return retVal;
        }
    }
}

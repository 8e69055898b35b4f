package location;

import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

import java.util.Comparator;

/**
 * Sorts locations by their distance from the user, nearest first; a location whose distance is
 * unknown sorts as farthest.
 */
public class LocationComparator implements Comparator<BasicLocationInfoV2> {

    private final DistanceCalculator distanceCalculator;

    public LocationComparator(DistanceCalculator distanceCalculator) {
        this.distanceCalculator = distanceCalculator;
    }

    @Override
    public int compare(BasicLocationInfoV2 lhs, BasicLocationInfoV2 rhs) {
        return Float.compare(distanceOf(lhs), distanceOf(rhs));
    }

    private float distanceOf(BasicLocationInfoV2 location) {
        if (location == null || location.latitude == null || location.longitude == null) {
            return Float.MAX_VALUE;
        }
        return distanceCalculator.distanceToStore(location.latitude, location.longitude);
    }
}

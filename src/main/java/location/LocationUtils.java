package location;

import android.location.Location;

import java.util.Locale;

/**
 * Formats a device location for the X-Geo-Location request header.
 */
public final class LocationUtils {
    public static final String HEADER_NAME = "X-Geo-Location";

    private LocationUtils() {
    }

    /**
     * Supplies the location to send, or null when there is none to send.
     */
    public interface LocationProvider {
        Location getLocation();
    }

    /**
     * "latitude,longitude;accuracy", in degrees and metres, with a dot as decimal separator.
     */
    public static String toHeaderValue(Location location) {
        return String.format(Locale.US, "%.6f,%.6f;%.1f",
                location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    public static String getHeaderValue(Location location) {
        return toHeaderValue(location);
    }
}

package com.melmetro.utilities;

import android.location.Location;

import java.util.Locale;

/**
 * Contains utility functions related to geographic/geo-spatial functionality and calculations.
 */
public final class GeoUtilities {

    /**
     * Enumeration of spatial relationships indicating different ways two circles can appear on a map.
     * The enumeration contains circle A and B but these can be decided to be any two circles as long
     * as one is named A and one is named B.
     */
    public enum CircleRelationship {
        // The circles do not touch.
        NoOverlap,

        // The circles partly overlap, neither contains the other.
        Overlap,

        // Circle A entirely contains circle B.
        AContainsB,

        // Circle B entirely contains circle A.
        BContainsA,

        // Both circles have the same center and radius.
        Equal,
    }

    // Five miles, in meters.
    public static final double FIVE_MILES_IN_METERS = 8046.720;

    /**
     * Mean earth radius in meters used by the haversine formula; distances scale linearly with it,
     * so changing it shifts every distance and every circle comparison built on them.
     */
    public static final double EARTH_RADIUS_METERS = 6371010.0;

    /**
     * @param degrees
     * @return the equivalent of the specified angle, given in degrees, in radians.
     */
    public static double toRadians(double degrees) {
        // Relies on DEGREES_TO_RADIANS, which is declared lower in the class; static final double
        // constants with constant initializers are inlined, so the order of declaration does not
        // matter here.
        return degrees * DEGREES_TO_RADIANS;
    }

    /**
     * @param radians
     * @return the equivalent of the specified angle, given in radians, in degrees.
     */
    public static double toDegrees(double radians) {
        return radians * RADIANS_TO_DEGREES;
    }

    /**
     * Calculates the spherical law of haversines distance between two latitudes and longitudes.
     * 
     * @param latitude1 in degrees.
     * @param longitude1 in degrees.
     * @param latitude2 in degrees.
     * @param longitude2 in degrees.
     * @return the distance between the points, in meters.
     */
    public static double distanceInMeters(double latitude1, double longitude1, double latitude2, double longitude2) {
        // Deltas are taken in degrees and then converted, so no longitude wrap is applied: points
        // at 179 and -179 give a delta of -358 degrees, which the squared sine still handles
        // correctly.
        double deltaLatitudeRadians = toRadians((latitude2 - latitude1));
        double deltaLongitudeRadians = toRadians((longitude2 - longitude1));

        // haversineA is the squared half chord length and stays within [0, 1] for valid input;
        // rounding can push it slightly past 1, and then the sqrt(1 - a) below becomes NaN.
        double haversineA =
                Math.sin(deltaLatitudeRadians / 2) * Math.sin(deltaLatitudeRadians / 2) + Math.cos(toRadians(latitude1))
                        * Math.cos(toRadians(latitude2)) * Math.sin(deltaLongitudeRadians / 2)
                        * Math.sin(deltaLongitudeRadians / 2);

        // atan2 keeps the angle stable for both tiny and near-antipodal distances, where asin
        // would lose precision. Example: a quarter of a great circle gives a = 0.5 and c = pi/2.
        double haversineC = 2 * Math.atan2(Math.sqrt(haversineA), Math.sqrt(1 - haversineA));

        // Example: one degree of latitude gives about 6371010 * 0.017453, which is about 111195
        // meters.
        return EARTH_RADIUS_METERS * haversineC;
    }

    /**
     * Determines how circle A (center latitude1/longitude1, radius1 in meters) relates to
     * circle B (center latitude2/longitude2, radius2 in meters).
     */
    public static CircleRelationship circleRelationship(
            double latitude1,
            double longitude1,
            double radius1,
            double latitude2,
            double longitude2,
            double radius2) {

        // Exact floating point equality only; coordinates that differ by rounding fall through to
        // the distance checks, and such circles report AContainsB because radius1 >= radius2.
        if (latitude1 == latitude2 && longitude1 == longitude2 && radius1 == radius2) {
            return CircleRelationship.Equal;
        }

        double distance = distanceInMeters(latitude1, longitude1, latitude2, longitude2);

        // Strictly greater, so circles that touch at exactly one point count as Overlap, not
        // NoOverlap.
        if (distance > radius1 + radius2) {
            return CircleRelationship.NoOverlap;
        }

        // Containment includes internal tangency. When the centers match but the radii differ, the
        // distance is 0 and the larger circle contains the smaller one.
        if (distance <= Math.abs(radius1 - radius2)) {
            // Equal radii can only reach this branch with a distance of 0 and different
            // coordinates, and then A is reported as containing B.
            if (radius1 >= radius2) {
                return CircleRelationship.AContainsB;
            }
            return CircleRelationship.BContainsA;

        }

        return CircleRelationship.Overlap;
    }

    /**
     * Snaps the given location to the center of its bucket of the given size, so that nearby locations
     * are grouped together into the same approximate location.
     *
     * @param location the location to snap to the given bucket size. Must not be {@code null}
     * @param bucketSizeInMeters the size of the snap bucket in meters. Must be greater than 0. The basis of the buckets is defined by
     *        {@link #DEGREES_PER_METER_LATITUDE}
     */
    public static void snapLocationToBucket(
            Location location,
            double bucketSizeInMeters) {
        // Checked here rather than left to getLatitude so that the caller gets an
        // IllegalArgumentException instead of a NullPointerException.
        if (location == null) {
            throw new IllegalArgumentException("'location' cannot be null");
        }

        // Snap it to the approximate meter center point within the buckets
        double[] bucketCenter = getBucketCenter(location.getLatitude(), location.getLongitude(), bucketSizeInMeters);
        // Changes the caller's Location in place; any other fields such as accuracy or time are
        // left as they are.
        location.setLatitude(bucketCenter[0]);
        location.setLongitude(bucketCenter[1]);
    }

    /**
     *
     * @param latitude the latitude value of the location to snap (range: [-90, 90])
     * @param longitude value of the location to snap (range: [-180, 180])
     * @param bucketSizeInMeters the size of the snap bucket in meters. Must be greater than 0. The basis of the buckets is defined by
     *        {@link #DEGREES_PER_METER_LATITUDE}
     * @return the latitude/longitude value of the center of the bucket, based on the specified latitude, longitude, and bucket size
     */
    public static double[] getBucketCenter(
            double latitude,
            double longitude,
            double bucketSizeInMeters) {
        // Range checks are inclusive. A NaN input fails every comparison and so gets past all
        // three checks.
        if (latitude < -90.0 || latitude > 90.0) {
            throw new IllegalArgumentException(String.format(Locale.US, "Illegal latitude value [%1$f]", latitude));
        }
        if (longitude < -180.0 || longitude > 180.0) {
            throw new IllegalArgumentException(String.format(Locale.US, "Illegal longitude value [%1$f]", longitude));
        }
        // A zero bucket size would divide by zero below, and a negative one would flip the bucket
        // direction.
        if (bucketSizeInMeters <= 0) {
            throw new IllegalArgumentException(String.format(Locale.US, "Illegal bucketSizeInMeters value [%1$f]", bucketSizeInMeters));
        }

        // Latitude degrees spanned by one bucket
        double latitudeDegreesPerBucket = bucketSizeInMeters * DEGREES_PER_METER_LATITUDE;
        // Snap the latitude down to its bucket; the longitude span of a bucket widens with that latitude
        double latitudeBucket = (int) ((latitude + 90.0) / latitudeDegreesPerBucket) * latitudeDegreesPerBucket - 90.0;
        // Dividing by the cosine keeps buckets about bucketSizeInMeters wide on the ground. At
        // latitude -90 the cosine is near 0, so the width becomes very large.
        double longitudeDegreesPerBucket =
                latitudeDegreesPerBucket / Math.cos(DEGREES_TO_RADIANS * latitudeBucket);
        // The int cast truncates toward zero, and the offset shifts make the values non-negative,
        // so truncating is the same as taking the floor. Example: a 1000 m bucket is about
        // 0.008993 degrees of latitude.
        double longitudeBucket = (int) ((longitude + 180.0) / longitudeDegreesPerBucket) * longitudeDegreesPerBucket - 180.0;

        // Compute the bucket center
        double bucketCenterLatitude = latitudeBucket + latitudeDegreesPerBucket / 2.0;
        // The center can go past 180 or 90 when the last bucket is only partly filled, for example
        // at longitude 180.
        double bucketCenterLongitude = longitudeBucket + longitudeDegreesPerBucket / 2.0;

        // Returned as {latitude, longitude}; snapLocationToBucket reads the two values in that
        // order.
        return new double[] { bucketCenterLatitude, bucketCenterLongitude };
    }

    // Miscellaneous constants
    public static final double RADIANS_TO_DEGREES = (180.0 / Math.PI);
    /**
     * Conversion factors. Multiplying by them is cheaper than calling Math.toRadians or
     * Math.toDegrees repeatedly.
     */
    public static final double DEGREES_TO_RADIANS = (Math.PI / 180.0);

    // The number of degrees latitude in one meter. This is the fixed constant used to determine
    // the latitude portion of the buckets, regardless of where the location is in the world.
    public static final double DEGREES_PER_METER_LATITUDE = 0.00000899321605918730580;

}

/*
 * Callback for locations from LocationManager, which always passes copies.
 */
package com.melmetro.sdk.presence;

import android.location.Location;

public interface LocationUpdateListener {

    public void onLocationUpdated(Location location);

}

/*
 * Callback interface whose single method receives a collection of scanned Beacon objects.
 */
package com.melmetro.sdk.sensor;

import androidx.annotation.NonNull;

import com.melmetro.sdk.scanner.Beacon;

import java.util.Collection;

public interface BleScanListener {
    void onBeaconsScanned(@NonNull final Collection<Beacon> beacons);
}

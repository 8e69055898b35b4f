/*
 * Looks up a sensor implementation by its class; the result may be null.
 */
package com.melmetro.sdk.presence;

import com.melmetro.sdk.sensor.SensorImplementation;

import androidx.annotation.Nullable;

public interface SensorManager {

    public @Nullable SensorImplementation getSensor(Class sensorImplementationClass);
}

package com.melmetro.sdk.presence;

import com.melmetro.sdk.sensor.SensorImplementation;

import annotations.Nullable2;

public interface SensorManager {

    public @Nullable2 SensorImplementation getSensor(Class sensorImplementationClass);
}

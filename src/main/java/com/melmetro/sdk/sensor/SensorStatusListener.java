package com.melmetro.sdk.sensor;

/**
 * This interface defines the callbacks that a listener can implement to receive
 * status reports once is attached to a
 * {@link com.melmetro.sdk.sensor.SensorImplementation}.
 */
public interface SensorStatusListener {

    /**
     * Any error that is encountered by the implementation will be notified through
     * this callback.
     *
     * @param sensorImplementation the {@link com.melmetro.sdk.sensor.SensorImplementation} generating the error.
     * @param error the {@link com.melmetro.sdk.sensor.SensorStatusError} generated.
     */
    void onErrorReceived(SensorImplementation sensorImplementation, SensorStatusError error);

    /**
     * Any status change in the {@link com.melmetro.sdk.sensor.SensorImplementation} will emit a callback
     * through this method.
     *
     * @param status the {@link com.melmetro.sdk.sensor.Status} emitted by the
     *               {@link com.melmetro.sdk.sensor.SensorImplementation}.
     */
    void onStatusChanged(Status status);

}

/*
 * SensorBase subclass whose getLastReading casts the stored reading to ShopBeaconReading, so that
 * base must hold only that type.
 */
package com.melmetro.sdk.sensor;

public class ShopBeaconSensor extends SensorBase {
    ShopBeaconSensor(SensorImplementation sensorImplementation, ReadingListener readingListener, StatusListener statusListener) {
        super(sensorImplementation, readingListener, statusListener);
    }

    @Override
    public ShopBeaconReading getLastReading() {
        return (ShopBeaconReading)super.getLastReading();
    }
}

package com.melmetro.sdk.sensor;

/**
 * This class is used to get the results of a WiFi scan active scan.
 */
public class WiFiSensor extends SensorBase {

    public WiFiSensor(SensorImplementation sensorImplementation,
                      ReadingListener readingListener,
                      StatusListener statusListener) {
        super(sensorImplementation, readingListener, statusListener);
    }

    @Override
    public WiFiScanReading getLastReading() {
        return (WiFiScanReading) super.getLastReading();
    }

}

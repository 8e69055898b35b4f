/*
 * Client-side handle for a sensor that holds its SensorImplementation only through a weak
 * reference, together with the listeners to call. A status field moves from OPEN to CLOSING to
 * CLOSED in close(), which hands this handle to SensorManager and then drops the reference and
 * both listeners. The getters for the last reading and the setters for the listeners throw
 * IllegalStateException unless the status is OPEN. brokerReadingListenerCallback forwards a
 * reading to whatever listener is current.
 */
package com.melmetro.sdk.sensor;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class SensorBase implements Sensor {
    public enum SensorWrapperStatus {OPENING, OPEN, CLOSING, CLOSED}

    /**
     * Weak, so this handle does not keep the implementation reachable; get() may return null at
     * any time.
     */
    private WeakReference<SensorImplementation> sensorImplementationRef;
    private volatile SensorWrapperStatus status = SensorWrapperStatus.OPENING;

    protected ReadingListener readingListener;
    protected StatusListener statusListener;

    public SensorBase(SensorImplementation sensor, ReadingListener readingListener, StatusListener statusListener) {
        this.sensorImplementationRef = new WeakReference<SensorImplementation>(sensor);
        this.readingListener = readingListener;
        this.statusListener = statusListener;

        this.status = SensorWrapperStatus.OPEN;
    }

    public void brokerReadingListenerCallback(SensorBase sensor, Reading reading) {
        // Copied to a local so a concurrent close() that nulls the field cannot cause a null
        // dereference.
        ReadingListener readingListener = this.readingListener;
        if (readingListener != null) {
            readingListener.onRead(sensor, reading);
        }
    }

    @Override
    public void close() {
        this.status = SensorWrapperStatus.CLOSING;

        // SensorManager receives the handle while its reference and listeners are still set.
        SensorManager.getInstance().close(this);

        this.sensorImplementationRef = null;
        this.readingListener = null;
        this.statusListener = null;

        this.status = SensorWrapperStatus.CLOSED;
    }

    @Override
    public Reading getLastReading() {
        if (!SensorWrapperStatus.OPEN.equals(this.status))
            throw new IllegalStateException("sensor is closed");

        // get() is called once into a local; the referent may be collected at any time.
        SensorImplementation sensorImplementation = this.sensorImplementationRef.get();
        if (sensorImplementation != null)
            return sensorImplementation.getLastReading();
        else
            return null;
    }

    public ReadingListener getReadingListener() {
        return this.readingListener;
    }

    public SensorImplementation getSensorImplementation() {
        // The field is read once into a local, since close() sets it to null; after close this
        // returns null instead of throwing.
        Reference<SensorImplementation> sensorImplementationRef = this.sensorImplementationRef;
        if (sensorImplementationRef == null)
            return null;
        else
            return sensorImplementationRef.get();
    }

    public StatusListener getStatusListener() {
        return statusListener;
    }

    @Override
    public void setReadingListener(ReadingListener readingListener) {
        if (!SensorWrapperStatus.OPEN.equals(this.status))
            throw new IllegalStateException("sensor is closed");

        this.readingListener = readingListener;
    }

    @Override
    public void setStatusListener(StatusListener statusListener) {
        if (!SensorWrapperStatus.OPEN.equals(this.status))
            throw new IllegalStateException("sensor is closed");

        this.statusListener = statusListener;
    }
}

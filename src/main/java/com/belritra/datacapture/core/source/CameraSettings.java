package com.belritra.datacapture.core.source;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings a camera is started with: preferred resolution, zoom, focus gesture and free-form
 * properties passed on to the camera by name.
 */
public class CameraSettings {

    private VideoResolution preferredResolution = VideoResolution.AUTO;
    private FocusGestureStrategy focusGestureStrategy = FocusGestureStrategy.NONE;
    private float zoomFactor = 1.0f;
    private final Map<String, Object> properties = new HashMap<>();

    public CameraSettings() {
    }

    /** A copy, so that one settings object can be changed without touching the other. */
    public CameraSettings(CameraSettings other) {
        preferredResolution = other.preferredResolution;
        focusGestureStrategy = other.focusGestureStrategy;
        zoomFactor = other.zoomFactor;
        properties.putAll(other.properties);
    }

    public VideoResolution getPreferredResolution() {
        return preferredResolution;
    }

    public void setPreferredResolution(VideoResolution resolution) {
        preferredResolution = resolution;
    }

    /** The preferred resolution under its older name. */
    public VideoResolution getVideoResolution() {
        return preferredResolution;
    }

    public void setVideoResolution(VideoResolution resolution) {
        preferredResolution = resolution;
    }

    public FocusGestureStrategy getFocusGestureStrategy() {
        return focusGestureStrategy;
    }

    public void setFocusGestureStrategy(FocusGestureStrategy strategy) {
        focusGestureStrategy = strategy;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(float factor) {
        zoomFactor = factor;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}

package com.amplitude.api;

/**
 * Stand-in for the Amplitude analytics SDK's entry point (the SDK is not served by the registries
 * here). Hands out the one shared client.
 */
public class Amplitude {

    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}

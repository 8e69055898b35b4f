package com.melmetro.app.gcm;

/**
 * Constants used for handling GCM messages
 */
public interface GCMConstants {
    // sending the intent to our package
    public static final String INTENT_PACKAGE = "com.melmetro.app.gcm.intent";
    public static final String ACTION_KEY = "com.melmetro.app.gcm.action";
    // the GCM sender id of the app
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String REGISTRATION_ID_KEY = "registration_id";
    public static final String CHANNEL_NAME = "GCMChannel";

    /**
     * Built from SENDER_ID, so both always hold the same single sender id.
     */
    public static final String[] SENDER_IDS = new String[] { SENDER_ID };

    /**
     * Kinds of GCM work a request can carry under ACTION_KEY.
     */
    public enum GCMAction {
        Register,
        Unregister,
        Message
    }
}

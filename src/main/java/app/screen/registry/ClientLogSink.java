package app.screen.registry;

import analytics.EventData;

/**
 * Receives the records that a ScreenLogger logs for its screen or overlay: a screen-view record
 * when one goes out, and the chance to add origin, screen and custom params to every record
 * before it is logged.
 */
public interface ClientLogSink {
    void onScreenViewRecord(EventData record);

    void addOriginParams(EventData record);

    void addScreenParams(EventData record);

    void addCustomParams(EventData record);
}

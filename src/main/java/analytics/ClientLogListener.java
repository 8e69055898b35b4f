package analytics;

/**
 * Receives the client log records (element events) that a screen, overlay or player detects, to be
 * logged for the screen it belongs to.
 */
public interface ClientLogListener {
    void onElementDetected(EventData detectedEvent);
}

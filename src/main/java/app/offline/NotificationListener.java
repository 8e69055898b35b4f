package app.offline;

import java.util.HashMap;

/**
 * Receives the notification center's events by name, with their parameters.
 */
public interface NotificationListener {
    void onNotification(String event, HashMap<String, Object> params);
}

package app.deeplink;

import analytics.EventData;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * LogAction
 *
 * This is the sk://log?record=<json> to log a "record" which is a string of
 * a JSONObject event model.
 */
@Instrumented
public class LogAction extends UrlHandler {

    public static final String LOG_NAME = "log";

    public static final String RECORD_KEY = "record";
    // non-null, immutable
    public EventLogger logger;

    /**
     * Constructor
     *
     * @param logger the object we'll use to log events
     */
    public LogAction(EventLogger logger) {
        super();
        this.logger = logger;
    }

    @Override
    public void execute() {
        String record = this.params.get(RECORD_KEY);
        if (record != null && record.length() > 0) {
            Type stringToObject = new TypeToken<HashMap<String, Object>>() {}.getType();
            HashMap<String, Object> event;
            try {
                event = GsonUtils.gson.fromJson(record, stringToObject);
            } catch (JsonParseException e) {
                return;
            }
            EventData eventData = new EventData (event);
            if (!eventData.values.isEmpty()) {
                this.logger.logEvent(eventData.values);
            }
        }
    }
}

package app.overlay.callbacks;

import com.melmetro.app.fetchers.api.IAPIObject;

import java.util.HashMap;

/**
 * Receives the objects of a fetch: one object, or several keyed by the id they were asked for.
 */
public interface FetchListener {
    void onObject(IAPIObject result);

    void onObjects(HashMap<String, IAPIObject> results);
}

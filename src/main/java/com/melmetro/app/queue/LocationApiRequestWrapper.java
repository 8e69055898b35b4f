/*
 * Queued location API call: the base wrapper plus a presence code and a source number, with
 * presence_code added to the base JSON by toJson and restored by readJson.
 */
package com.melmetro.app.queue;

import com.melmetro.app.awards.AwardsManager;

import network.NetworkRequest2;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationApiRequestWrapper extends ApiObjectWrapper {
    public String presenceCode;
    public int source;

    /** For SKPersistentQueue, which rebuilds a saved item by its class name and then reads it. */
    public LocationApiRequestWrapper() {
    }

    public LocationApiRequestWrapper(String identifier, String presenceCode, int source, NetworkRequest2 request, AwardsManager.RequestType requestType, Long createdTimestamp, Long expirationTimestamp, Long gracePeriodDuration) {
        // Passes the runtime class name so parseWrapper can rebuild this exact type from
        // class_name.
        init(requestType, identifier, request, getClass().getName(), createdTimestamp, expirationTimestamp, gracePeriodDuration);
        this.presenceCode = presenceCode;
        this.source = source;
    }

    @Override
    public void readJson(JSONObject object) throws JSONException {
        super.readJson(object);
        // Base fields are read first; a missing presence_code becomes an empty string.
        presenceCode = object.optString("presence_code");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        if (presenceCode != null) {
            object.put("presence_code", presenceCode);
        }
        return object;
    }
}

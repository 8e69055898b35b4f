/*
 * Queued barcode-scan API call: the base wrapper plus barcode, product family id and coordinates,
 * with barcode added to the base JSON by toJson and restored by readJson.
 */
package com.melmetro.app.queue;

import com.melmetro.app.awards.AwardsManager;

import network.NetworkRequest2;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanApiRequestWrapper extends ApiObjectWrapper {
    public Double latitude;
    public Double longitude;

    public String barcode;
    public String productFamilyId;

    /** For SKPersistentQueue, which rebuilds a saved item by its class name and then reads it. */
    public ScanApiRequestWrapper() {
    }

    public ScanApiRequestWrapper(String identifier, String barcode, String productFamilyId, Double latitude, Double longitude, NetworkRequest2 request, AwardsManager.RequestType requestType, Long createdTimestamp, Long expirationTimestamp, Long gracePeriodDuration) {
        // Records the runtime class name, which parseWrapper later passes to Class.forName to
        // rebuild this type.
        init(requestType, identifier, request, getClass().getName(), createdTimestamp, expirationTimestamp, gracePeriodDuration);
        this.barcode = barcode;
        this.productFamilyId = productFamilyId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void readJson(JSONObject object) throws JSONException {
        super.readJson(object);
        // Base fields are read first, then the barcode; a missing key yields an empty string, not
        // null.
        barcode = object.optString("barcode");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        if(barcode != null) {
            object.put("barcode", barcode);
        }
        return object;
    }
}

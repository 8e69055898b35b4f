/*
 * Describes a downloadable location list file by URL, numeric type, name and version, filled from
 * JSON by Gson. fromJson returns null on any failure, and cloneObject rebuilds the object from its
 * own text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class FullLocationListFile
    extends IAPIObject
    implements PostProcessable {
    public String url;
    public Integer type;
    public String name;
    public Integer version;

    public static FullLocationListFile fromJson(final String json, final boolean isSystemResponse) {
        FullLocationListFile apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, FullLocationListFile.class);
            if (isSystemResponse) {
                apiObject.postProcess();
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so callers learn of a failure only through
            // the null return and must check for it rather than catch anything.
            e.printStackTrace();
            apiObject = null;
        }
        return apiObject;
    }

    @Override
    public void postProcess() {
    }

    /**
     * The copy is built from text, so it is a fresh object, and isSystemObject alone decides
     * whether postProcess runs on it.
     */
    @Override
    public FullLocationListFile cloneObject(final boolean isSystemObject) {
        return FullLocationListFile.fromJson(this.toString(), isSystemObject);
    }
}

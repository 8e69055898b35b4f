/*
 * Maps a JSON object holding a lookbook id and a cache key with its version onto public fields.
 * fromJson parses it with the shared Gson instance, and cloneObject makes a separate copy by
 * feeding toString() back through fromJson. postProcess is empty, so both methods give the same
 * result whether the flag is true or false.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * LookbookItem
 * cacheId: (string) Key for this item.
 * cacheVersion: (string) Version identifier for this item.
 * lookbookId: (string) Lookbook object id
 */
@Instrumented
public class LookbookItem extends IAPIObject implements PostProcessable {

    public String cacheId;
    public String cacheVersion;
    public String lookbookId;

    @Override
    public void postProcess() {
    }

    public static LookbookItem fromJson(String str, boolean postProcess) {
        LookbookItem obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, LookbookItem.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            // Any exception, such as malformed JSON, is printed and swallowed, so callers must
            // check for null.
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public LookbookItem cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}

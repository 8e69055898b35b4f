package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
    @summary
        melmetro components used for creating UI dynamically within an application. The purpose of having dynamic UI is that we can easily update the layout depending on melmetro user testing needs without requiring an update through the handset application provider (google play/app store). It's in alpha as we add more control elements (such as background images, probably). Some perks include auto layout, a full basket of minimal controls, full control of locations of elements relative their parent container.
*/
@Instrumented
public class ViewGroup extends IAPIObject implements PostProcessable {

    /**
     * Child views are deserialized in the order given in the JSON.
     */
    public List<View> views;

    public ViewGroup() {
    }

    /**
     * Any exception during parsing or post-processing is printed and turns into a null result.
     */
    public static ViewGroup fromJson(String jsonString, boolean postProcess) {
        ViewGroup result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, ViewGroup.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Does not walk the child views; each View's own post-processing runs only if called
     * separately.
     */
    public void postProcess() {
    }

    /**
     * Copies by reparsing this.toString().
     */
    public ViewGroup cloneObject(boolean performPostProcessing) {
        return ViewGroup.fromJson(this.toString(), performPostProcessing);
    }
};

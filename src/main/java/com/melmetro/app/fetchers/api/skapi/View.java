package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @member imageUrl
        Fill out only one of imageUrl and type. This controls whether a text or image view is presented.
    @member text
        This is where you can put any text that can be handled by UILabel.setText(). While it's not currently enabled in melmetro, the same can be done with other markup languages by loading those languages into a UIWebView and inserting that UI into the framework somehow.
    @member frame
        This utilizes a CGRect, similar to ShopGroupAlertFrame but smaller scale. Controls the size of the subview relative to the parent view. Width and height are currently handled as percentages of their respective parent relative frames.
        Note that custom deserialization is required for this object. This object is serialized from CGRect object, which consists of a point and size. So don't try to grab the .frame field of this object for different elements, they all share .frame.origin, and the size is available in .frame.size.
    @member iphoneStyle
        the style for text.
        Required: true
    @member androidStyle
        the style for text.
        Required: true
    @member cornerRadius
        Add a corner radius to the View. Valid values are 0 to 5.
    @member bgColor
        Add a background color to the View. Example: "#cc66ff" or "#c6f"
*/
@Instrumented
public class View extends IAPIObject implements PostProcessable {

    /**
     * Only one of imageUrl and text is expected to be set; that choice decides the kind of view.
     */
    public String imageUrl;
    public String text;
    /**
     * Frame size is a fraction of the parent, so a width of 0.5 means half the parent's width.
     */
    public Rectangle frame;
    public IphoneTextStyle iphoneStyle;    // presently used  to style text views Tile images are already uploaded (crappy)
    public AndroidTextStyle androidStyle; // presently used  to style text views Tile images are already uploaded (crappy)
    /**
     * Boxed Double; values outside 0 to 5 are not rejected here.
     */
    public Double cornerRadius;
    /**
     * Accepts both long and short hex forms, such as "#cc66ff" and "#c6f".
     */
    public String bgColor;

    public View() {
    }

    /**
     * Any exception during parsing or post-processing is printed and turns into a null result.
     */
    public static View fromJson(String jsonString, boolean postProcess) {
        View result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, View.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void postProcess() {
        // Either style may be absent, so each is post-processed only when present.
        if (null != this.iphoneStyle) {
            this.iphoneStyle.postProcess();
        }
        if (null != this.androidStyle) {
            this.androidStyle.postProcess();
        }
    }

    /**
     * Copies by reparsing this.toString().
     */
    public View cloneObject(boolean performPostProcessing) {
        return View.fromJson(this.toString(), performPostProcessing);
    }
};

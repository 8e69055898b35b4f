package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @summary
        This object is used in the congrats screen after a user has viewed a video.
    @member videoUrlType
        Enum Values:
        1 = Brightcove. URLs are not stored in this case because we derive the URL from the Brightcove ID.
        2 = melmetro Relative. Assume melmetro base URL, append relative path
        3 = Full URL. No further processing is needed to load this URL.
        Required: true
    @member kickAmount
        Value specifies the value of kicks to reward the user of successful completion of this item.
    @member videoId
        The video id matches the video id for video items as they are the same thing.
    @member videoThumbnailImageUrl
        The URL of the thumbnail portion of the video. Some users may wish to cache this
*/
@Instrumented
public class VideoItem extends IAPIObject implements PostProcessable {

    /**
     * How this is read depends on videoUrlType; for type 1 it is an id, not a loadable address.
     */
    public String url;     // for brightcove url is only programmatic id of video
    public Integer videoType;
    /**
     * Boxed, so an absent type stays null and matches none of the enum values 1 to 3.
     */
    public Integer videoUrlType;
    public Integer kickAmount;
    public String videoId;
    public String videoThumbnailImageUrl;

    public VideoItem() {
    }

    /**
     * Any exception during parsing or post-processing is printed and turns into a null result.
     */
    public static VideoItem fromJson(String jsonString, boolean postProcess) {
        VideoItem result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, VideoItem.class);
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
     * Only flat fields, so there is nothing to post-process.
     */
    public void postProcess() {
    }

    /**
     * Copies by reparsing this.toString().
     */
    public VideoItem cloneObject(boolean performPostProcessing) {
        return VideoItem.fromJson(this.toString(), performPostProcessing);
    }
};

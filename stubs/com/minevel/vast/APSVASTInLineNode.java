// Stand-in for the video player SDK's VAST <InLine> node (the SDK is not served by any registry): its
// creatives, impression and error URLs, and the tracking that the wrappers around it add.
package com.minevel.vast;

import java.util.ArrayList;

public class APSVASTInLineNode extends APSVASTXMLNode {
    public int sourceIndex;
    public String sourceUrl;
    public String adId;

    public ArrayList<Object> creatives() {
        APSVASTXMLNode creatives = firstChildNamed("Creatives");
        return creatives == null ? new ArrayList<>() : new ArrayList<Object>(creatives.childrenNamed("Creative"));
    }

    public ArrayList<String> impressionURLs() {
        return urlsForChildrenNamed("Impression");
    }

    /** The Error URLs with the VAST error code filled in, or null. */
    public ArrayList<String> errorURLsWithCode(int code) {
        ArrayList<String> urls = urlsForChildrenNamed("Error");
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                urls.set(i, urls.get(i).replace("[ERRORCODE]", String.valueOf(code)));
            }
        }
        return urls;
    }

    /** Adds a wrapper's impressions, errors and linear tracking and click tracking to this ad. */
    public void aggregateWithWrapper(APSVASTWrapperNode wrapper) {
        children.addAll(wrapper.childrenNamed("Impression"));
        children.addAll(wrapper.childrenNamed("Error"));
        APSVASTXMLNode wrapperCreatives = wrapper.firstChildNamed("Creatives");
        if (wrapperCreatives == null) {
            return;
        }
        for (APSVASTXMLNode wrapperCreative : wrapperCreatives.childrenNamed("Creative")) {
            APSVASTXMLNode wrapperLinear = wrapperCreative.firstChildNamed("Linear");
            if (wrapperLinear == null) {
                continue;
            }
            for (Object item : creatives()) {
                APSVASTLinearNode linear = ((APSVASTCreativeNode) item).getLinear();
                if (linear != null) {
                    linear.appendChildren("TrackingEvents", wrapperLinear.nodeAt("TrackingEvents"));
                    linear.appendChildren("VideoClicks", wrapperLinear.nodeAt("VideoClicks"));
                }
            }
        }
    }
}

// Stand-in for the video player SDK's VAST <NonLinear> node (the SDK is not served by any registry): its
// resource, clicks, and the tracking of the NonLinearAds around it.
package com.minevel.vast;

import java.util.ArrayList;
import java.util.HashMap;

public class APSVASTNonLinearNode extends APSVASTXMLNode {
    String resourceType() {
        if (htmlResource() != null) {
            return "html";
        }
        if (iframeResource() != null) {
            return "iframe";
        }
        APSVASTXMLNode resource = firstChildNamed("StaticResource");
        if (resource == null) {
            return null;
        }
        String creativeType = resource.attributes.get("creativeType");
        return creativeType != null && creativeType.contains("javascript") ? "script" : "image";
    }

    public String htmlResource() {
        return valueAt("HTMLResource");
    }

    public String iframeResource() {
        return valueAt("IFrameResource");
    }

    public String scriptResource() {
        return valueAt("StaticResource");
    }

    public String imageResource() {
        return valueAt("StaticResource");
    }

    public String clickThrough() {
        return valueAt("NonLinearClickThrough");
    }

    public ArrayList<String> clickTrackingURLs() {
        return urlsForChildrenNamed("NonLinearClickTracking");
    }

    @Override
    public HashMap<String, ArrayList<String>> trackingURLsByType() {
        HashMap<String, ArrayList<String>> own = super.trackingURLsByType();
        return own != null || parent == null ? own : parent.trackingURLsByType();
    }
}

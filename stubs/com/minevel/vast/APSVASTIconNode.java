// Stand-in for the video player SDK's VAST <Icon> node (the SDK is not served by any registry).
package com.minevel.vast;

import java.util.ArrayList;

public class APSVASTIconNode extends APSVASTXMLNode {
    public String staticResource() {
        return valueAt("StaticResource");
    }

    public String clickThrough() {
        return valueAt("IconClicks", "IconClickThrough");
    }

    public ArrayList<String> clickTrackingURLs() {
        APSVASTXMLNode clicks = firstChildNamed("IconClicks");
        return clicks == null ? null : clicks.urlsForChildrenNamed("IconClickTracking");
    }

    public ArrayList<String> viewTrackingURLs() {
        return urlsForChildrenNamed("IconViewTracking");
    }
}

// Stand-in for the video player SDK's VAST <Wrapper> node (the SDK is not served by any registry).
package com.minevel.vast;

public class APSVASTWrapperNode extends APSVASTXMLNode {
    /** The URL of the next VAST document in the wrapper chain. */
    public String nextURL() {
        return valueAt("VASTAdTagURI");
    }
}

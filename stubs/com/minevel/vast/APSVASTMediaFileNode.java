// Stand-in for the video player SDK's VAST <MediaFile> node (the SDK is not served by any registry).
package com.minevel.vast;

public class APSVASTMediaFileNode extends APSVASTXMLNode {
    /** The MIME type of the file. */
    public String type() {
        return attributes.get("type");
    }

    public String url() {
        return value;
    }
}

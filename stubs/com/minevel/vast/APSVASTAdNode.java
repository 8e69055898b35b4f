// Stand-in for the video player SDK's VAST <Ad> node (the SDK is not served by any registry).
package com.minevel.vast;

public class APSVASTAdNode extends APSVASTXMLNode {
    public APSVASTInLineNode getInline() {
        return (APSVASTInLineNode) firstChildNamed("InLine");
    }

    public APSVASTWrapperNode getWrapper() {
        return (APSVASTWrapperNode) firstChildNamed("Wrapper");
    }
}

// Stand-in for the video player SDK's VAST <Creative> node (the SDK is not served by any registry).
package com.minevel.vast;

public class APSVASTCreativeNode extends APSVASTXMLNode {
    public APSVASTLinearNode getLinear() {
        return (APSVASTLinearNode) firstChildNamed("Linear");
    }

    public APSVASTNonLinearAdsNode getNonlinearAds() {
        return (APSVASTNonLinearAdsNode) firstChildNamed("NonLinearAds");
    }
}

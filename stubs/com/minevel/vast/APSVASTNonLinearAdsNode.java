// Stand-in for the video player SDK's VAST <NonLinearAds> node (the SDK is not served by any registry).
package com.minevel.vast;

import java.util.ArrayList;
import java.util.HashMap;

public class APSVASTNonLinearAdsNode extends APSVASTXMLNode {
    /** The non-linear ads by resource type: "html", "iframe", "script" or "image". */
    public HashMap<String, ArrayList<APSVASTNonLinearNode>> nonLinearsByType() {
        HashMap<String, ArrayList<APSVASTNonLinearNode>> byType = new HashMap<>();
        for (APSVASTXMLNode node : childrenNamed("NonLinear")) {
            String type = ((APSVASTNonLinearNode) node).resourceType();
            if (type != null) {
                if (!byType.containsKey(type)) {
                    byType.put(type, new ArrayList<>());
                }
                byType.get(type).add((APSVASTNonLinearNode) node);
            }
        }
        return byType;
    }
}

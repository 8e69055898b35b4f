// Stand-in for the video player SDK's VAST document root (the SDK is not served by any registry): its ads,
// and the ad pod (ads with a sequence, in order) or, without one, the stand-alone ads the fallback picks.
package com.minevel.vast;

import java.util.ArrayList;
import java.util.Collections;

public class APSVASTRootNode extends APSVASTXMLNode {
    public enum APSAdPodFallback {
        APSAdPodFallbackSelectAll,
        APSAdPodFallbackSelectFirst,
        APSAdPodFallbackDrop
    }

    public ArrayList<Object> allAds() {
        return new ArrayList<Object>(childrenNamed("Ad"));
    }

    public ArrayList<Object> getAdsWithFallback(APSAdPodFallback fallback) {
        ArrayList<APSVASTXMLNode> pod = new ArrayList<>();
        ArrayList<APSVASTXMLNode> standalone = new ArrayList<>();
        for (APSVASTXMLNode ad : childrenNamed("Ad")) {
            (ad.attributes.get("sequence") != null ? pod : standalone).add(ad);
        }
        if (!pod.isEmpty()) {
            Collections.sort(pod, (a, b) -> Integer.compare(sequence(a), sequence(b)));
            return new ArrayList<Object>(pod);
        }
        ArrayList<Object> picked = new ArrayList<>();
        if (fallback == APSAdPodFallback.APSAdPodFallbackSelectAll) {
            picked.addAll(standalone);
        } else if (fallback == APSAdPodFallback.APSAdPodFallbackSelectFirst && !standalone.isEmpty()) {
            picked.add(standalone.get(0));
        }
        return picked;
    }

    private static int sequence(APSVASTXMLNode ad) {
        try {
            return Integer.parseInt(ad.attributes.get("sequence").trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}

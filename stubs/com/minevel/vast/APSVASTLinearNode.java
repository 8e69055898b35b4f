// Stand-in for the video player SDK's VAST <Linear> node (the SDK is not served by any registry): media
// files, clicks and icons of a linear ad.
package com.minevel.vast;

import java.util.ArrayList;
import java.util.HashMap;

public class APSVASTLinearNode extends APSVASTXMLNode {
    public ArrayList<Object> mediaFiles() {
        APSVASTXMLNode files = firstChildNamed("MediaFiles");
        return files == null ? null : new ArrayList<Object>(files.childrenNamed("MediaFile"));
    }

    public String clickThrough() {
        return valueAt("VideoClicks", "ClickThrough");
    }

    public ArrayList<String> clickTrackingURLs() {
        APSVASTXMLNode clicks = firstChildNamed("VideoClicks");
        return clicks == null ? null : clicks.urlsForChildrenNamed("ClickTracking");
    }

    /** Icons by their program attribute. */
    public HashMap<String, ArrayList<APSVASTIconNode>> icons() {
        HashMap<String, ArrayList<APSVASTIconNode>> byProgram = new HashMap<>();
        APSVASTXMLNode icons = firstChildNamed("Icons");
        if (icons != null) {
            for (APSVASTXMLNode icon : icons.childrenNamed("Icon")) {
                String program = icon.attributes.containsKey("program") ? icon.attributes.get("program") : "";
                if (!byProgram.containsKey(program)) {
                    byProgram.put(program, new ArrayList<>());
                }
                byProgram.get(program).add((APSVASTIconNode) icon);
            }
        }
        return byProgram;
    }

    /** Appends the children of a wrapper's node to this node's child of the same name. */
    void appendChildren(String childName, APSVASTXMLNode from) {
        if (from == null) {
            return;
        }
        APSVASTXMLNode own = firstChildNamed(childName);
        if (own == null) {
            own = new APSVASTXMLNode();
            own.name = childName;
            own.parent = this;
            children.add(own);
        }
        own.children.addAll(from.children);
    }
}

// Stand-in for the video player SDK's VAST XML node (the SDK is not served by any registry): one element of
// a parsed VAST document with its attributes, trimmed text and typed child nodes.
package com.minevel.vast;

import org.jdom2.Attribute;
import org.jdom2.Element;

import java.util.ArrayList;
import java.util.HashMap;

public class APSVASTXMLNode {
    public String name;
    public String value;
    public HashMap<String, String> attributes = new HashMap<>();
    public APSVASTXMLNode parent;
    protected ArrayList<APSVASTXMLNode> children = new ArrayList<>();

    /** Builds this node and its children from a parsed element. */
    public void initWithTBXMLElement(Element element) {
        name = element.getName();
        value = element.getTextTrim();
        for (Attribute attribute : element.getAttributes()) {
            attributes.put(attribute.getName(), attribute.getValue());
        }
        for (Element child : element.getChildren()) {
            APSVASTXMLNode node = nodeNamed(child.getName());
            node.parent = this;
            node.initWithTBXMLElement(child);
            children.add(node);
        }
    }

    /** Takes over the contents of a node that was parsed before. */
    public void initWithNode(APSVASTXMLNode node) {
        if (node == null) {
            return;
        }
        name = node.name;
        value = node.value;
        attributes = new HashMap<>(node.attributes);
        children = new ArrayList<>(node.children);
    }

    private static APSVASTXMLNode nodeNamed(String name) {
        switch (name) {
            case "Ad": return new APSVASTAdNode();
            case "InLine": return new APSVASTInLineNode();
            case "Wrapper": return new APSVASTWrapperNode();
            case "Creative": return new APSVASTCreativeNode();
            case "Linear": return new APSVASTLinearNode();
            case "MediaFile": return new APSVASTMediaFileNode();
            case "NonLinearAds": return new APSVASTNonLinearAdsNode();
            case "NonLinear": return new APSVASTNonLinearNode();
            case "Icon": return new APSVASTIconNode();
            default: return new APSVASTXMLNode();
        }
    }

    public ArrayList<String> childrenNames() {
        ArrayList<String> names = new ArrayList<>();
        for (APSVASTXMLNode child : children) {
            names.add(child.name);
        }
        return names;
    }

    public APSVASTXMLNode firstChildNamed(String childName) {
        for (APSVASTXMLNode child : children) {
            if (childName.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    public ArrayList<APSVASTXMLNode> childrenNamed(String childName) {
        ArrayList<APSVASTXMLNode> named = new ArrayList<>();
        for (APSVASTXMLNode child : children) {
            if (childName.equals(child.name)) {
                named.add(child);
            }
        }
        return named;
    }

    /** The non-empty texts of the children with this name, or null when there are none. */
    public ArrayList<String> urlsForChildrenNamed(String childName) {
        ArrayList<String> urls = new ArrayList<>();
        for (APSVASTXMLNode child : childrenNamed(childName)) {
            if (child.value != null && !child.value.isEmpty()) {
                urls.add(child.value);
            }
        }
        return urls.isEmpty() ? null : urls;
    }

    /** The node at the end of a path of child names, or null. */
    protected APSVASTXMLNode nodeAt(String... path) {
        APSVASTXMLNode node = this;
        for (int i = 0; i < path.length && node != null; i++) {
            node = node.firstChildNamed(path[i]);
        }
        return node;
    }

    protected String valueAt(String... path) {
        APSVASTXMLNode node = nodeAt(path);
        return node == null || node.value == null || node.value.isEmpty() ? null : node.value;
    }

    /** Tracking URLs of the TrackingEvents child by event name; progress events by their offset. */
    public HashMap<String, ArrayList<String>> trackingURLsByType() {
        APSVASTXMLNode events = firstChildNamed("TrackingEvents");
        if (events == null) {
            return null;
        }
        HashMap<String, ArrayList<String>> byType = new HashMap<>();
        for (APSVASTXMLNode tracking : events.childrenNamed("Tracking")) {
            String event = tracking.attributes.get("event");
            if ("progress".equals(event) && tracking.attributes.get("offset") != null) {
                event = tracking.attributes.get("offset");
            }
            if (event != null && tracking.value != null && !tracking.value.isEmpty()) {
                ArrayList<String> urls = byType.get(event);
                if (urls == null) {
                    urls = new ArrayList<>();
                    byType.put(event, urls);
                }
                urls.add(tracking.value);
            }
        }
        return byType;
    }

    public int durationFromAttributeNamed(String attributeName) {
        return durationFromString(attributes.get(attributeName));
    }

    public int duration() {
        return durationFromString(value);
    }

    /** Seconds of a VAST time "HH:MM:SS" or "HH:MM:SS.mmm"; -1 for anything else. */
    public static int durationFromString(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + (int) Math.floor(Double.parseDouble(parts[2]));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

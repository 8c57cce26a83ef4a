package com.melnodex.oldboy.session;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PackageUtils {
    /** The attribute's value, or "" when the element lacks it. */
    public static String getAttribute(NamedNodeMap attributes, String name) {
        Node node = attributes == null ? null : attributes.getNamedItem(name);
        return node == null ? "" : node.getNodeValue();
    }
}

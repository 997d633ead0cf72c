/* Stand-in for the maker's util framework: reading XML files through the DOM. */
package com.bea.workshop.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Elements are matched by local name, so documents with a default namespace (such as a WebLogic
 * domain's config.xml) are read the same as ones without.
 */
public final class DomUtil {

    private DomUtil() {
    }

    /**
     * The root element of the XML file; a file that cannot be read or parsed raises an unchecked
     * exception.
     */
    public static Element root(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    /**
     * The child elements of parent with the given name, in document order.
     */
    public static Iterable<Element> elements(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /**
     * The first child element of parent with the given name, or null.
     */
    public static Element element(Element parent, String name) {
        for (Element e : elements(parent, name)) {
            return e;
        }
        return null;
    }

    /**
     * The text content of the element.
     */
    public static String text(Element element) {
        return element.getTextContent();
    }
}

/*
 * Parses XML into a flat, pre-order list of its elements, which both lookups read. getFirst scans
 * the whole list and matches a dotted path against each element and its ancestors. getNodes scans
 * forward from a cursor kept between calls and returns each match as a SimpleDocument over that
 * match's own subtree.
 */
package com.quatelin.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A read-only XML document read in document order.<br>
 * {@link #getFirst(String)} finds a value anywhere in the document; {@link #getNodes(String)} reads
 * forward from a cursor, which {@link #resetCursor()} moves back to the start.
 */
public class SimpleDocument {
    private final List<Element> elements = new ArrayList<Element>();
    private int cursor = 0;

    /**
     * Parses a document
     * 
     * @param in The XML content; the stream is not closed
     * @throws Exception If the content can't be read or parsed
     */
    public SimpleDocument(InputStream in) throws Exception {
        this(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
    }

    private SimpleDocument(Element root) {
        collect(root);
    }

    private void collect(Element element) {
        elements.add(element);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Only element children are followed, so text and comment nodes never enter the list.
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) collect((Element) children.item(i));
        }
    }

    /**
     * Gets the text of the first element, in document order, at the end of a dotted path of element names<br>
     * "firewall.name" matches a name element whose parent is a firewall element
     * 
     * @param path The element names, outermost first, separated by dots
     * @return The element's trimmed text, or null when no element matches
     */
    public String getFirst(String path) {
        String[] names = path.split("\\.");
        for (Element element : elements) {
            Node node = element;
            int i = names.length - 1;
            // Walks up from the element while the names match from the end of the path. For
            // "firewall.name", a name element moves i from 1 to 0, a firewall parent then moves it
            // to -1, and the element matches.
            while (i >= 0 && node instanceof Element && names[i].equals(node.getNodeName())) {
                // Parents are followed through the whole DOM, so in a document built by getNodes a
                // path can match ancestors outside its subtree.
                node = node.getParentNode();
                i--;
            }
            if (i < 0) return element.getTextContent().trim();
        }
        return null;
    }

    /**
     * Gets the elements with a name that follow the cursor, and moves the cursor past the last element
     * 
     * @param name The element name
     * @return Each matching element as a document of its own
     */
    public List<SimpleDocument> getNodes(String name) {
        List<SimpleDocument> nodes = new ArrayList<SimpleDocument>();
        // The cursor always ends at the end of the list, so a second call returns nothing until
        // resetCursor runs; nested matches are all returned.
        for (; cursor < elements.size(); cursor++) {
            if (name.equals(elements.get(cursor).getNodeName())) nodes.add(new SimpleDocument(elements.get(cursor)));
        }
        return nodes;
    }

    /**
     * Moves the cursor back to the start of the document
     */
    public void resetCursor() {
        cursor = 0;
    }
}

/*
 * Parses XML text into rows, one per child element of the element a slash path reaches, and keeps
 * them for getNodes until the next parse. The first path segment must name the root element; each
 * later segment moves to the first descendant with that tag. A root that does not match, or a
 * segment with no match, leaves no rows.
 */
package BrivaVex;

import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads XML text: a row for each child element of the element at a path ("/errors"), holding the child's
 * text under its name and each of its attributes under name@attribute.
 */
public class XmlParser {

  private OperationContext context;
  private Vector<ResultRow> nodes = new Vector<ResultRow>();

  public XmlParser(OperationContext context) {
    this.context = context;
  }

  public void parse(String text, String path) throws DriverException {
    // Rows of the previous parse are dropped first, so getNodes gives only the latest call's rows,
    // empty after a failure.
    nodes.clear();
    try {
      javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // External general and parameter entities and the external DTD are not loaded while parsing.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element element = factory.newDocumentBuilder()
          .parse(new org.xml.sax.InputSource(new java.io.StringReader(text))).getDocumentElement();
      // Leading slashes are stripped, so "/errors" splits to ["errors"] and a root of <errors>
      // yields its children.
      String[] parts = path.replaceAll("^/+", "").split("/");
      if (!element.getTagName().equals(parts[0])) {
        return;
      }
      for (int i = 1; i < parts.length && element != null; i++) {
        // getElementsByTagName searches all descendants, not only direct children, and the first
        // match in document order is taken.
        Node child = element.getElementsByTagName(parts[i]).item(0);
        element = child instanceof Element ? (Element) child : null;
      }
      for (Node n = element == null ? null : element.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          ResultRow row = new ResultRow();
          // Each child element gets its own new row, so repeated names do not overwrite each
          // other; text nodes and comments between elements make no row.
          row.set(n.getNodeName(), n.getTextContent());
          NamedNodeMap attributes = n.getAttributes();
          for (int i = 0; i < attributes.getLength(); i++) {
            row.set(n.getNodeName() + "@" + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
          }
          nodes.add(row);
        }
      }
    } catch (Exception ex) {
      // Any failure, including parser setup, becomes a DriverException with code "XML".
      throw new DriverException("XML", "Invalid XML: " + ex.getMessage());
    }
  }

  public Vector<ResultRow> getNodes() {
    return nodes;
  }
}

package at.gv.brz.bjujq.xml.utils;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Utilities for DOM documents and nodes.
 */
public final class DocumentUtils
{
  private DocumentUtils() { }

  /**
   * @param node the node to write
   * @return the node as XML text
   */
  public static String transformNode(final Node node)
  {
    try
    {
      final StringWriter writer = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(writer));
      return writer.toString();
    }
    catch (final TransformerException e)
    {
      throw new RuntimeException("Could not transform node [" + node.getNodeName() + "]!", e);
    }
  }
}

package at.gv.brz.bjujq.xml.utils.exception;

import org.w3c.dom.Node;

/**
 * Thrown when a node holds more than one element of a tagname where only one is expected.
 */
public class MultipleElementsFoundException extends RuntimeException
{
  public MultipleElementsFoundException(final Node node, final String tagname)
  {
    super("Multiple elements [" + tagname + "] found in node [" + (node == null ? null : node.getNodeName()) + "]!");
  }
}

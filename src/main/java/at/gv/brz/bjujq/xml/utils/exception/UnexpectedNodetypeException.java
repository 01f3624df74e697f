package at.gv.brz.bjujq.xml.utils.exception;

import org.w3c.dom.Node;

/**
 * Thrown when a node, or the match for a tagname beneath it, is not of the expected node type.
 */
public class UnexpectedNodetypeException extends RuntimeException
{
  public UnexpectedNodetypeException(final Node node, final String tagname)
  {
    super("Unexpected node type looking up [" + tagname + "] in node [" + (node == null ? null : node.getNodeName()) + "]!");
  }
}

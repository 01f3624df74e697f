package at.gv.brz.bjujq.xml.utils;

import at.gv.brz.bjujq.xml.utils.exception.MultipleElementsFoundException;
import at.gv.brz.bjujq.xml.utils.exception.UnexpectedNodetypeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML Utilities to help validate the given XML data against given schemas and to extract field values from Document or Element objects.
 */
public final class XMLUtils
{
  private XMLUtils() { }

  /**
   * Checks if a given xml document is valid against the given schemas.
   *
   * @param document the document to validate
   * @param schemaResources classpath resources of the schemas
   * @return true if the document is valid, false otherwise
   * @throws IOException if no schema resources are given
   */
  public static boolean validateXml(final Document document, final String... schemaResources) throws IOException
  {
    // A null or empty schema list is reported as IOException instead of returning false.
    if (null == schemaResources || schemaResources.length == 0)
    {
      throw new IOException("No schema resources given!");
    }

    boolean valid = true;

    final List<InputStream> inputStreams = new ArrayList<InputStream>(schemaResources.length);

    try
    {
      final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

      final List<Source> sources = new ArrayList<Source>(schemaResources.length);

      for(final String resource : schemaResources)
      {
      final InputStream is = XMLUtils.class.getClassLoader().getResourceAsStream(resource);
        inputStreams.add(is);
        sources.add(new StreamSource(is));
      }

      final Source[] schemaFiles = sources.toArray(new Source[schemaResources.length]);
      final Schema schema = schemaFactory.newSchema(schemaFiles);

      final Validator schemaValidator = schema.newValidator();
      schemaValidator.validate(new DOMSource(document));

    }
    catch(final SAXException e)
    {
      // Both an invalid document and a schema that fails to compile end up here, so false does not
      // tell them apart. An IOException from validate is not caught and reaches the caller.
      valid = false;
    }
    finally
      {
        // Every stream opened for a schema is closed here. Missing resources give null streams,
        // which are skipped, and close errors are ignored.
        if (null != inputStreams && !inputStreams.isEmpty())
        {
          for (final InputStream is : inputStreams)
          {
            if (null != is)
            {
              try {is.close(); } catch (final IOException e) {}
            }
          }
        }
      }

      return valid;
  }



  /**
   * Parses without namespace awareness and with DOCTYPE declarations rejected. Any failure,
   * including a malformed document or a bad expression, is rethrown as RuntimeException whose
   * message names only the expression.
   */
  public static String extractTagvalueForXPath(final byte[] xmlContent, final String xpathExpr)
  {
    ByteArrayInputStream contentStream = null;
    InputSource source = null;
    try
    {
      contentStream = new ByteArrayInputStream(xmlContent);
      source = new InputSource(contentStream);
      final DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
      df.setNamespaceAware(false);
      // reject DOCTYPE declarations so no external entities are resolved
      df.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      df.setExpandEntityReferences(false);

      final DocumentBuilder db = df.newDocumentBuilder();
      final Document document = db.parse(source);
      return extractTagvalueForXPath(document.getDocumentElement(), xpathExpr);

    }
    catch(final Exception e)
    {
      throw new RuntimeException("Something went wrong searching for xpath expression [" + xpathExpr + "]!");
    }
    finally
    {
      if (contentStream != null)
      {
        try
        {
          contentStream.close();
        }
        catch(final IOException e)
        {

        }
      }

    }
  }



  /**
   * Extracts (the first) value of the given XPath expression.
   * @param element the element the expression is evaluated on
   * @param xpathExpr the XPath expression
   * @return the string value of the expression
   */
  private static String extractTagvalueForXPath(final Element element, final String xpathExpr)
  {
    try
    {
      final XPath xPath =  XPathFactory.newInstance().newXPath();
      // With STRING the result is the string value of the first matching node in document order,
      // and an empty string when nothing matches.
      return (String) xPath.evaluate(xpathExpr, element, XPathConstants.STRING);
    }
    catch (final XPathExpressionException e)
    {
      throw new RuntimeException("Problem evaluating xpath expression [" + xpathExpr + "] on org.w3c.Document [" + DocumentUtils.transformNode(element) + "!");
    }
  }

  /**
   * This method extracts the tagvalue from the given document for the specified tag by also providing its parent tag.
   * For example <pre>{@code <RECIPIENTS><BARID>1234</BARID></RECIPIENTS>}</pre>
   * and the specified parent tag <code>RECIPIENTS</code> and tag <code>BARID</code>, the return value
   * of this method would be '1234'.<br/>
   * If no tagvalue for the given tags exists or the tag is not contained in the correct parent tag, null is returned.
   *
   * @param document
   * @param parentTagname
   * @param tagname
   * @return
   */
  public static String extractTagvalueForGivenParenttag(final Document document, final String parentTagname, final String tagname)
  {
    // Both lookups search all descendants, so for
    // <RECIPIENTS><X><BARID>1234</BARID></X></RECIPIENTS> the result is still '1234'. More than
    // one parent tag throws MultipleElementsFoundException, and so does more than one tag beneath
    // it.
    if (existsTag(document, parentTagname))
    {
      final Node parentNode = extractNodeByTagname(document, parentTagname);

      if (existsTag(parentNode, tagname))
      {
        return extractTagvalue(parentNode, tagname);
      }
    }

    return null;
  }

  /**
   * This method extracts the tagvalue from the given node. If no tagvalue for the given tagname exists, null is returned. An exception
   * is thrown if the given node contains multiple instances of the given tagname. If the first occurence of the given tagname has to be extracted,
   * use {@link #extractTagvalueFromFirstOccurence(Node, String)}
   * @param node
   * @param tagname
   * @return
   */
  public static String extractTagvalue(final Node node, final String tagname)
  {
    // Throws when two or more matches exist anywhere beneath node, for example two nested BARID
    // elements.
    final NodeList nodeList = getNodeListByTagname(node, tagname);

    if (nodeList != null && nodeList.getLength() > 1)
    {
      throw new MultipleElementsFoundException(node, tagname);
    }
    else if (nodeList != null && nodeList.getLength() != 0)
    {
      if (nodeList.item(0).getNodeType() == Node.ELEMENT_NODE)
      {
        return nodeList.item(0).getTextContent();
      }
      else
      {
        throw new UnexpectedNodetypeException(node, tagname);
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * extracts the value of the tag with the given tagname. If the xml-document contains the same tagname several times, the value
   * from the <b>first occurence</b> of the node with the given tagname will be returned!
   *
   * @param node
   * @param tagname
   *
   * @return
   */
  public static String extractTagvalueFromFirstOccurence(final Node node, final String tagname)
  {
    final NodeList nodeList = getNodeListByTagname(node, tagname);

    // With several matches the first in document order is returned, without the node type check
    // applied to a single match.
    if (nodeList != null && nodeList.getLength() > 1)
    {
      return nodeList.item(0).getTextContent(); // extract from first one
    }
    else if (nodeList != null && nodeList.getLength() != 0)
    {
      if (nodeList.item(0).getNodeType() == Node.ELEMENT_NODE)
      {
        return nodeList.item(0).getTextContent();
      }
      else
      {
        throw new UnexpectedNodetypeException(node, tagname);
      }
    }
    else
    {
      return null;
    }
  }


  public static NodeList extractNodelistByTagName(final Node node, final String tagname)
  {
    return getNodeListByTagname(node, tagname);
  }

  public static boolean existsTag(final Node node, final String tagname)
  {
    return existsTag(node, tagname, true);
  }

  public static boolean existsTag(final Node node, final String tagname, final boolean multipleOccurencesAllowed)
  {
    final NodeList nodeList = getNodeListByTagname(node, tagname);

    // Multiple matches only throw when multipleOccurencesAllowed is false; the two-argument
    // overload always allows them.
    if (!multipleOccurencesAllowed && nodeList != null && nodeList.getLength() > 1)
    {
      throw new MultipleElementsFoundException(node, tagname);
    }
    else if (nodeList == null)
    {
      return false;
    }
    else
    {
      return nodeList.getLength() >= 1;
    }
  }


  /**
   * tries to extract the node for the given tagname from the given node. Throws a {@link MultipleElementsFoundException}
   * if the node contains more than one node with the given tagname.
   *
   * @param node
   * @param tagname
   *
   * @return
   */
  public static Node extractNodeByTagname(final Node node, final String tagname)
  {
    final NodeList nodeList = getNodeListByTagname(node, tagname);

    if (nodeList != null && nodeList.getLength() > 1)
    {
      throw new MultipleElementsFoundException(node, tagname);
    }
    else if (nodeList != null && nodeList.getLength() != 0)
    {
      return nodeList.item(0);
    }
    else
    {
      return null;
    }
  }

    /**
     * Looks up by local name in any namespace first, then falls back to the plain tag name. The
     * fallback covers DOMs built without namespace awareness, such as the one in
     * extractTagvalueForXPath, whose nodes carry no local name and never match the namespace
     * lookup. Only Element and Document are searched; any other node, including null, throws
     * UnexpectedNodetypeException. The list covers all descendants, not only direct children.
     */
    private static NodeList getNodeListByTagname(final Node node, final String tagname)
    {
        NodeList nodeList = null;

        if (node instanceof Element)
        {
            final Element element = (Element) node;

            // "*" matches elements in any namespace, including none, by local name.
            nodeList = element.getElementsByTagNameNS("*", tagname);

            if (nodeList == null || nodeList.getLength() == 0)
            {
                // then try without namespaces
                nodeList = element.getElementsByTagName(tagname);
            }
        }
        else if (node instanceof Document)
        {
            final Document document = (Document) node;

            nodeList = document.getElementsByTagNameNS("*", tagname);

            if (nodeList == null || nodeList.getLength() == 0)
            {
                // then try without namespaces
                nodeList = document.getElementsByTagName(tagname);
            }
        } else
        {
            throw new UnexpectedNodetypeException(node, tagname);
        }

        return nodeList;
    }
}

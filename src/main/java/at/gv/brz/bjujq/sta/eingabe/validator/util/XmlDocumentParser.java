/*
 * Parses and schema-validates the XML carried by a message part and stores the resulting DOM
 * documents on a caller-supplied result object. parseXmlData picks the schema set and the input
 * bytes from the part's kind, then hands them to parseXml, which builds a fresh namespace-aware
 * parser bound to the compiled schemas. Parse and read failures are not thrown to the caller; they
 * are added as ERROR entries to the shared validation result under the given rule name.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.util;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ParsedMessagePartImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ValidationResultImpl;
import at.gv.justiz.erv.commons.validation.api.Part;
import at.gv.justiz.erv.commons.validation.api.PartArt;
import at.gv.justiz.erv.commons.validation.api.ResultKind;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlDocumentParser
{
  /**
   * The logger is named after the package, not the class, so it shares that package's log
   * configuration.
   */
  private static Logger LOG = LoggerFactory.getLogger(XmlDocumentParser.class.getPackage().getName());


  /**
   * Fills in and returns the same result instance passed in; the part kinds ERVBOX and
   * JUSTIZARCHIVREFERENZERVBOX, and any unmatched kind, leave it unchanged.
   */
  public ParsedMessagePartImpl parseXmlData(ParsedMessagePartImpl result,
                                     Part part,
                                     ValidationResultImpl validationResult,
                                     String validationRuleName)
  {

    try
    {
      if (part.getArt() == PartArt.PAYLOAD) // xml data
      {
        if (part.getContent() != null)
        {
          // The content stream is read into memory once so the same bytes can be both parsed and
          // kept as raw XML.
          byte[] contentXmlData = IOUtils.toByteArray(part.getContent());
          result.setData(parseXml(contentXmlData, Constants.SCHEMA_RESOURCE_STAEINGABE_FILENAMES));
          // Runs only if parsing succeeded, so after a parse error neither the document nor the
          // raw bytes are stored.
          result.setXmlData(contentXmlData);
        }
        else
        {
          validationResult
            .getViolatedRules()
            .add(new ResultImpl(validationRuleName, ResultKind.ERROR, "Data is null."));
        }
      }
      else if (part.getArt() == PartArt.DOKUMENT)
      {
        // Document metadata bytes must already be on the result; when they are absent nothing is
        // parsed and no error is recorded.
        if (result.getXmlMetaData() != null) {
          result.setMetaData(parseXml(result.getXmlMetaData(), Constants.SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES));
        }

      }
      else if (part.getArt() == PartArt.JUSTIZARCHIVREFERENZ)
      {
        if (result.getXmlMetaData() != null) {
          result.setMetaData(parseXml(result.getXmlMetaData(), Constants.SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES));
        }
      }
      else if( part.getArt() == PartArt.JUSTIZARCHIVREFERENZERVBOX || part.getArt() == PartArt.ERVBOX)
      {
          //ignored currently
      }
    }
    catch (IOException e)
    {
      // An I/O failure while reading the part content is recorded with the same message as missing
      // content.
      LOG.error("Data is null");
      validationResult.getViolatedRules()
        .add(new ResultImpl(validationRuleName, ResultKind.ERROR, "Data is null"));
    }
    catch (SAXException e)
    {
      LOG.error("Error parsing xml", e);
      validationResult.getViolatedRules()
          .add(new ResultImpl(validationRuleName, ResultKind.ERROR, e.getMessage()));
    }
    catch (Exception e)
    {
      LOG.error("Error parsing xml", e);
      validationResult.getViolatedRules()
          .add(new ResultImpl(validationRuleName, ResultKind.ERROR, e.getMessage()));
    }
    return result;
  }

    private Document parseXml(byte[] content, String[] resourceFileNames) throws IOException, SAXException, ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        // Namespace awareness is needed for elements to be matched against the namespaced schema
        // declarations.
        factory.setNamespaceAware(true); // never forget this!
        // This turns off DTD validation only; checking against the XML Schema comes from the
        // schema set on the factory below.
        factory.setValidating(false);
        // reject DOCTYPE declarations so no external entities are resolved
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);

        InputSource contentInputSource = new InputSource(new ByteArrayInputStream(content));
        List<Source> schemaSources = new ArrayList<Source>();

        for (String resourceFileName : resourceFileNames) {
            Source source = new StreamSource(XmlDocumentParser.class.getClassLoader().getResourceAsStream(resourceFileName));
            schemaSources.add(source);
        }
        // newSchema takes an array, so the collected sources are copied into one sized to match.
        Source[] schemaFiles = new Source[schemaSources.size()];
        schemaSources.toArray(schemaFiles);
        Schema schema;
        try {
            schema = schemaFactory.newSchema(schemaFiles);
        } finally {
            // The schema streams are closed whether or not compilation succeeded; the cast holds
            // because the loop creates only StreamSource entries.
            for (Source source : schemaFiles) {
                IOUtils.closeQuietly(((StreamSource) source).getInputStream());
            }
        }

        factory.setSchema(schema);

        DocumentBuilder builder = factory.newDocumentBuilder();

        return builder.parse(contentInputSource);
    }


}

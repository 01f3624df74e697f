/*
 * Business rule that validates the raw XML of ERVBOX and JUSTIZARCHIVREFERENZERVBOX parts against
 * XSDs loaded from the classpath. For each such part, it first reads the BemerkungTransferID to
 * use as a title in error messages. It then compiles a schema from one XSD for ERVBOX parts or
 * three for archive reference parts, and closes the schema streams. Finally it validates the
 * part's bytes with a validator barred from fetching external DTDs or schemas. The first SAX or
 * I/O failure stops the loop and reports ERROR with the title and the exception message; other
 * part kinds are skipped.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.rules;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ErvMessageValidatorRule;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessage;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessagePart;
import at.gv.brz.bjujq.xml.utils.XMLUtils;
import at.gv.justiz.erv.commons.validation.api.PartArt;
import at.gv.justiz.erv.commons.validation.api.ResultKind;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class BR0060 implements ErvMessageValidatorRule {

    private static final Logger LOG = LoggerFactory.getLogger(BR0060.class);

    @Override
    public final ResultImpl validateErvMessage(ParsedMessage ervMessage) {
        ResultImpl retVal = new ResultImpl();
        if (ervMessage.getMessageParts() != null) {
            // Declared outside the try so the catch blocks can report a title; it is assigned
            // before each validation, so it belongs to the part that failed.
            String titel = null;
            try {

                for (ParsedMessagePart pmp : ervMessage.getMessageParts()) {
                    if (pmp.getArt() == PartArt.JUSTIZARCHIVREFERENZERVBOX) {
                        // readTitle never throws, so an unreadable title yields an empty string
                        // and the schema check still runs.
                        titel = readTitle(pmp.getXmlData(), 
                                "/JustizarchivreferenzERVBoxTransfer/ERVBoxReferenz/BemerkungTransferID");
                        // create a SchemaFactory capable of understanding WXS schemas
                        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                        // load a WXS schema, represented by a Schema instance
                        Source[] schemaSources = getSchemataAsSources(new String[]{"xsd/ERVBoxReferenz.xsd",
                                "xsd/Archivreferenz.xsd",
                                "xsd/JustizarchivreferenzERVBox.xsd"});
                        Schema schema;
                        try {
                            // Compiling reads the streams, so they are closed right after in
                            // finally, whether or not compilation succeeds.
                            schema = schemaFactory.newSchema(schemaSources);
                        } finally {
                            closeSources(schemaSources);
                        }

                        // create a Validator instance, which can be used to validate an instance document
                        ByteArrayInputStream input = new ByteArrayInputStream(pmp.getXmlData());
                        StreamSource s = new StreamSource(input);
                        // A schema violation throws SAXException, which is caught after the loop.
                        newRestrictedValidator(schema).validate(s);

                    } else if (pmp.getArt() == PartArt.ERVBOX) {
                        // ERVBOX parts are validated only against the ERVBoxReferenz schema, whose
                        // root is the element in this path.
                        titel = readTitle(pmp.getXmlData(), "/ERVBoxReferenz/BemerkungTransferID");
                        // create a SchemaFactory capable of understanding WXS schemas
                        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                        // load a WXS schema, represented by a Schema instance
                        Source[] schemaSources = getSchemataAsSources(new String[]{"xsd/ERVBoxReferenz.xsd"});
                        Schema schema;
                        try {
                            schema = schemaFactory.newSchema(schemaSources);
                        } finally {
                            closeSources(schemaSources);
                        }

                        // create a Validator instance, which can be used to validate an instance document
                        ByteArrayInputStream input = new ByteArrayInputStream(pmp.getXmlData());
                        StreamSource s = new StreamSource(input);
                        newRestrictedValidator(schema).validate(s);
                    }
                }
            } catch (SAXException e) {
                // Because the catch sits outside the loop, the first invalid part ends validation
                // and later parts are not checked.
                LOG.error("Error validating Schema of xml.", e);
                retVal.setResultKind(ResultKind.ERROR);
                // Parameters are the title first, then the parser message, e.g. an empty title
                // when the BemerkungTransferID could not be read.
                retVal.setErrorMessageParams(titel, e.getMessage());
            } catch (IOException e) {
                LOG.error("Error validating Schema of xml.", e);
                retVal.setResultKind(ResultKind.ERROR);
                retVal.setErrorMessageParams(titel, e.getMessage());
            }
        }
        return retVal;

    }

    // Validator that does not load external DTDs or schemas referenced by the validated document
    private static Validator newRestrictedValidator(Schema schema) {
        // Each call builds a new Validator from the shared compiled Schema, so settings made here
        // affect only this validation.
        Validator validator = schema.newValidator();
        try {
            // An empty string for these JAXP properties allows no protocol at all, so external
            // DTDs or schemas referenced by the validated document cannot be fetched.
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // If the implementation rejects the properties, the validator is still returned
            // without these limits and validation proceeds.
            LOG.debug("Validator does not support restricting external access.", e);
        }
        return validator;
    }

    /**
     * Uses the thread context class loader; a missing resource leaves a StreamSource with a null
     * stream in its slot, so the array keeps the same length and order as locations.
     */
    public static Source[] getSchemataAsSources(String[] locations) {
        int counter = 0;
        Source[] schemaSources = new Source[locations.length];
        for (String schemaLocation : locations) {
            schemaSources[counter++] =
                    new StreamSource(Thread.currentThread().getContextClassLoader().getResourceAsStream(schemaLocation));
        }
        return schemaSources;
    }

    // Closes the streams of sources returned by getSchemataAsSources
    private static void closeSources(Source[] schemaSources) {
        for (Source source : schemaSources) {
            // The cast holds because getSchemataAsSources only creates StreamSource entries;
            // closeQuietly skips null streams from missing resources.
            IOUtils.closeQuietly(((StreamSource) source).getInputStream());
        }
    }

    /**
     * Any exception, including one from malformed XML, is swallowed and turned into an empty
     * title, so the title lookup never interrupts validation.
     */
    private String readTitle(byte[] xmlData, String xPath) {
        try {
            return XMLUtils.extractTagvalueForXPath(xmlData, xPath);
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

}

/*
 * Business rule that checks the document metadata of every DOKUMENT and JUSTIZARCHIVREFERENZ part
 * against the document metadata XML schema. For each such part, a schema is compiled from two
 * classpath resources, a main schema and a types schema, and a validator checks the part's already
 * parsed metadata DOM. Any exception, whether from loading, compiling or validating, marks the
 * result as ERROR with the part's attachment ID as message parameter, and the loop moves on to the
 * next part. Other part kinds are ignored, and a message with no matching parts returns the fresh
 * result untouched.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.rules;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ErvMessageValidatorRule;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessage;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessagePart;
import at.gv.brz.bjujq.sta.eingabe.validator.util.Constants;
import at.gv.justiz.erv.commons.validation.api.PartArt;
import at.gv.justiz.erv.commons.validation.api.ResultKind;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class BR0032 implements ErvMessageValidatorRule {

    private static final Logger LOG = LoggerFactory.getLogger(BR0032.class);

    @Override
    public final ResultImpl validateErvMessage(ParsedMessage parsedStaMessage) {
        ResultImpl result = new ResultImpl();

        for (ParsedMessagePart parsedMessagePart : parsedStaMessage.getMessageParts()) {
            if (parsedMessagePart.getArt() == PartArt.DOKUMENT || parsedMessagePart.getArt() == PartArt.JUSTIZARCHIVREFERENZ) {
                Document document = parsedMessagePart.getMetaData();
                InputStream staEingabeDocumentMetaDatenFIS = null;
                InputStream typesFis = null;
                try {
                    SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

                    // Both schema streams are opened anew for every part, because the finally
                    // block below closes them after each validation.
                    staEingabeDocumentMetaDatenFIS = BR0032.class.getClassLoader().getResourceAsStream(Constants.SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES[0]);
                    typesFis = BR0032.class.getClassLoader().getResourceAsStream(Constants.SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES[1]);
                    Source main = new StreamSource(staEingabeDocumentMetaDatenFIS);
                    Source types = new StreamSource(typesFis);
                    // Both sources are compiled together into one Schema, main first, then types.
                    Source[] schemaFiles = new Source[]{
                        main,
                        types
                    };
                    Schema schema = schemaFactory.newSchema(schemaFiles);

                    Validator validator = schema.newValidator();
                    // Schema violations surface as SAXException, which the catch below turns into
                    // an ERROR result for this part.
                    validator.validate(new DOMSource(document));
                } catch (Exception e) {
                    LOG.warn("Error validating Schema of xml.", e);
                    result.setResultKind(ResultKind.ERROR);
                    // The attachment ID tells which part failed; the exception itself only goes to
                    // the log.
                    result.setErrorMessageParams(parsedMessagePart.getAnhangID());
                } finally {
                    // closeQuietly ignores null and swallows close errors, so a resource that was
                    // never opened does not change the outcome.
                    IOUtils.closeQuietly(staEingabeDocumentMetaDatenFIS);
                    IOUtils.closeQuietly(typesFis);
                }
            }
        }
        return result;
    }

}

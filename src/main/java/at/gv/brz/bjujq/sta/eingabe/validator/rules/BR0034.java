/*
 * Business rule that rejects a message when two DOKUMENT or JUSTIZARCHIVREFERENZ parts carry the
 * same Reihung value in their document metadata. Parts are visited in message order. Each metadata
 * DOM is first checked against the two document metadata schemas, and only a valid one has its
 * Reihung read and compared with the values seen so far. The first repeat sets ERROR and stops the
 * scan.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.rules;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ErvMessageValidatorRule;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessage;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessagePart;
import at.gv.brz.bjujq.sta.eingabe.validator.util.Constants;
import at.gv.brz.bjujq.xml.utils.XMLUtils;
import at.gv.justiz.erv.commons.validation.api.PartArt;
import at.gv.justiz.erv.commons.validation.api.ResultKind;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class BR0034 implements ErvMessageValidatorRule {
    
    @Override
    public final ResultImpl validateErvMessage(ParsedMessage parsedStaMessage) {
        ResultImpl result = new ResultImpl();
        // Values are compared as strings with equals, so for example "1" and "01" count as
        // distinct, while two null values count as equal in an ArrayList.
        final List<String> reihungenFound = new ArrayList<>();
        for (ParsedMessagePart parsedMessagePart  : parsedStaMessage.getMessageParts()) {
            if (parsedMessagePart.getArt() == PartArt.DOKUMENT || parsedMessagePart.getArt() == PartArt.JUSTIZARCHIVREFERENZ) {
                Document staDocument = parsedMessagePart.getMetaData();
                boolean schemaValid = false;
                try {
                    schemaValid = XMLUtils.validateXml(staDocument, 
                            Constants.SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES[0], 
                            Constants.SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES[1]);
                } catch (IOException e) {
                    // A missing schema resource becomes an unchecked exception, so the caller gets
                    // no result at all in that case.
                    throw new RuntimeException("Schema resources not found!", e);
                }
                // Invalid metadata ends the check at once and returns the result without ERROR
                // from this rule; parts after it are not compared.
                if (!schemaValid) {
                    return result;
                }

                String dokumentMetadatenReihung = XMLUtils.extractTagvalueForGivenParenttag(staDocument, 
                        "DokumentMetadaten", 
                        "Reihung");

                // Example: Reihung values 1, 2, 1 in three parts; the third finds 1 already
                // listed, sets ERROR and leaves the loop.
                if (reihungenFound.contains(dokumentMetadatenReihung)) {
                    result.setResultKind(ResultKind.ERROR);
                    break;
                } else {
                    reihungenFound.add(dokumentMetadatenReihung);
                }
            }
        }

        return result;
    }

}

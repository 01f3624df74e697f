/*
 * Business rule that checks the BemerkungTransferID text of every ERVBOX and
 * JUSTIZARCHIVREFERENZERVBOX part. The value is read by XPath from the part's raw XML, whose root
 * element differs by part kind. A helper then requires printable text, at most 100 characters, and
 * no line feed. One ResultImpl is passed through the helper for every part, so an ERROR set for an
 * earlier part stays set while later parts are checked. Any exception while reading aborts the
 * loop and reports ERROR with the exception message.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.rules;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ErvMessageValidatorRule;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessage;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessagePart;
import at.gv.brz.bjujq.xml.utils.XMLUtils;
import at.gv.justiz.erv.commons.validation.api.PartArt;
import at.gv.justiz.erv.commons.validation.api.ResultKind;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BR0059 implements ErvMessageValidatorRule {

    private static final Logger LOG = LoggerFactory.getLogger(BR0059.class);

    /**
     * For field Bemerkung.
     */
    private static final int MAX_LENGTH_100 = 100;

    /**
     * Method to Validator for field Bemerkungs TransferId.
     * 
     * @param ervMessage
     * @return {@link ResultImpl}
     */
    @Override
    public final ResultImpl validateErvMessage(ParsedMessage ervMessage) {
        ResultImpl retVal = new ResultImpl();
        // A message without a parts list yields the fresh result unchanged.
        if (ervMessage.getMessageParts() != null) {
            try {

                for (ParsedMessagePart pmp : ervMessage.getMessageParts()) {
                    if (pmp.getArt() == PartArt.JUSTIZARCHIVREFERENZERVBOX) {
                        // Archive reference parts wrap the ERVBoxReferenz element in a
                        // JustizarchivreferenzERVBoxTransfer root, while ERVBOX parts below have
                        // ERVBoxReferenz as root.
                        String bemerkungTransferID = XMLUtils.extractTagvalueForXPath(pmp.getXmlData(),
                                "/JustizarchivreferenzERVBoxTransfer/ERVBoxReferenz/BemerkungTransferID");
                        // The helper changes and returns the same object, so the reassignment
                        // keeps retVal pointing at it.
                        retVal = validateBemerkungsTransfID(bemerkungTransferID, retVal);
                    } else if (pmp.getArt() == PartArt.ERVBOX) {
                        String bemerkungTransferID = XMLUtils.extractTagvalueForXPath(pmp.getXmlData(),
                                "/ERVBoxReferenz/BemerkungTransferID");
                        retVal = validateBemerkungsTransfID(bemerkungTransferID, retVal);
                    }
                }
            } catch (Exception e) {
                // Parsing or XPath failures end the check for all remaining parts.
                LOG.error("Error reading BemerkungTransferId.", e);
                retVal.setResultKind(ResultKind.ERROR);
                retVal.setErrorMessageParams(e.getMessage());
            }
        }
        return retVal;
    }

    /**
     * validates the BemerkungsTransferID
     * 
     * @param bemerkungTransferID bemerkungTransferID-field
     * @param retVal              {@link ResultImpl}
     * @return retVal
     */
    private ResultImpl validateBemerkungsTransfID(String bemerkungTransferID, ResultImpl retVal) {
        // Null or whitespace-only text counts as having no printable character; trimming only
        // decides this case, and the length below is measured on the untrimmed value.
        if (bemerkungTransferID != null && !bemerkungTransferID.trim().isEmpty()) {
            // Example: a 101-character value fails, while exactly 100 characters passes.
            if (bemerkungTransferID.length() > MAX_LENGTH_100) {
                final String errMessage = "mehr als [100] Zeichen";
                LOG.warn("Error field bemerkung:  {}", errMessage);
                retVal.setResultKind(ResultKind.ERROR);
                retVal.setErrorMessageParams(errMessage);
            }
            // Both checks run independently, so a long value with a line feed logs two warnings
            // and sets ERROR twice, with the newline message applied second.
            if (bemerkungTransferID.contains("\n")) {
                final String errMessage = "Zeilenumbruch enthalten";
                LOG.warn("Error field bemerkung:  {}", errMessage);
                retVal.setResultKind(ResultKind.ERROR);
                retVal.setErrorMessageParams(errMessage);
            }
        } else {
            final String errMessage = "kein druckbares Zeichen gefunden";
            LOG.warn("Error field bemerkung: {}", errMessage);
            retVal.setResultKind(ResultKind.ERROR);
            retVal.setErrorMessageParams(errMessage);
        }
        return retVal;
    }

}

/*
 * Exercises four business rules against small hand-built parts. DOKUMENT parts go through
 * XmlDocumentParser like real metadata, while ERVBOX-style parts get only art and raw XML bytes;
 * run wraps the parts in a ParsedMessage lambda. Each test checks that a passing message leaves
 * the result kind null and that failing ones report ERROR with specific message parameters.
 */
package at.gv.brz.bjujq.sta.eingabe.validator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ErvMessagePartImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ParsedMessagePartImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ValidationResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.rules.BR0032;
import at.gv.brz.bjujq.sta.eingabe.validator.rules.BR0034;
import at.gv.brz.bjujq.sta.eingabe.validator.rules.BR0059;
import at.gv.brz.bjujq.sta.eingabe.validator.rules.BR0060;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ErvMessageValidatorRule;
import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessagePart;
import at.gv.brz.bjujq.sta.eingabe.validator.util.XmlDocumentParser;
import at.gv.justiz.erv.commons.validation.api.PartArt;
import at.gv.justiz.erv.commons.validation.api.ResultKind;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RulesTest {

    /**
     * Default namespace of the ERVBoxReferenz element; AKT_REFERENZ repeats it explicitly so the
     * element keeps it when embedded in the archive-reference wrapper.
     */
    private static final String ERVBOX_NS = "xmlns=\"urn:sta-eingabe:ervboxreferenz\"";
    private static final String AKT_REFERENZ =
            "<ERVBoxReferenz " + ERVBOX_NS + "><BemerkungTransferID>Akt</BemerkungTransferID></ERVBoxReferenz>";

    /** A DOKUMENT part parsed as a caller does: metadata bytes first, then XmlDocumentParser. */
    private static ParsedMessagePart dokument(String anhangId, String reihung) {
        // Only the art is set on the raw part; the metadata reaches the parser through the parsed
        // part's setXmlMetaData, and parse errors go to a throwaway ValidationResultImpl.
        ErvMessagePartImpl part = new ErvMessagePartImpl();
        part.setArt(PartArt.DOKUMENT);
        ParsedMessagePartImpl parsed = new ParsedMessagePartImpl();
        parsed.setArt(PartArt.DOKUMENT);
        parsed.setAnhangID(anhangId);
        parsed.setXmlMetaData(("<DokumentMetadaten><Reihung>" + reihung + "</Reihung></DokumentMetadaten>")
                .getBytes(StandardCharsets.UTF_8));
        return new XmlDocumentParser().parseXmlData(parsed, part, new ValidationResultImpl(), "BR-XML");
    }

    /**
     * No parser run: AnhangID, metadata and documents stay null, so the rules can only work from
     * getArt and getXmlData.
     */
    private static ParsedMessagePart ervBox(PartArt art, String xml) {
        ParsedMessagePartImpl parsed = new ParsedMessagePartImpl();
        parsed.setArt(art);
        parsed.setXmlData(xml.getBytes(StandardCharsets.UTF_8));
        return parsed;
    }

    private static ParsedMessagePart ervBoxReferenz(String bemerkung) {
        return ervBox(PartArt.ERVBOX, "<ERVBoxReferenz " + ERVBOX_NS + "><BemerkungTransferID>" + bemerkung
                + "</BemerkungTransferID></ERVBoxReferenz>");
    }

    /**
     * The argument is spliced in verbatim before Archivreferenz; an empty string yields a wrapper
     * with no ERVBoxReferenz at all.
     */
    private static ParsedMessagePart justizarchivreferenz(String ervBoxReferenz) {
        return ervBox(PartArt.JUSTIZARCHIVREFERENZERVBOX,
                "<JustizarchivreferenzERVBoxTransfer xmlns=\"urn:sta-eingabe:justizarchivreferenzervbox\">"
                + ervBoxReferenz + "<Archivreferenz xmlns=\"urn:sta-eingabe:archivreferenz\">AR-1</Archivreferenz>"
                + "</JustizarchivreferenzERVBoxTransfer>");
    }

    private static ResultImpl run(ErvMessageValidatorRule rule, ParsedMessagePart... parts) {
        List<ParsedMessagePart> list = Arrays.asList(parts);
        return rule.validateErvMessage(() -> list);
    }

    @Test
    public void br0032SchemaInvalidMetadata() {
        // Reihung 1 and 01 both pass the metadata schema; x fails it, and the parameter names the
        // offending part's AnhangID, b.pdf.
        assertNull(run(new BR0032(), dokument("a.pdf", "1"), dokument("b.pdf", "01")).getResultKind());

        ResultImpl result = run(new BR0032(), dokument("a.pdf", "1"), dokument("b.pdf", "x"));
        assertEquals(ResultKind.ERROR, result.getResultKind());
        assertArrayEquals(new String[]{"b.pdf"}, result.getErrorMessageParams());
    }

    @Test
    public void br0034UniqueReihung() {
        // 1 and 01 are not reported as duplicates; parts a, b, c with 1, 2, 1 repeat 1 and fail.
        assertNull(run(new BR0034(), dokument("a", "1"), dokument("b", "01")).getResultKind());
        assertEquals(ResultKind.ERROR, run(new BR0034(), dokument("a", "1"), dokument("b", "2"), dokument("c", "1"))
                .getResultKind());
        // schema-invalid metadata ends the check before the repeated Reihung is seen
        assertNull(run(new BR0034(), dokument("a", "x"), dokument("b", "1"), dokument("c", "1")).getResultKind());
    }

    @Test
    public void br0059BemerkungTransferId() {
        assertNull(run(new BR0059(), ervBoxReferenz("Beilagen"), justizarchivreferenz(AKT_REFERENZ)).getResultKind());

        // Each pair is input and expected first parameter: blank text, 101 characters (one past
        // the limit of 100 that the message names), and text with a newline.
        String[][] cases = {
            {"   ", "kein druckbares Zeichen gefunden"},
            {"x".repeat(101), "mehr als [100] Zeichen"},
            {"a\nb", "Zeilenumbruch enthalten"},
        };
        for (String[] c : cases) {
            ResultImpl result = run(new BR0059(), ervBoxReferenz(c[0]));
            assertEquals(ResultKind.ERROR, result.getResultKind());
            // The input is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], result.getErrorMessageParams()[0]);
        }

        // A missing ERVBoxReferenz inside the wrapper yields the same parameter as blank text.
        ResultImpl result = run(new BR0059(), justizarchivreferenz(""));
        assertEquals(ResultKind.ERROR, result.getResultKind());
        assertArrayEquals(new String[]{"kein druckbares Zeichen gefunden"}, result.getErrorMessageParams());
    }

    @Test
    public void br0060ErvBoxSchemas() {
        assertNull(run(new BR0060(), ervBoxReferenz("Beilagen"), justizarchivreferenz(AKT_REFERENZ)).getResultKind());

        // The extra child breaks the schema; parameter 0 is the BemerkungTransferID and parameter
        // 1 the validation message naming Extra.
        ResultImpl result = run(new BR0060(), ervBox(PartArt.ERVBOX, "<ERVBoxReferenz " + ERVBOX_NS + "><BemerkungTransferID>"
                + "Beilagen</BemerkungTransferID><Extra/></ERVBoxReferenz>"));
        assertEquals(ResultKind.ERROR, result.getResultKind());
        assertEquals("Beilagen", result.getErrorMessageParams()[0]);
        assertTrue(result.getErrorMessageParams()[1].contains("Extra"));

        // Without its own xmlns the inner element inherits the wrapper's default namespace, so it
        // is not in urn:sta-eingabe:ervboxreferenz and fails validation; the message names the
        // element.
        result = run(new BR0060(), justizarchivreferenz("<ERVBoxReferenz><BemerkungTransferID>Akt</BemerkungTransferID></ERVBoxReferenz>"));
        assertEquals(ResultKind.ERROR, result.getResultKind());
        assertEquals("Akt", result.getErrorMessageParams()[0]);
        assertTrue(result.getErrorMessageParams()[1].contains("ERVBoxReferenz"));
    }
}

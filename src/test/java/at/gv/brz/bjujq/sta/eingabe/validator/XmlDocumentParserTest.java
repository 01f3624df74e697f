/*
 * Tests XmlDocumentParser.parseXmlData through a helper that puts content on an ErvMessagePartImpl
 * and metadata bytes on the ParsedMessagePartImpl. It checks that PAYLOAD content and DOKUMENT or
 * JUSTIZARCHIVREFERENZ metadata become DOM documents, that malformed or missing input is recorded
 * as an ERROR under the given rule name instead of being thrown, and that ERVBOX content is not
 * parsed.
 */
package at.gv.brz.bjujq.sta.eingabe.validator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ErvMessagePartImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ParsedMessagePartImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.impl.ValidationResultImpl;
import at.gv.brz.bjujq.sta.eingabe.validator.util.XmlDocumentParser;
import at.gv.justiz.erv.commons.validation.api.PartArt;
import at.gv.justiz.erv.commons.validation.api.ResultKind;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XmlDocumentParserTest {

    /**
     * JUnit 4 builds a new instance for each test method, so this list starts empty in every test
     * and the counts below are per test.
     */
    private final ValidationResultImpl validationResult = new ValidationResultImpl();

    /** Parses a part the way a caller joins it: the metadata bytes are put on the parsed part first. */
    private ParsedMessagePartImpl parse(PartArt art, byte[] content, byte[] metadaten) {
        ErvMessagePartImpl part = new ErvMessagePartImpl();
        part.setArt(art);
        part.setContent(content);
        ParsedMessagePartImpl parsed = new ParsedMessagePartImpl();
        parsed.setArt(art);
        parsed.setXmlMetaData(metadaten);
        return new XmlDocumentParser().parseXmlData(parsed, part, validationResult, "BR-XML");
    }

    @Test
    public void parsesPayloadAndMetadata() {
        byte[] payload = "<StaEingabe><Betreff>x</Betreff></StaEingabe>".getBytes(StandardCharsets.UTF_8);
        // The parser also copies the payload bytes onto xmlData.
        ParsedMessagePartImpl parsed = parse(PartArt.PAYLOAD, payload, null);
        assertEquals("StaEingabe", parsed.getData().getDocumentElement().getTagName());
        assertArrayEquals(payload, parsed.getXmlData());

        for (PartArt art : new PartArt[]{PartArt.DOKUMENT, PartArt.JUSTIZARCHIVREFERENZ}) {
            parsed = parse(art, null,
                    "<DokumentMetadaten><Reihung>1</Reihung></DokumentMetadaten>".getBytes(StandardCharsets.UTF_8));
            // The root's text content is 1 since Reihung holds its only text.
            assertEquals("1", parsed.getMetaData().getDocumentElement().getTextContent());
        }
        assertTrue(validationResult.getViolatedRules().isEmpty());
    }

    @Test
    public void failuresLandInValidationResult() {
        // Unclosed root: data and xmlData both stay null.
        ParsedMessagePartImpl parsed = parse(PartArt.PAYLOAD, "<StaEingabe>".getBytes(StandardCharsets.UTF_8), null);
        assertNull(parsed.getData());
        assertNull(parsed.getXmlData());
        // Null content and truncated metadata each add one violation, three in total with the
        // first.
        parse(PartArt.PAYLOAD, null, null);
        parse(PartArt.DOKUMENT, null, "<DokumentMetadaten>".getBytes(StandardCharsets.UTF_8));

        assertEquals(3, validationResult.getViolatedRules().size());
        for (ResultImpl violated : validationResult.getViolatedRules()) {
            assertEquals("BR-XML", violated.getRuleName());
            assertEquals(ResultKind.ERROR, violated.getResultKind());
        }
        assertNotNull(validationResult.getViolatedRules().get(0).getMessage());
    }

    @Test
    public void metadataWithoutBytesAndErvBoxPartsAreLeftAlone() {
        // Without metadata bytes a DOKUMENT part gets no metaData and no violation.
        assertNull(parse(PartArt.DOKUMENT, null, null).getMetaData());
        // The ERVBOX content is well-formed but left unparsed.
        ParsedMessagePartImpl parsed = parse(PartArt.ERVBOX, "<x/>".getBytes(StandardCharsets.UTF_8), null);
        assertNull(parsed.getData());
        assertNull(parsed.getXmlData());
        assertTrue(validationResult.getViolatedRules().isEmpty());
    }
}

/*
 * Tests the XMLUtils helpers on small documents: schema validation against classpath schema lists,
 * XPath extraction from raw bytes, and tag lookups by name on DOM nodes, including which lookups
 * tolerate repeated tags and which throw MultipleElementsFoundException or
 * UnexpectedNodetypeException.
 */
package at.gv.brz.bjujq.xml.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import at.gv.brz.bjujq.sta.eingabe.validator.util.Constants;
import at.gv.brz.bjujq.xml.utils.exception.MultipleElementsFoundException;
import at.gv.brz.bjujq.xml.utils.exception.UnexpectedNodetypeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLUtilsTest {

    /**
     * Namespace-aware parsing; the tag-lookup document sits in default namespace urn:x, yet plain
     * names like P still match below.
     */
    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void validateXml() throws Exception {
        // The DokumentMetadaten schemas accept Reihung 01 and reject x.
        assertTrue(XMLUtils.validateXml(parse("<DokumentMetadaten><Reihung>01</Reihung></DokumentMetadaten>"),
                Constants.SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES));
        assertFalse(XMLUtils.validateXml(parse("<DokumentMetadaten><Reihung>x</Reihung></DokumentMetadaten>"),
                Constants.SCHEMA_RESOURCE_DOKUMENTMETADATEN_FILENAMES));
        // With no schema names the call throws IOException instead of returning false.
        assertThrows(IOException.class, () -> XMLUtils.validateXml(parse("<a/>")));
    }

    @Test
    public void extractTagvalueForXPath() {
        byte[] xml = "<E xmlns=\"urn:x\"><B>eins</B><B>zwei</B></E>".getBytes(StandardCharsets.UTF_8);
        // Two B elements match and the first one's text is returned; a path with no match gives an
        // empty string.
        assertEquals("eins", XMLUtils.extractTagvalueForXPath(xml, "/E/B"));
        assertEquals("", XMLUtils.extractTagvalueForXPath(xml, "/E/C"));

        // Malformed XML and an invalid XPath both end in a RuntimeException whose message holds
        // the expression in brackets.
        for (String[] c : new String[][]{{"<E>", "/E/B"}, {"<E/>", "/E/["}}) {
            RuntimeException e = assertThrows(RuntimeException.class,
                    () -> XMLUtils.extractTagvalueForXPath(c[0].getBytes(StandardCharsets.UTF_8), c[1]));
            assertTrue(e.getMessage().contains("[" + c[1] + "]"));
        }
    }

    @Test
    public void tagLookups() throws Exception {
        Document document = parse("<R xmlns=\"urn:x\"><P><X><BARID>1234</BARID></X></P><Q>a</Q><Q>b</Q></R>");
        // BARID sits two levels below P and is still found; Q outside P, or a missing parent,
        // gives null, and a parent name occurring twice throws.
        assertEquals("1234", XMLUtils.extractTagvalueForGivenParenttag(document, "P", "BARID"));
        assertNull(XMLUtils.extractTagvalueForGivenParenttag(document, "P", "Q"));
        assertNull(XMLUtils.extractTagvalueForGivenParenttag(document, "NONE", "BARID"));
        assertThrows(MultipleElementsFoundException.class, () -> XMLUtils.extractTagvalueForGivenParenttag(document, "Q", "x"));

        // FromFirstOccurence takes the first of the two Q elements, where extractTagvalue throws
        // on them.
        assertEquals("a", XMLUtils.extractTagvalueFromFirstOccurence(document, "Q"));
        assertNull(XMLUtils.extractTagvalue(document, "NONE"));
        assertThrows(MultipleElementsFoundException.class, () -> XMLUtils.extractTagvalue(document, "Q"));

        Node p = XMLUtils.extractNodeByTagname(document, "P");
        assertEquals("1234", XMLUtils.extractTagvalue(p, "BARID"));
        assertNull(XMLUtils.extractNodeByTagname(p, "Q"));
        assertThrows(MultipleElementsFoundException.class, () -> XMLUtils.extractNodeByTagname(document, "Q"));

        // The two-argument existsTag accepts repeated tags; passing false as third argument makes
        // them throw.
        assertTrue(XMLUtils.existsTag(document, "Q"));
        assertFalse(XMLUtils.existsTag(p, "Q"));
        assertThrows(MultipleElementsFoundException.class, () -> XMLUtils.existsTag(document, "Q", false));

        // X, then BARID, then BARID's text node 1234.
        Node text = p.getFirstChild().getFirstChild().getFirstChild();
        assertThrows(UnexpectedNodetypeException.class, () -> XMLUtils.existsTag(text, "BARID"));
        // A null node is also reported as an unexpected node type.
        assertThrows(UnexpectedNodetypeException.class, () -> XMLUtils.extractTagvalue(null, "BARID"));
    }
}

/*
 * Checks ErvMessagePartImpl.toString: content shows as <null> when unset, <empty> for a
 * zero-length array, and as the XML text otherwise, next to anhangId=a.xml.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.impl;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ErvMessagePartImplTest {

    @Test
    public void toStringShowsContentAsText() {
        ErvMessagePartImpl part = new ErvMessagePartImpl();
        part.setAnhangId("a.xml");
        assertTrue(part.toString().contains("content=<null>"));
        part.setContent(new byte[0]);
        assertTrue(part.toString().contains("content=<empty>"));
        part.setContent("<StaEingabe/>".getBytes(StandardCharsets.UTF_8));
        String text = part.toString();
        assertTrue(text.contains("content=<StaEingabe/>"));
        assertTrue(text.contains("anhangId=a.xml"));
    }
}

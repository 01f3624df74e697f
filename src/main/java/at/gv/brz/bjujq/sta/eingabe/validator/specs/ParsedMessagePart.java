package at.gv.brz.bjujq.sta.eingabe.validator.specs;

import at.gv.justiz.erv.commons.validation.api.PartArt;

import org.w3c.dom.Document;

/**
 * One parsed part of a message.
 */
public interface ParsedMessagePart {

    PartArt getArt();

    byte[] getXmlData();

    Document getMetaData();

    String getAnhangID();
}

/*
 * Plain field holder behind the ParsedMessagePart interface: setters store values as given,
 * without copying arrays or checking for null, so a caller that later changes a byte array changes
 * what the rules see. getXmlMetaData and getData lie outside the interface, so code holding only a
 * ParsedMessagePart cannot reach them.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.impl;

import at.gv.brz.bjujq.sta.eingabe.validator.specs.ParsedMessagePart;
import at.gv.justiz.erv.commons.validation.api.PartArt;

import org.w3c.dom.Document;

/**
 * Mutable holder for one parsed message part. The caller fills art, AnhangID and the metadata
 * bytes from a Part; XmlDocumentParser sets the parsed documents.
 */
public class ParsedMessagePartImpl implements ParsedMessagePart {

    private PartArt art;
    private String anhangID;
    /**
     * Raw XML bytes: set by the caller for ERVBOX parts, while for PAYLOAD the parser fills it, as
     * XmlDocumentParserTest shows.
     */
    private byte[] xmlData;
    private byte[] xmlMetaData;
    private Document data;
    private Document metaData;

    public void setArt(PartArt art) {
        this.art = art;
    }

    @Override
    public PartArt getArt() {
        return art;
    }

    public void setAnhangID(String anhangID) {
        this.anhangID = anhangID;
    }

    @Override
    public String getAnhangID() {
        return anhangID;
    }

    public void setXmlData(byte[] xmlData) {
        this.xmlData = xmlData;
    }

    @Override
    public byte[] getXmlData() {
        return xmlData;
    }

    public void setXmlMetaData(byte[] xmlMetaData) {
        this.xmlMetaData = xmlMetaData;
    }

    public byte[] getXmlMetaData() {
        return xmlMetaData;
    }

    public void setData(Document data) {
        this.data = data;
    }

    public Document getData() {
        return data;
    }

    public void setMetaData(Document metaData) {
        this.metaData = metaData;
    }

    @Override
    public Document getMetaData() {
        return metaData;
    }
}

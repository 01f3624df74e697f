/*
 * Holds one message part as plain fields and exposes it through the Part interface, with setters
 * used when building the part and getters used by validators. Content and metadata are kept as
 * byte arrays, and each call to getContent or getMetadaten wraps them in a fresh
 * ByteArrayInputStream, so every reader starts at byte zero and can read again. Reihung is 0 until
 * set. toString prints a multi-line dump in which the content appears as decoded text.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.impl;

import at.gv.justiz.erv.commons.validation.api.Part;
import at.gv.justiz.erv.commons.validation.api.PartArt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ErvMessagePartImpl implements Part {

    private PartArt partArt;
    private String anhangId;
    private String referenzId;
    private String contentType;
    private byte[] content;
    private byte[] metadaten;
    private int reihung = 0;

    public void setArt(PartArt partArt) {
        this.partArt = partArt;
    }

    @Override
    public PartArt getArt() {
        return partArt;
    }

    public void setAnhangId(String anhangId) {
        this.anhangId = anhangId;
    }

    @Override
    public String getAnhangId() {
        return anhangId;
    }

    public void setReferenzId(String referenzId) {
        this.referenzId = referenzId;
    }

    @Override
    public String getReferenzId() {
        return referenzId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
    
    public void setReihung(int reihung) {
        this.reihung = reihung;
    }
    
    public int getReihung() {
        return reihung;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public InputStream getContent() throws IOException {
        // The content array must be set before this is called, because a null array makes the
        // ByteArrayInputStream constructor throw NullPointerException; metadata, by contrast,
        // yields null when absent.
        return new ByteArrayInputStream(content);
    }

    public void setMetadaten(byte[] metadaten) {
        this.metadaten = metadaten;
    }

    @Override
    public InputStream getMetadaten() throws IOException {
        return metadaten != null
                ? new ByteArrayInputStream(metadaten)
                : null;
    }
    
    public String getContentAsString() {
        // Decodes with the platform default charset; the placeholders tell a missing array from an
        // empty one, e.g. null gives "<null>" and a zero-length array gives "<empty>".
        String result = content != null ? new String(content) : null;
        if (result == null) {
            return "<null>";
        }
        if (result.isEmpty()) {
            return "<empty>";
        }
        return result;
    }
    
    @Override
    public String toString() {
        ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        // Raw content bytes are left out of the reflective dump and added back on the next line as
        // decoded text, so the output shows readable content instead of a byte array.
        builder.setExcludeFieldNames(new String[]{ "inputStream", "content" });
        builder.append("content", getContentAsString());
        return builder.toString();
    }
}

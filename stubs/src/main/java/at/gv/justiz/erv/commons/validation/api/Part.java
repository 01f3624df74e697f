// Stand-in for the ERV validation API (at.gv.justiz.erv.commons.validation.api), which no registry here serves.
package at.gv.justiz.erv.commons.validation.api;

import java.io.IOException;
import java.io.InputStream;

/**
 * One part of an incoming ERV message.
 */
public interface Part {

    PartArt getArt();

    String getAnhangId();

    String getReferenzId();

    InputStream getContent() throws IOException;

    InputStream getMetadaten() throws IOException;
}

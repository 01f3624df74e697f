// Stand-in for the ERV validation API (at.gv.justiz.erv.commons.validation.api), which no registry here serves.
package at.gv.justiz.erv.commons.validation.api;

/**
 * The kind of a message part.
 */
public enum PartArt {
    PAYLOAD,
    DOKUMENT,
    JUSTIZARCHIVREFERENZ,
    JUSTIZARCHIVREFERENZERVBOX,
    ERVBOX
}

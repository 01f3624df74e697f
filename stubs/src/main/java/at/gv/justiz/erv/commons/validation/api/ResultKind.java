// Stand-in for the ERV validation API (at.gv.justiz.erv.commons.validation.api), which no registry here serves.
package at.gv.justiz.erv.commons.validation.api;

/**
 * The kind of a validation result.
 */
public enum ResultKind {
    ERROR
}

/*
 * Two outcomes of a package check; ScanMatch counts only MALWARE as a threat.
 */
package scan;

/** Outcome of checking one package against the signatures. */
public enum ScanStatus {
    NONE, MALWARE
}

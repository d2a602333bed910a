package c8;

/** Outcome of checking one package against the signatures. */
public enum ScanStatus {
    NONE, MALWARE
}

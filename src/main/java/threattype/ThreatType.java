/*
 * Classifies each ThreatTag as either INFORMATIVE or MALWARE; no other kind exists.
 */
package threattype;

/** Kind of a ThreatTag: DetailsAdapter draws a chip for these two. */
public enum ThreatType {
    INFORMATIVE, MALWARE
}

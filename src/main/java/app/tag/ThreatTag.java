/*
 * Pairs a display label with its ThreatType. getLabel ignores its language argument and returns
 * the stored label, and toString returns the same text.
 */
package app.tag;

import threattype.ThreatType;

/** One named detection of a match, shown as a chip on its card. */
public class ThreatTag {
    public String label;
    public ThreatType type;

    public ThreatTag(String label, ThreatType type) {
        this.label = label;
        this.type = type;
    }

    public ThreatType getType() {
        return type;
    }

    public String getLabel(String language) {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}

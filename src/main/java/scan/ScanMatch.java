/*
 * Holds the result of checking one installed package: APK hash, installer, threat name, status,
 * time found and the tags found. Setters store values unchanged, except setThreatName, which turns
 * null into an empty string. Several getters are aliases that return the same field, so code
 * reading a name, a hash or the tags through any of them sees one shared value.
 */
package scan;

import app.tag.ThreatTag;

import java.util.LinkedHashSet;

/**
 * What a scan found for one installed package. DeviceStatus keeps these by package name and stores
 * them with Gson under "found_matches_threats".
 */
public class ScanMatch {
    public String packageName;
    public String installer = "";
    public String sha256 = "";
    public String threatName = "";
    public ScanStatus status = ScanStatus.NONE;
    public TimeStamp timestamp;
    /**
     * Keeps tags in insertion order and holds each tag once, as judged by ThreatTag's equals and
     * hashCode.
     */
    public LinkedHashSet<ThreatTag> detections = new LinkedHashSet<>();

    public ScanMatch(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setHash(String sha256) {
        this.sha256 = sha256;
    }

    public String getSha256() {
        return sha256;
    }

    public String getDetails() {
        return sha256;
    }

    // A signature's key is an APK hash or a package name: both are looked up.
    public String getPrimaryHash() {
        // Returns the APK hash, while getSecondaryHash returns the package name; the two cover
        // both kinds of key that SignatureDao.findMalware accepts.
        return sha256;
    }

    public String getSecondaryHash() {
        return packageName;
    }

    public void setTimestamp(TimeStamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setStatus(ScanStatus status) {
        this.status = status;
    }

    public ScanStatus getStatus() {
        return status;
    }

    public void setThreatName(String threatName) {
        this.threatName = threatName == null ? "" : threatName;
    }

    public String getSignatureName() {
        return threatName;
    }

    public String getName() {
        return threatName;
    }

    // The same package found by the same signature on the same APK is the same match.
    public int getMatchId() {
        // Only the hash and the threat name enter the value, joined with a bar, so two matches
        // that differ only in packageName get the same id.
        return (sha256 + "|" + threatName).hashCode();
    }

    public boolean isThreat() {
        return status == ScanStatus.MALWARE;
    }

    public boolean isHighRisk() {
        return status == ScanStatus.MALWARE;
    }

    public boolean isActive() {
        // True for any status other than NONE, so a null status also counts as active.
        return status != ScanStatus.NONE;
    }

    public LinkedHashSet<ThreatTag> getDetections() {
        // Returns the live set, just as getTags does, so adding to it changes this match.
        return detections;
    }

    public LinkedHashSet<ThreatTag> getTags() {
        return detections;
    }
}

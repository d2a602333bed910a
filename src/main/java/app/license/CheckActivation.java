/*
 * Holds the result of an activation check and normalizes its two date strings at construction. The
 * constructor turns the expiration and activation date-times into an eight-digit yyyyMMdd form,
 * and getExpirationDate returns whichever form was kept.
 */
package app.license;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CheckActivation {

    @SerializedName("activationId")
    private final String activationId;
    @SerializedName("licenseId")
    private final String licenseId;
    @SerializedName("shortKey")
    private final String shortKey;
    /**
     * Not final because the constructor assigns it in both the try and the catch branch.
     */
    @SerializedName("expirationDate")
    private String expirationDate;
    @SerializedName("activationDate")
    private String activationDate;
    @SerializedName("productSKU")
    private final String productSKU;
    @SerializedName("editionSKU")
    private final String editionSKU;
    @SerializedName("duration")
    private final int duration;

    public CheckActivation(String activationId, String licenseId, String shortKey, String activationDate, String expirationDate, int duration, String productSKU, String editionSKU) {
        this.activationId = activationId;
        this.licenseId = licenseId;
        this.shortKey = shortKey;
        this.duration = duration;
        this.productSKU = productSKU;
        this.editionSKU = editionSKU;

        // Both formats use the default locale, and the pattern has no zone, so parsing and
        // formatting happen in the default time zone.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        DateFormat targetFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            // parse reads from the start of the text and may ignore trailing characters such as
            // fractional seconds; a null input or unparsable text throws into the catch.
            Date date = originalFormat.parse(expirationDate);
            Objects.requireNonNull(date);
            this.expirationDate = targetFormat.format(date);
            date = originalFormat.parse(activationDate);
            Objects.requireNonNull(date);
            this.activationDate = targetFormat.format(date);
        } catch (Exception ignored) {
            this.expirationDate = expirationDate;
            this.activationDate = activationDate;
        }
    }

    public String getActivationId() {
        return activationId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getShortKey() {
        return shortKey;
    }

    /**
     * A duration of exactly 0 is the only value treated as unlimited.
     */
    public boolean isUnlimited() {
        return duration == 0;
    }

    @Override
    public String toString() {
        return "CheckActivation{" +
                "duration=" + duration +
                ", activationId='" + activationId + '\'' +
                ", licenseId='" + licenseId + '\'' +
                ", shortKey='" + shortKey + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", activationDate='" + activationDate + '\'' +
                ", productSKU='" + productSKU + '\'' +
                ", editionSKU='" + editionSKU + '\'' +
                '}';
    }
}

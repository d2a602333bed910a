/*
 * Gson-mapped license holding its product, edition, key data and list of device activations.
 * Identity rests on the license id alone, and the business and gov flags are derived from the
 * suffix of the edition SKU.
 */
package app.license;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class License {

    @SerializedName("id")
    private String licenseId;
    @SerializedName("licenseType")
    private int type;
    @SerializedName("isActive")
    private boolean active;
    @SerializedName("productId")
    private String productId;
    @SerializedName("product")
    private Product product;
    @SerializedName("edition")
    private Edition edition;
    @SerializedName("shortKey")
    private String shortKey;
    @SerializedName("keyValue")
    private int keyValue;
    @SerializedName("duration")
    private int duration;
    @SerializedName("expireDate")
    private String expireDate;
    @SerializedName("activations")
    private ArrayList<Activation> activations;

    public ArrayList<Activation> getActivations() {
        return activations;
    }

    public int getDuration() {
        return duration;
    }

    public Edition getEdition() {
        return edition;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getKeyValue() {
        return keyValue;
    }

    /**
     * Two licenses are equal whenever their ids match, whatever their other fields; two licenses
     * whose ids are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || License.class != o.getClass()) return false;
        License license = (License) o;
        return Objects.equals(licenseId, license.licenseId);
    }

    public Product getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getShortKey() {
        return shortKey;
    }

    /**
     * Hashes licenseId only, which keeps it consistent with equals for use in hash sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(licenseId);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Needs a non-null edition with a non-null SKU; the lowercase compare lets a SKU ending in
     * .Business match too.
     */
    public boolean isBusiness() {
        return edition.getSku().toLowerCase().endsWith(".business");
    }

    public boolean isGov() {
        return edition.getSku().toLowerCase().endsWith(".gov");
    }

    /**
     * activations has to be non-null here because toArray is called on it directly; active,
     * edition and expireDate are not printed.
     */
    @Override
    public String toString() {
        return "License{" +
                "licenseId='" + licenseId + '\'' +
                ", type=" + type +
                ", productId='" + productId + '\'' +
                ", product=" + product +
                ", shortKey='" + shortKey + '\'' +
                ", keyValue='" + keyValue + '\'' +
                ", duration=" + duration +
                ", activations=" + Arrays.toString(activations.toArray()) +
                '}';
    }
}

/*
 * Gson-mapped product nested in a License, exposing its image URL, SKU and title.
 */
package app.license;

import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("id")
    private String id;
    @SerializedName("sku")
    private String sku;
    @SerializedName("title")
    private String title;
    /**
     * Bound to the JSON key OSType with its capital letters, so the mapping depends on that exact
     * casing.
     */
    @SerializedName("OSType")
    private int osType;
    @SerializedName("storeUrl")
    private String storeUrl;
    @SerializedName("downloadUrl")
    private String downloadUrl;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("isDeleted")
    private boolean isDeleted;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Prints id, sku, osType, storeUrl, downloadUrl and isDeleted, but leaves out title and
     * imageUrl even though those have getters.
     */
    @Override
    public String toString() {
        return "Product{" +
                "id='" + id + '\'' +
                ", sku='" + sku + '\'' +
                ", osType='" + osType + '\'' +
                ", storeUrl='" + storeUrl + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }
}

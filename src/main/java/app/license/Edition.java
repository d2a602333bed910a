/*
 * Gson-mapped edition with a display name and an SKU, read by the business and gov checks of
 * License.
 */
package app.license;

import com.google.gson.annotations.SerializedName;

public class Edition {

    @SerializedName("name")
    private String name;
    @SerializedName("sku")
    private String sku;

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }
}

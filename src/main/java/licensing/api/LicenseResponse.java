/*
 * Reply after a license lookup or activation. Result holds activationDate, licenseId, fingerPrint
 * and id strings and a nested license object.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class LicenseResponse extends BaseResponse {
    @SerializedName(value="result")
    public Result result;

    public static class Result {
        @SerializedName(value="license")
        public License license;
        @SerializedName(value="activationDate")
        public String activationDate;
        @SerializedName(value="licenseId")
        public String licenseId;
        @SerializedName(value="fingerPrint")
        public String fingerPrint;
        @SerializedName(value="id")
        public String id;

        /**
         * This nested License is a different type from app.license.License, which
         * LicenseDetailResponse and ItemsResponse use.
         */
        public static class License {
            /**
             * The nested license gives product and edition SKUs, an integer duration, an active
             * flag and an expiry date kept as an unparsed string.
             */
            @SerializedName(value="productSKU")
            public String productSKU;
            @SerializedName(value="editionSKU")
            public String editionSKU;
            @SerializedName(value="duration")
            public int duration;
            @SerializedName(value="isActive")
            public boolean isActive;
            @SerializedName(value="expireDate")
            public String expireDate;

            public License() {
            }
        }

    }

}

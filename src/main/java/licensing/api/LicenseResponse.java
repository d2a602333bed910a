package licensing.api;

import k7.b_2;

/**
 * The activation record sits under result. Dates arrive as strings and are not parsed here.
 */
public class LicenseResponse extends BaseResponse {
    @b_2(value="result")
    public Result result;

    public static class Result {
        @b_2(value="license")
        public License license;
        @b_2(value="activationDate")
        public String activationDate;
        @b_2(value="licenseId")
        public String licenseId;
        @b_2(value="fingerPrint")
        public String fingerPrint;
        @b_2(value="id")
        public String id;

        /**
         * This nested License is a different type from license.License, which
         * LicenseDetailResponse and ItemsResponse use.
         */
        public static class License {
            @b_2(value="productSKU")
            public String productSKU;
            @b_2(value="editionSKU")
            public String editionSKU;
            @b_2(value="duration")
            public int duration;
            @b_2(value="isActive")
            public boolean isActive;
            @b_2(value="expireDate")
            public String expireDate;

            public License() {
            }
        }

    }

}

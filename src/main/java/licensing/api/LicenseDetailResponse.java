package licensing.api;

import license.License;

import k7.b_2;

/**
 * Unlike LicenseResponse, result.license here is the shared license.License type.
 */
public class LicenseDetailResponse extends BaseResponse {
    @b_2(value="result")
    public Result result;

    public static class Result {
        @b_2(value="license")
        public License license;
        @b_2(value="fingerPrint")
        public String fingerPrint;
        @b_2(value="id")
        public String id;

        public Result() {
        }
    }
}

/*
 * Reply for one license's details: result carries the license plus fingerPrint and id strings,
 * each filled by Gson from its matching key.
 */
package licensing.api;

import app.license.License;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike LicenseResponse, result.license here is the shared app.license.License type.
 */
public class LicenseDetailResponse extends BaseResponse {
    @SerializedName(value="result")
    public Result result;

    public static class Result {
        @SerializedName(value="license")
        public License license;
        @SerializedName(value="fingerPrint")
        public String fingerPrint;
        @SerializedName(value="id")
        public String id;

        public Result() {
        }
    }
}

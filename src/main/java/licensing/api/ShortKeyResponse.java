/*
 * Reply carrying one shortKey string in result, alongside BaseResponse's success and error fields.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class ShortKeyResponse extends BaseResponse {
    @SerializedName(value="result")
    public Result result;

    public static class Result {
        @SerializedName(value="shortKey")
        public String shortKey;

        public Result() {
        }
    }
}
